/*
 * ViewPager asks canScroll before it takes a drag as a page change. Answering for an
 * ImageViewTouch with that view's own canScroll(dx) lets a zoomed photo pan, while other views
 * keep the usual recursive check.
 */
package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ViewPager for zoomable photos: while a zoomed ImageViewTouch can still scroll in the drag's
 * direction the drag moves the photo, and only at its edge does it change pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // The answer for an ImageViewTouch is final; its children are not examined.
        if (v instanceof ImageViewTouch)
            return ((ImageViewTouch) v).canScroll(dx);
        return super.canScroll(v, checkV, dx, x, y);
    }
}
