/*
 * Lets the user pick one of the current month's restaurants and returns its number to the caller.
 * onCreate starts RestaurantLoadTask through reload, and that task is handed this activity.
 * showRestaurants then turns the restaurants field's entriesByStore into list rows. The click
 * listener maps the tapped position back through entries and calls selectStore, which sets the
 * result and closes the screen.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.tasks.RestaurantLoadTask;
import com.bridabex.whiteglove.logic.InspectionCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists this month's restaurants (RestaurantLoadTask) for an activity that needs one; the tapped
 * restaurant's number goes back as the "store" extra.
 */
public class EvalStoreSelectionActivity extends BaseActivity {
    public Boolean destroyed = false;
    /**
     * Nothing in this class sets this field. It must hold the loaded calendar before
     * showRestaurants runs, or that method fails on the null.
     */
    public InspectionCalendar restaurants;
    public boolean selectMode = false;
    /**
     * Kept in the same order as the displayed rows, so the row at position n is entries.get(n).
     */
    List<InspectionCalendar> entries = new ArrayList<InspectionCalendar>();

    public void reload() {
        // Calendar.MONTH counts from 0, which is why the call below adds 1. March, for example,
        // reads as 2 and is sent as 3.
        Calendar now = Calendar.getInstance();
        // RestaurantLoadTask takes the month before the year.
        new RestaurantLoadTask(this, 0, now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR), false).execute();
    }

    public void showRestaurants() {
        // The list follows the iteration order of entriesByStore's values. Rows and entries are
        // built from this one list, so they cannot drift apart.
        entries = new ArrayList<InspectionCalendar>(restaurants.entriesByStore.values());
        List<String> rows = new ArrayList<String>();
        for (InspectionCalendar entry : entries) {
            rows.add("#" + entry.store.storeNumber + " " + entry.store.address);
        }
        ListView list = (ListView) findViewById(R.id.storeList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new EvalStoreSelectionItemClickListener(this));
    }

    /**
     * Only the store number goes back, under "store". storeId is not put in the result.
     */
    public void selectStore(int storeId, String storeNumber) {
        Intent data = new Intent();
        data.putExtra("store", storeNumber);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eval_store_selection);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Select Restaurant");

        // The load starts as soon as the screen is created. Until it finishes, the list stays
        // empty.
        reload();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
