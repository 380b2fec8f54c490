package com.bridabex.whiteglove.ui.adapters;

import com.bridabex.whiteglove.logic.DateLookup;

import java.util.Comparator;

public final class ItemComparator<T> implements Comparator<T> {
	final CalendarPagerAdapter keyHolder;

	@Override
	public final int compare(T first, T second) {
		// Both elements must be DateLookup or the cast throws ClassCastException; the keys use
		// keyHolder's month and year.
		return kotlin.comparisons.ComparisonsKt.compareValues(((DateLookup) first).getSortKey(CalendarPagerAdapter.getMonth(this.keyHolder), CalendarPagerAdapter.getYear(this.keyHolder)),
						((DateLookup) second).getSortKey(CalendarPagerAdapter.getMonth(this.keyHolder), CalendarPagerAdapter.getYear(this.keyHolder)));
	}

	public ItemComparator(CalendarPagerAdapter calendarAdapter) {this.keyHolder = calendarAdapter;}
}
