package com.bridabex.whiteglove.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.stub.BackendServer;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * The back end's stand-in with the app pointed at it and Ann (a field consultant) signed in
 * through SessionManager, as the sign-in screen does.
 */
public abstract class PhotosTestBase {
    protected BackendServer server;
    protected WhiteGloveApp app;
    protected WhiteGlovePreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        app = (WhiteGloveApp) RuntimeEnvironment.getApplication();
        prefs = WhiteGlovePreferences.getInstance(app);
        prefs.setServiceAddressDevDA1110(server.url());
        prefs.setServiceAddressProdDA118(server.url());
        assertTrue(new SessionManager(app).validateCredentials("ann.field@example.com", "Glove2024", new ErrorReporter()));
        // The app's Picasso (WhiteGloveApp) speaks TLS only; the stand-in serves its images over
        // plain http, so Picasso gets a client that speaks both.
        setStatic(Picasso.class, "singleton", new Picasso.Builder(app).downloader(new OkHttp3Downloader(new OkHttpClient())).build());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // One upload run per process, as on a device: the next test's starts anew.
        UploadScheduler.uploadInProgress = false;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (tasks and services
     * run on real threads; Picasso hands its results over after a short delay).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** A JPEG of one colour. */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A photo the server already holds for a store, as the stand-in keeps it; its image id. */
    int seedPhoto(int storeId, String storeNumber, int imageId) throws Exception {
        if (!server.data.has("storeImages"))
            server.data.put("storeImages", new JSONArray());
        server.data.getJSONArray("storeImages").put(new JSONObject()
                .put("storeImageID", imageId).put("destinationCode", "stores").put("destinationId", storeId)
                .put("storeId", storeId).put("storeNumber", storeNumber).put("purpose", "standard")
                .put("fileName", "stores_" + storeId + "_" + imageId + ".jpg").put("description", "")
                .put("jpegBase64", Base64.getEncoder().encodeToString(jpeg(64, 48, Color.RED))));
        return imageId;
    }

    JSONObject storeData(int storeId) throws Exception {
        JSONArray stores = server.data.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++)
            if (stores.getJSONObject(i).getInt("storeId") == storeId)
                return stores.getJSONObject(i);
        throw new AssertionError("no store " + storeId);
    }

    Store2 store(int storeId) throws Exception {
        return new Store2().fromJson(storeData(storeId));
    }

    /** The home screen on the Eval screen of a store, its photo tab shown and its grid loaded. */
    WhiteGloveActivity openPhotoTab(Store2 store, int cells) throws Exception {
        app.setSecondaryAccount(store);
        WhiteGloveActivity home = Robolectric.buildActivity(WhiteGloveActivity.class,
                new Intent(app, WhiteGloveActivity.class).putExtra("pos", 1)).setup().get();
        home.inspectionsFragment.showCameraTab(null);
        GridView grid = (GridView) home.findViewById(R.id.gridViewPhotos);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells);
        return home;
    }
}
