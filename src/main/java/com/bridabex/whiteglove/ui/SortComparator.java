/*
 * Sorts calendar items by their date within the month and year a CalendarFragment is showing. Kind
 * 0 compares CalendarCustomEvent items and kind 1 compares DateLookup items.
 */
package com.bridabex.whiteglove.ui;

import com.bridabex.whiteglove.logic.CalendarCustomEvent;
import com.bridabex.whiteglove.logic.DateLookup;

import java.util.Comparator;

public final class SortComparator<T> implements Comparator<T> {
    public final int kind;
    public final Object fragment;

    @Override
    public final int compare(T itemA, T itemK) {
        switch(this.kind){
            case 0:
                // Month and year are read from the fragment on every comparison, and the fragment
                // must be a CalendarFragment or the cast fails. Kotlin's compareValues puts a null
                // date before any date that is not null.
                return kotlin.comparisons.ComparisonsKt.compareValues(((CalendarCustomEvent) itemA).getDate(((CalendarFragment)this.fragment).getMonth(), ((CalendarFragment)this.fragment).getYear()), ((CalendarCustomEvent) itemK).getDate(((CalendarFragment)this.fragment).getMonth(), ((CalendarFragment)this.fragment).getYear()));
            case 1:
                return kotlin.comparisons.ComparisonsKt.compareValues(((DateLookup) itemA).getDate(((CalendarFragment)this.fragment).getMonth(), ((CalendarFragment)fragment).getYear()), ((DateLookup) itemK).getDate(((CalendarFragment)this.fragment).getMonth(), ((CalendarFragment)fragment).getYear()));
            default:
                // only kinds 0 and 1 are supported
                throw null;
        }
    }

    public SortComparator(int i, Object typeTest) {
        this.kind = i;
        this.fragment = typeTest;
    }
}
