/*
 * Keeps the fragment's selected date in step with the daily pager: each time a page is selected,
 * that page's date key sets the date and the day header is redrawn.
 */
package com.bridabex.whiteglove.ui;

import androidx.viewpager.widget.ViewPager;

class FlipperPageListener extends ViewPager.SimpleOnPageChangeListener {
    final TimeSheetsFragment fragment;

    FlipperPageListener(TimeSheetsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int i) {
        // dateKeys index must match the pager page index.
        fragment.setDateFromKey(fragment.dateKeys.get(i));
        fragment.updateDayHeader();
    }
}
