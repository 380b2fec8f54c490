/*
 * Records where each touch goes down and, when it lifts, compares the horizontal distance with
 * four times the system touch slop. A long enough drag on the first page toward earlier pages, or
 * on the last page toward later ones, calls the boundary listener. The ViewPager still handles
 * every event as usual, because both overrides pass the event on to super.
 */
package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that tells its listener when the user swipes past the first page (backward) or past
 * the last page (forward), so the host can load the previous or next range.
 */
public class BoundDetectViewPager extends ViewPager {

    /** Told about a swipe that goes beyond either end of the pages. */
    public interface PageBoundaryListener {
        void onPageBackward(ViewPager pager);

        void onPageForward(ViewPager pager);
    }

    private PageBoundaryListener boundaryListener;
    private float downX;
    private final int minSwipe;

    public BoundDetectViewPager(Context context) {
        this(context, null);
    }

    public BoundDetectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four slops, so only a deliberate drag counts: with a slop of 16 px, the lift must land
        // more than 64 px from the press.
        minSwipe = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setBoundaryListener(PageBoundaryListener listener) {
        boundaryListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A press that lands on a child reaches this method but may not reach onTouchEvent.
        // Setting downX here too keeps a later ACTION_UP from measuring from an older press.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        else if (event.getActionMasked() == MotionEvent.ACTION_UP)
            checkBoundary(event.getX() - downX);
        return super.onTouchEvent(event);
    }

    /** dx is the drag distance: positive towards the previous page, negative towards the next. */
    void checkBoundary(float dx) {
        // Nothing is reported without a listener or without pages. With a single page both ends
        // are page 0: a rightward drag reports backward and a leftward one reports forward.
        if (boundaryListener == null || getAdapter() == null || getAdapter().getCount() == 0)
            return;
        if (getCurrentItem() == 0 && dx > minSwipe)
            boundaryListener.onPageBackward(this);
        else if (getCurrentItem() == getAdapter().getCount() - 1 && -dx > minSwipe)
            boundaryListener.onPageForward(this);
    }
}
