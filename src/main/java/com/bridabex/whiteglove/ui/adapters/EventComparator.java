/*
 * Orders DateLookup items by their date for the week adapter's current month and year, with nulls
 * first; each element must be a DateLookup or the cast fails.
 */
package com.bridabex.whiteglove.ui.adapters;

import com.bridabex.whiteglove.logic.DateLookup;

import java.util.Comparator;

public final class EventComparator<T> implements Comparator<T> {
	final WeekPagerAdapter keyHolder;

	@Override
	public final int compare(T first, T second) {
		return kotlin.comparisons.ComparisonsKt.compareValues(((DateLookup) first).getDate(keyHolder.getMonth(), keyHolder.getYear()),
						((DateLookup) second).getDate(keyHolder.getMonth(), keyHolder.getYear()));
	}

	public EventComparator(WeekPagerAdapter cpa) {this.keyHolder = cpa;}
}
