/*
 * Drives SwipeToUnlockView with synthetic touch events on a 60 by 500 px view and counts its
 * onUnlocked calls. A swipe counts only if it starts at y 400 or more. With sensitivity 0.6, a
 * finger moved from 480 to 195 unlocks, while a move to 205 does not. Sensitivities above 1 or
 * below 0 need the finger to reach y 0.
 */
package com.melrenix.g3normalmode;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.melrenix.g3normalmode.views.SwipeToUnlockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The swipe that stops a ringing alarm: its threshold, its bottom band, its sensitivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeToUnlockViewTest {

    /**
     * Kept as a field so the anonymous listener can increment it, and unlocks resets it for each
     * new view.
     */
    private int mUnlocked;

    /** A view 500 px high; counts the unlocks of a finger put down at one height and moved to others. */
    private int unlocks(float sensitivity, float downY, float... moveYs) {
        SwipeToUnlockView view = new SwipeToUnlockView(RuntimeEnvironment.getApplication());
        // Layout gives the view its size, since the thresholds depend on its 500 px height.
        view.layout(0, 0, 60, 500);
        view.setUnlockSensitivity(sensitivity);
        mUnlocked = 0;
        view.setOnSwipeToUnlockListener(new SwipeToUnlockView.OnSwipeToUnlockListener() {
            @Override
            public void onUnlocked() {
                mUnlocked++;
            }

            @Override
            public void onUnlockProgress(int progress) {
            }
        });
        long time = SystemClock.uptimeMillis();
        // All events share one timestamp, sit at the view's horizontal center x 30 and carry no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 30, downY, 0));
        for (float y : moveYs) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 30, y, 0));
        }
        return mUnlocked;
    }

    @Test
    public void unlocksOnceTheSwipeReachesTheSensitivityShare() {
        assertEquals(0, unlocks(0.6f, 480, 205));
        assertEquals(1, unlocks(0.6f, 480, 205, 195));
    }

    @Test
    public void swipeMustStartInTheBottomBand() {
        assertEquals(0, unlocks(0.6f, 399, 0));
        assertEquals(1, unlocks(0.6f, 400, 0));
    }

    @Test
    public void sensitivityOutsideZeroToOneNeedsAFullSwipe() {
        for (float sensitivity : new float[]{1.5f, -0.1f}) {
            // For both out-of-range values, a move to y 5 is not enough and a move to y 0 is.
            assertEquals(0, unlocks(sensitivity, 480, 5));
            assertEquals(1, unlocks(sensitivity, 480, 0));
        }
    }
}
