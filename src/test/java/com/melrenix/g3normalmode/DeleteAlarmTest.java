/*
 * Checks deleting an alarm by drag and drop. A long press on the second of two rows starts a drag,
 * which shows the trash and hides the new-alarm button. The test then sends the trash the drag
 * events Android would deliver, with the ClipData the drag started with. Only the 21:00 alarm may
 * leave the database and AlarmManager; the 20:00 alarm must keep its exact trigger time.
 * Afterwards the toast, the trash, the button and the list count must match the deletion.
 */
package com.melrenix.g3normalmode;

import android.content.ClipData;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;
import com.melrenix.g3normalmode.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Delete an alarm by dragging it to the trash.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAlarmTest {

    @Test
    public void dropOnTheTrashDeletesTheDraggedAlarmOnly() throws Exception {
        Device.newProcess();
        MainActivity activity = Device.launch();
        Device.createAlarm(activity, 20, 0);
        Device.createAlarm(activity, 21, 0);
        ListView list = activity.findViewById(R.id.lv_alarms);
        View trash = activity.findViewById(R.id.rl_drag_action_trash);
        FloatingActionButton newAlarm = activity.findViewById(R.id.fab_new_alarm);
        long firstTrigger = Device.scheduledAlarms().get(0).getTriggerAtMs();

        View second = list.getChildAt(1);
        // The user's finger rests on the second row's edge, off its controls.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, second.getTop() + 4, 0));
        // Waiting twice the long-press timeout lets the list's pending long-press fire while the
        // finger is still down, since no ACTION_UP is sent.
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, trash.getVisibility());
        assertFalse(newAlarm.isVisible());

        // What Android sends the trash for this drag.
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        drag(trash, DragEvent.ACTION_DRAG_STARTED, clip);
        // The dragged row is hidden as soon as the drag starts, before any drop.
        assertEquals(View.GONE, second.getVisibility());
        drag(trash, DragEvent.ACTION_DRAG_ENTERED, clip);
        drag(trash, DragEvent.ACTION_DROP, clip);
        drag(trash, DragEvent.ACTION_DRAG_ENDED, clip);
        // One second of looper time lets any delayed work after the drag ends run before the
        // checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, Device.storedAlarms().size());
        assertEquals("20", Device.storedAlarms().get(0).getAsString("hour"));
        assertEquals(1, Device.scheduledAlarms().size());
        assertEquals(firstTrigger, Device.scheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(activity.getString(R.string.alarm_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, trash.getVisibility());
        assertTrue(newAlarm.isVisible());
        assertEquals(1, list.getCount());
    }

    private static void drag(View trash, int action, ClipData clip) {
        // On Android only ACTION_DROP carries the ClipData itself; the other drag events carry
        // just its description, so the builder adds the clip for the drop alone.
        DragEventBuilder event = DragEventBuilder.newBuilder().setAction(action).setClipDescription(clip.getDescription());
        trash.dispatchDragEvent(action == DragEvent.ACTION_DROP ? event.setClipData(clip).build() : event.build());
        Device.idle();
    }
}
