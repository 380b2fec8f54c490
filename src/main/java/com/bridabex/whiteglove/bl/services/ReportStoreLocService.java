/*
 * Sends a corrected store location, then reloads the current month's inspection calendar and gives
 * it to the app; an error at either step stops the rest.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;
import android.location.Location;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.util.Calendar;

public class ReportStoreLocService extends WakefulIntentService {

    public ReportStoreLocService() {
        super("ReportStoreLocService");
    }

    @Override
    protected void handleWork(Intent intent) {
        try {
            ErrorReporter errorReporter = new ErrorReporter();
            // The store arrives serialized in the intent, along with the new store location and
            // the user's own location.
            Store2 workingStore = (Store2) intent.getSerializableExtra("store");
            workingStore.submitLocationCorrection(this, (Location) intent.getParcelableExtra("newLoc"), (Location) intent.getParcelableExtra("userLoc"), errorReporter);
            if (errorReporter.hasError())
                return;
            InspectionCalendar calendar = new InspectionCalendar();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so one is added; in March MONTH is 2 and month 3 is
            // loaded.
            calendar.loadCalendar(this, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), null, errorReporter, false);
            if (errorReporter.hasError())
                return;
            ((WhiteGloveApp) getApplicationContext()).setStartListener(calendar);
        } catch (Exception e) {
            // Any failure, such as a missing store extra, is only logged.
            e.printStackTrace();
        }
    }
}
