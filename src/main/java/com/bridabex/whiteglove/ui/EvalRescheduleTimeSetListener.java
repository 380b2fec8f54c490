/*
 * Applies a time chosen in a TimePickerDialog to EvalRescheduleActivity. The hour and minute go
 * into its calDate, and the select-time button shows the result through the activity's time
 * format. The hour and the minute are then passed on to two static hooks of the activity.
 */
package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

final class EvalRescheduleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final EvalRescheduleActivity activity;

    EvalRescheduleTimeSetListener(EvalRescheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // A true timeSelected flag makes repeat callbacks return early; a null flag is not equal
        // to true, so it proceeds.
        if (Intrinsics.areEqual(EvalRescheduleActivity.getTimeSelected(this.activity), (Object)true)) {
            return;
        }
        EvalRescheduleActivity.setTimeSelected(this.activity, true);
        EvalRescheduleActivity.getCalDate(this.activity).set(Calendar.HOUR_OF_DAY, hour);
        EvalRescheduleActivity.getCalDate(this.activity).set(Calendar.MINUTE, minute);
        // Seconds and the date part of calDate are left as they were.
        Date time = EvalRescheduleActivity.getCalDate(this.activity).getTime();
        EvalRescheduleActivity.getSelectTimeButton(this.activity).setText((CharSequence)EvalRescheduleActivity.getTimeFormat(this.activity).format(time));
        EvalRescheduleActivity.onDialogDismissed(this.activity, hour);
        EvalRescheduleActivity.onDialogCancelled(this.activity, minute);
    }
}
