package com.melrenix.g3normalmode.adapters;

import android.view.animation.Animation;

/**
 * Does nothing on every callback, so that a caller overrides only the ones it needs.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
