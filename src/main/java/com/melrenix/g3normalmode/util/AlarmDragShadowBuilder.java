/*
 * Builds a drag shadow for a view from a bitmap of it taken once at construction, then draws that
 * bitmap scaled to three quarters of the view's current size with the touch point in the middle.
 */
package com.melrenix.g3normalmode.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class AlarmDragShadowBuilder extends View.DragShadowBuilder {
    private Drawable mShadow;
    private Resources mResources;

    public AlarmDragShadowBuilder(Resources resources, View view){
        super(view);
        init(resources, view);
    }

    private void init(Resources resources, View view) {
        mShadow = new BitmapDrawable(resources, ViewUtils.getBitmapFromView(view));
        mResources = resources;
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        View v = getView();
        // Integer division trims a quarter from each side length: a 200 by 120 view gives a 150 by
        // 90 shadow, and the drawable's bounds are set to that size so the bitmap is drawn scaled
        // into it.
        int width = v.getWidth() - v.getWidth()/4;
        int height = v.getHeight() - v.getHeight()/4;

        mShadow.setBounds(0, 0, width, height);

        shadowSize.set(width, height);
        shadowTouchPoint.set(width / 2, height / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        mShadow.draw(canvas);
    }
}
