package com.bridabex.whiteglove.home;

import android.app.Activity;
import android.content.Intent;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.core.DatabaseHelper;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.stub.BackendServer;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the back end's stand-in, points the app at it and signs Ann in through SessionManager, so
 * a session is stored as the sign-in screen stores it.
 */
public abstract class HomeTestBase {
    BackendServer server;
    WhiteGloveApp app;
    WhiteGlovePreferences prefs;

    @Before
    public void signIn() throws Exception {
        // Process-wide singletons: each test's app gets its own preferences and database.
        setStatic(WhiteGlovePreferences.class, "sInstance", null);
        setStatic(DatabaseHelper.class, "instance", null);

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
        // WhiteGloveApp installs one Picasso per process, as on a device, and reads the preferences
        // while it starts: the next test's app starts with its own.
        setStatic(Picasso.class, "singleton", null);
        setStatic(WhiteGlovePreferences.class, "sInstance", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Lets background tasks finish and the main looper run their results, up to five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
