package com.bridabex.whiteglove.eval;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.DatabaseHelper;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.stub.BackendServer;
import com.bridabex.whiteglove.ui.InspectionsFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the back end's stand-in, points the app at it and signs Ann (fcId 101) in through
 * SessionManager. A restaurant is opened as the app opens it: it becomes the current store and the
 * home screen is started on its Eval row (pos 1). The licence stand-in answers "not licensed": the
 * home screen shows that dialog and the tests work behind it.
 */
public abstract class EvalTestBase {
    BackendServer server;
    WhiteGloveApp app;
    WhiteGlovePreferences prefs;
    WhiteGloveActivity home;
    InspectionsFragment eval;

    @Before
    public void signIn() throws Exception {
        // Process-wide singletons: each test's app gets its own preferences and database.
        for (Field instance : new Field[]{WhiteGlovePreferences.class.getDeclaredField("sInstance"),
                DatabaseHelper.class.getDeclaredField("instance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The FileProvider keeps its roots per process: this test's app has other directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The device has its primary external storage (reports and signature backups go there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = BackendServer.start();
        app = (WhiteGloveApp) RuntimeEnvironment.getApplication();
        prefs = WhiteGlovePreferences.getInstance(app);
        prefs.setServiceAddressDevDA1110(server.url());
        prefs.setServiceAddressProdDA118(server.url());
        assertTrue(new SessionManager(app).validateCredentials("ann.field@example.com", "Glove2024", new ErrorReporter()));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // One Picasso and one upload run per process, as on a device: the next test's start anew.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        UploadScheduler.uploadInProgress = false;
    }

    /** The stand-in's store of that number, as the app reads it. */
    Store2 store(String number) throws Exception {
        JSONArray stores = server.data.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++)
            if (stores.getJSONObject(i).getString("Number").equals(number))
                return new Store2().fromJson(stores.getJSONObject(i));
        return null;
    }

    /** Makes the restaurant the current store and opens the home screen on its Eval row. */
    void openEval(String storeNumber) throws Exception {
        app.setSecondaryAccount(store(storeNumber));
        home = Robolectric.buildActivity(WhiteGloveActivity.class, new Intent().putExtra("pos", 1)).setup().get();
        eval = home.inspectionsFragment;
        waitForTasks();
    }

    ListView history() {
        return (ListView) eval.rootView.findViewById(R.id.view_history_list);
    }

    /** A row of the evaluation history, as its adapter draws it. */
    View row(int position) {
        ListView list = history();
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The stand-in's evaluation of that id. */
    JSONObject evaluation(int inspectionId) throws Exception {
        JSONArray all = server.data.getJSONArray("evaluations");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("inspectionId") == inspectionId)
                return all.getJSONObject(i);
        return null;
    }

    /** Lets the tasks behind the progress dialogs shown finish and the main looper run their results. */
    static void waitForTasks() throws InterruptedException {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof ProgressDialog && dialog.isShowing())
                    return false;
            return true;
        });
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
