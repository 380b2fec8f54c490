package com.bridabex.whiteglove.store;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.tasks.WaiversTask;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.stub.BackendServer;
import com.bridabex.whiteglove.ui.InspectionsFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The store tabs of the Eval screen on the stand-in's store 1001: ordering details, attributes, waivers. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {
    BackendServer server;
    WhiteGloveApp app;
    WhiteGloveActivity home;
    InspectionsFragment eval;

    @Before
    public void signIn() throws Exception {
        server = BackendServer.start();
        app = (WhiteGloveApp) RuntimeEnvironment.getApplication();
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(app);
        prefs.setServiceAddressDevDA1110(server.url());
        prefs.setServiceAddressProdDA118(server.url());
        assertTrue(new SessionManager(app).validateCredentials("ann.field@example.com", "Glove2024", new ErrorReporter()));
        JSONArray stores = server.data.getJSONArray("stores");
        app.setSecondaryAccount(new Store2().fromJson(stores.getJSONObject(0)));
        home = Robolectric.buildActivity(WhiteGloveActivity.class, new Intent().putExtra("pos", 1)).setup().get();
        eval = home.inspectionsFragment;
        waitForTasks();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void orderingDetailsOpenTheStoreTab() throws Exception {
        eval.showStoreTab(null);
        waitForTasks();
        assertEquals("Restaurant #1001", ((TextView) eval.rootView.findViewById(R.id.txtOrderingName)).getText().toString());
    }

    @Test
    public void attributesAndWaiversAreListed() throws Exception {
        eval.showAttributesTab(null);
        waitForTasks();
        assertTrue(((ListView) home.findViewById(R.id.view_attributes_list)).getAdapter().getCount() > 0);

        eval.showWaivers(null);
        new WaiversTask(home, eval.store, false).execute();
        waitForTasks();
        assertEquals(1, ((ListView) home.findViewById(R.id.view_waivers_list)).getAdapter().getCount());
    }

    static void waitForTasks() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            boolean busy = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                busy |= dialog instanceof ProgressDialog && dialog.isShowing();
            if (!busy && i > 2)
                return;
            Thread.sleep(50);
        }
    }
}
