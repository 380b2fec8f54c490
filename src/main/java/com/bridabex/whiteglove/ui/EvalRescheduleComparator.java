/*
 * Orders DateLookup items by the date each one returns for the activity's current calendar month
 * and year, compared with Kotlin's compareValues.
 */
package com.bridabex.whiteglove.ui;

import com.bridabex.whiteglove.logic.DateLookup;

import java.util.Calendar;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class EvalRescheduleComparator<T> implements Comparator<T> {
    final EvalRescheduleActivity activity;

    @Override
    public final int compare(T t1, T t2) {
        // Calendar.MONTH is zero-based, hence the +1 before the month is passed to getDate.
        return ComparisonsKt.compareValues(((DateLookup) t1).getDate(this.activity.getCalDate().get(Calendar.MONTH) + 1, this.activity.getCalDate().get(Calendar.YEAR)), ((DateLookup) t2).getDate(this.activity.getCalDate().get(Calendar.MONTH) + 1, this.activity.getCalDate().get(Calendar.YEAR)));
    }

    public EvalRescheduleComparator(EvalRescheduleActivity activity) {
        this.activity = activity;
    }
}
