/*
 * Vertical swipe-to-unlock control built on VerticalSeekBar, with a transparent track and an
 * optional animated thumb. A drag counts only if it starts within THUMB_GRAB_EPSILON pixels of the
 * bottom edge. Moving the finger up sets progress from its height, reports progress to the
 * listener, and reports unlock once progress reaches 100 times the sensitivity. Lifting the finger
 * resets progress to 0. The thumb animation stops when the window loses focus and starts again
 * when focus returns.
 */
package com.melrenix.g3normalmode.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SwipeToUnlockView extends VerticalSeekBar {
    /**
     * Height in pixels of the zone at the bottom edge where a touch can start a drag.
     */
    public static final int THUMB_GRAB_EPSILON = 100;

    private Context mContext;
    private boolean mMoveAllowed;
    private OnSwipeToUnlockListener mOnSwipeToUnlockListener;
    private float mUnlockSensitivity = 1.0f;
    private AnimationDrawable mThumbAnimationDrawable;

    public SwipeToUnlockView(Context context) {
        super(context);
        init(context);
    }

    public SwipeToUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeToUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnSwipeToUnlockListener(OnSwipeToUnlockListener swipeToUnlockListener) {
        mOnSwipeToUnlockListener = swipeToUnlockListener;
    }

    private void init(Context context) {
        mContext = context;
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        setProgress(0);
    }

    public void setThumbAnimationDrawable(int resourceId) {
        // The resource is loaded as the background of a temporary ImageView; any drawable other
        // than an AnimationDrawable makes this method throw.
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(resourceId);

        Drawable drawable = imageView.getBackground();

        if (drawable instanceof AnimationDrawable) {
            mThumbAnimationDrawable = (AnimationDrawable) drawable;
            mThumbAnimationDrawable.start();
            setThumb(mThumbAnimationDrawable);
        } else {
            throw new IllegalArgumentException("Resource does not represent an AnimationDrawable object.");
        }
    }

    public void setUnlockSensitivity(float unlockSensitivity) {
        mUnlockSensitivity = unlockSensitivity;

        // For example, 0.8 unlocks at progress 80, while 1.5 or -0.2 fall back to 1.0.
        if(mUnlockSensitivity > 1.0f || mUnlockSensitivity < 0.0f) {
            mUnlockSensitivity = 1.0f;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if(mThumbAnimationDrawable != null) {
            if(!hasWindowFocus) {
                mThumbAnimationDrawable.stop();
            } else {
                mThumbAnimationDrawable.start();
            }
        }
    }

    public float getUnlockSensitivity() {
        return mUnlockSensitivity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view neither handles nor consumes touches.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With a height of 600 the grab zone is y from 500 to 600, at the bottom where
                // progress 0 sits.
                if (event.getY() <= getHeight() && event.getY() >= (getHeight() - THUMB_GRAB_EPSILON)) {
                    mMoveAllowed = true;
                } else {
                    mMoveAllowed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoveAllowed) {
                    if (mOnSwipeToUnlockListener != null) {
                        // The listener receives the progress from before this move is applied.
                        mOnSwipeToUnlockListener.onUnlockProgress(getProgress());
                    }

                    // The y axis is inverted: with a max of 100 and a height of 600, a finger at y
                    // 150 gives 100 - 25 = 75.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    onSizeChanged(getWidth(), getHeight(), 0, 0);

                    // The threshold uses the literal 100 rather than getMax(), and every move at
                    // or past it calls onUnlocked again.
                    if (getProgress() >= 100 * mUnlockSensitivity) {
                        if (mOnSwipeToUnlockListener != null) {
                            mOnSwipeToUnlockListener.onUnlocked();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mOnSwipeToUnlockListener != null) {
                    mOnSwipeToUnlockListener.onUnlockProgress(0);
                }

                setProgress(0);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Returning true for every action, including unhandled ones, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    public interface OnSwipeToUnlockListener {
        void onUnlocked();

        void onUnlockProgress(int progress);
    }
}
