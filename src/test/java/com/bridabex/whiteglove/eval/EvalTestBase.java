/*
 * Base for the evaluation tests. Before each test it mounts external storage and signs in fcId
 * 101. openEval makes a store the secondary account, opens the home activity at pos 1, and keeps
 * home and eval. history() and row() read the Eval fragment's list, so openEval must run first.
 * The other helpers look up an evaluation in server.data by inspectionId and format its start time
 * or build a report key.
 */
package com.bridabex.whiteglove.eval;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.InspectionsFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ann (fcId 101) signed in through SessionManager. A restaurant is opened as the app opens it: it
 * becomes the current store and the home screen is started on its Eval row (pos 1). The licence
 * stand-in answers "not licensed": the home screen shows that dialog and the tests work behind it.
 */
public abstract class EvalTestBase extends AppTestBase {
    protected WhiteGloveActivity home;
    protected InspectionsFragment eval;

    @Before
    public void signInAnn() {
        // The device has its primary external storage (reports and signature backups go there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("ann.field@example.com", "Glove2024");
    }

    /** Makes the restaurant the current store and opens the home screen on its Eval row. */
    protected void openEval(String storeNumber) throws Exception {
        // The store must be set before the activity is built, so the Eval row loads that store.
        app.setSecondaryAccount(store(storeNumber));
        home = Robolectric.buildActivity(WhiteGloveActivity.class, new Intent().putExtra("pos", 1)).setup().get();
        eval = home.inspectionsFragment;
        // Lets the evaluation history load before tests read the list.
        waitForTasks();
    }

    protected ListView history() {
        // Found through the fragment's rootView.
        return (ListView) eval.rootView.findViewById(R.id.view_history_list);
    }

    /** A row of the evaluation history, as its adapter draws it. */
    View row(int position) {
        ListView list = history();
        return list.getAdapter().getView(position, null, list);
    }

    /** When the stand-in's evaluation of that id began, in this format (e.g. "MM/dd/yyyy"). */
    String started(int inspectionId, String format) throws Exception {
        // Parses and formats in the default time zone, so only the layout changes; "MM/dd/yyyy"
        // gives month/day/year.
        Date start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(evaluation(inspectionId).getString("startInspection"));
        return new SimpleDateFormat(format, Locale.US).format(start);
    }

    /** The stand-in's key of a report of that evaluation ("Reports\yyyy\MM\name"). */
    String report(int inspectionId, int index) throws Exception {
        // Prefixes the report's path with "Reports"; an index past the reports array throws
        // JSONException.
        return "Reports" + evaluation(inspectionId).getJSONArray("reports").getJSONObject(index).getString("path");
    }

    /** The stand-in's evaluation of that id. */
    JSONObject evaluation(int inspectionId) throws Exception {
        // Returns the first evaluation with that inspectionId, or null when none matches.
        JSONArray all = server.data.getJSONArray("evaluations");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("inspectionId") == inspectionId)
                return all.getJSONObject(i);
        return null;
    }
}
