/*
 * Orders DateLookup items by their date for the calendar adapter's current month and year, with
 * null dates first; each element must be a DateLookup or the cast fails.
 */
package com.bridabex.whiteglove.ui.adapters;

import com.bridabex.whiteglove.logic.DateLookup;

import java.util.Comparator;

public final class ItemComparator<T> implements Comparator<T> {
	final CalendarPagerAdapter keyHolder;

	@Override
	public final int compare(T first, T second) {
		return kotlin.comparisons.ComparisonsKt.compareValues(((DateLookup) first).getDate(this.keyHolder.getMonth(), this.keyHolder.getYear()),
						((DateLookup) second).getDate(this.keyHolder.getMonth(), this.keyHolder.getYear()));
	}

	public ItemComparator(CalendarPagerAdapter calendarAdapter) {this.keyHolder = calendarAdapter;}
}
