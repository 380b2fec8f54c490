/*
 * Maps a selected ViewPager page to a day of the month on CalendarFragment; positions are
 * zero-based, so page 0 selects day 1.
 */
package com.bridabex.whiteglove.ui;

import androidx.viewpager.widget.ViewPager;

public final class PagerPageSelectedListener extends ViewPager.SimpleOnPageChangeListener {
    final CalendarFragment owner;

    PagerPageSelectedListener(final CalendarFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(final int position) {
        this.owner.selectDay(position + 1);
    }
}
