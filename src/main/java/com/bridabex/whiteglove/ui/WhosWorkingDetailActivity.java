/*
 * Shows one worker's details taken from the app's current session: name, current task, distance
 * from the store, start time, hours worked and city. With no session it shows a toast and closes.
 * A button opens that worker's time sheet by fcId.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.FieldConsultant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WhosWorkingDetailActivity extends BaseActivity {

    TextView nameView;
    TextView taskView;
    TextView proximityView;
    TextView timeView;
    TextView hoursView;
    TextView cityView;

    FieldConsultant worker;

    public void btnDone_onClick(View view)
    {
        finish();
    }

    /**
     * Passes the worker's fcId to the time sheet screen. worker is set in onCreate only when a
     * session exists.
     */
    public void btnViewTimeSheet_onClick(View view)
    {
        Intent intent = new Intent(this, TimesheetWhosWorkingActivity.class);
        intent.putExtra("fcId", worker.fcId);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whos_working_details);

        getSupportActionBar().hide();


        nameView = (TextView)findViewById(R.id.txtName);
        taskView = (TextView)findViewById(R.id.txtTask);
        proximityView = (TextView)findViewById(R.id.txtProximity);

        timeView = (TextView)findViewById(R.id.txtTime);
        hoursView = (TextView)findViewById(R.id.txtHours);
        cityView = (TextView)findViewById(R.id.txtCity);

        // context
        WhiteGloveApp context = ((WhiteGloveApp)getApplicationContext());
        worker = context.getCurrentSession();

        // With no current session the screen shows a toast and closes, and no field is filled in.
        if (worker == null) {
            Toast.makeText(this, "BC not assigned", Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            nameView.setText(worker.fcName);

            String task = "";

            // Break takes priority over lunch, and both take priority over the activity. Otherwise
            // the store number is added when present; for example, activity Audit with store 12
            // gives Audit #12.
            if (worker.isBreak)
            {
                task = "Break";

            }
            else if (worker.isLunch)
            {
                task = "Lunch";
            }
            else
            {
                // A store number that is null, empty, or the text null in any letter case and with
                // any surrounding spaces counts as absent.
                if (worker.storeNumber != null && !worker.storeNumber.equals("") && !worker.storeNumber.trim().toLowerCase(Locale.US).equals("null"))
                {
                    task = worker.activityName + " #" + worker.storeNumber;
                }
                else
                {
                    task = worker.activityName;
                }
            }

            taskView.setText(task);

            // Distance shows two decimals formatted in the default locale; for example, 1.236
            // becomes 1.24 miles. A null or NaN distance leaves the field blank.
            if (worker.distanceFromStore != null && !worker.distanceFromStore.equals(Double.NaN))
            {
                proximityView.setText(String.format("%.2f", worker.distanceFromStore) + " miles");
            }
            else
            {
                proximityView.setText("");
            }

            // The input pattern is 19 characters long, and startTime is cut to that length so any
            // trailing fraction or zone is ignored. The output shows month/day/year and then the
            // time on a 24-hour clock.
            SimpleDateFormat timeFormatIn =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            SimpleDateFormat timeFormatOut = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.US);

            try
            {
                // Only ParseException is caught here, so startTime must be non-null and at least
                // 19 characters long.
                Date dateVal = timeFormatIn.parse(worker.startTime.substring(0, 19));
                timeView.setText(timeFormatOut.format(dateVal));
            }
            catch (ParseException e)
            {
                timeView.setText("");
            }

            // Hours worked and city use the same absent test as the store number and show blank
            // instead of the text null.
            if (worker.hoursWorked != null && !worker.hoursWorked.equals("") && !worker.hoursWorked.trim().toLowerCase(Locale.US).equals("null"))
            {
                hoursView.setText(worker.hoursWorked);
            }
            else
            {
                hoursView.setText("");
            }

            if (worker.city != null && !worker.city.equals("") && !worker.city.trim().toLowerCase(Locale.US).equals("null"))
            {
                cityView.setText(worker.city);
            }
            else
            {
                cityView.setText("");
            }

        }


    }
}
