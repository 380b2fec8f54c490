/*
 * Before WhiteGloveApp.onCreate runs, the cached singletons are nulled, the FileProvider path
 * cache is emptied and the upload flag is reset. The parent's onCreate, and the calls after it,
 * then build these anew for this test. The clearing must come first so that the app sets up state
 * for this test rather than reusing the previous test's.
 */
package com.bridabex.whiteglove;

import androidx.core.content.FileProvider;

import com.bridabex.whiteglove.core.DatabaseHelper;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application the tests run (robolectric.properties): WhiteGloveApp itself, after clearing the
 * process-wide state that one JVM keeps from test to test (on a device a process creates the app
 * once), so that each test's app builds its own Picasso, preferences, database, FileProvider roots
 * and upload flag.
 */
public class TestWhiteGloveApp extends WhiteGloveApp {

    @Override
    public void onCreate() {
        clear(Picasso.class, "singleton");
        clear(WhiteGlovePreferences.class, "sInstance");
        clear(DatabaseHelper.class, "instance");
        UploadScheduler.uploadInProgress = false;
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            // The cache is a static map; clearing it in place drops the entries made for the
            // previous test's app.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails every test at start-up instead of letting old state carry
            // over.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Same rule as above: a name that is not found stops the app from starting.
            throw new IllegalStateException(e);
        }
    }
}
