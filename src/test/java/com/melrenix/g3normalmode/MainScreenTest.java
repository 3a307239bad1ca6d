/*
 * Robolectric tests of MainActivity's main screen. With no alarms, the screen must show an empty
 * list, the no-alarms text and the add button. The intro must appear on the first launch but not
 * after a later process start. An activity replaced by recreate must become collectable by the
 * garbage collector.
 */
package com.melrenix.g3normalmode;

import android.view.View;
import android.widget.ListView;

import com.melrenix.g3normalmode.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void emptyListShowsNoAlarmsTextAndTheIntroOnlyOnTheFirstStart() throws Exception {
        Device.newProcess();
        MainActivity first = Device.launch();
        assertEquals(0, first.<ListView>findViewById(R.id.lv_alarms).getCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_no_alarms).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.fab_new_alarm).getVisibility());
        assertEquals(1, Device.intros(first.getWindow().getDecorView()));

        first.finish();
        // The second launch, after finish and a new process, must show no intro, so whatever marks
        // the first start has to outlive the process.
        Device.newProcess();
        assertEquals(0, Device.intros(Device.launch().getWindow().getDecorView()));
    }

    @Test
    public void theScreenBeforeARotationIsLetGo() throws Exception {
        Device.newProcess();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // A weak reference lets the test watch the old activity without keeping it alive itself.
        WeakReference<MainActivity> before = new WeakReference<>(screen.get());
        // The device is rotated: Android destroys the screen and creates it anew.
        screen.recreate();
        Device.idle();
        // System.gc is only a request, so up to three collections, 100 ms apart, are tried before
        // the reference must be empty.
        for (int i = 0; i < 3 && before.get() != null; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertNull(before.get());
    }
}
