package com.bridabex.whiteglove.ui;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * When the week changes, moves the daily pager to that week's first day unless the current day is
 * already in it.
 */
class PagerSelectionListener extends ViewPager.SimpleOnPageChangeListener {
    final TimeSheetsFragment fragment;

    PagerSelectionListener(TimeSheetsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int i) {
        // periods is keyed one above the weekly page index: page 0 reads entry 1.
        List weekPages = fragment.reportData.periods.get(i + 1);
        // Day keys are "day|month|year", matching the dateKeys format.
        if (!weekPages.contains(fragment.day + "|" + fragment.month + "|" + fragment.year)) {
            fragment.dailyPager.setCurrentItem(fragment.dateKeys.indexOf(weekPages.get(0)));
        }
        fragment.updateWeeklyHeader();
    }
}
