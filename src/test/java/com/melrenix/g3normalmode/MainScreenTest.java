package com.melrenix.g3normalmode;

import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.melrenix.g3normalmode.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
    }

    @Test
    public void emptyListShowsNoAlarmsTextAndTheIntroOnlyOnTheFirstStart() throws Exception {
        MainActivity first = Device.launch();
        assertEquals(0, first.<android.widget.ListView>findViewById(R.id.lv_alarms).getCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_no_alarms).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.fab_new_alarm).getVisibility());
        assertTrue(showsIntro(first));

        first.finish();
        Device.newProcess();
        assertFalse(showsIntro(Device.launch()));
    }

    private static boolean showsIntro(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return find(decor);
    }

    private static boolean find(View view) {
        if (view instanceof ShowcaseView) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
