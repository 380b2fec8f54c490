/*
 * Shared setup for the photo tests: it signs a user in before each test, swaps in a Picasso that
 * can fetch over plain http, and offers helpers. jpeg and write make image files, and seedPhoto
 * puts an image record on the test server. openPhotoTab opens the home screen on a store's photo
 * tab and waits for the grid to load. waitWithClock, unlike waitFor, also advances the main
 * looper's clock between checks, which Picasso's delayed handoff needs.
 */
package com.bridabex.whiteglove.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Ann (a field consultant) signed in through SessionManager, as the sign-in screen does. */
public abstract class PhotosTestBase extends AppTestBase {

    @Before
    public void signInAnn() throws Exception {
        // Sign-in runs before the Picasso swap and before every test's own steps, so each test
        // starts with a session.
        signIn("ann.field@example.com", "Glove2024");
        // The app's Picasso (WhiteGloveApp) speaks TLS only; the stand-in serves its images over
        // plain http, so Picasso gets a client that speaks both.
        setStatic(Picasso.class, "singleton", new Picasso.Builder(app).downloader(new OkHttp3Downloader(new OkHttpClient())).build());
    }

    /**
     * Like waitFor, with the main looper's clock moving on as it runs (Picasso hands its results
     * over after a short delay).
     */
    static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of 25 ms of clock plus 25 ms of sleep, about ten seconds either
        // way. It stops at the first round where the condition holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A JPEG of one colour. */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the single colour given.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as a quality-90 JPEG into memory; the encoded bytes are returned unchanged, so
        // callers can compare them with what the server stored.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] bytes) throws Exception {
        // Missing parent directories are created first, so any path under the app's directories
        // can be written; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A photo the server already holds for a store, as the stand-in keeps it; its image id. */
    int seedPhoto(int storeId, String storeNumber, int imageId) throws Exception {
        // The storeImages array is created with the first seeded photo and appended to afterwards,
        // so photos keep their seeding order.
        if (!server.data.has("storeImages"))
            server.data.put("storeImages", new JSONArray());
        // destinationId and storeId both take the numeric store id, while storeNumber is the
        // string form. The fileName stores_<storeId>_<imageId>.jpg is what the grid's image URLs
        // end in, and the image is a 64x48 red JPEG in Base64.
        server.data.getJSONArray("storeImages").put(new JSONObject()
                .put("storeImageID", imageId).put("destinationCode", "stores").put("destinationId", storeId)
                .put("storeId", storeId).put("storeNumber", storeNumber).put("purpose", "standard")
                .put("fileName", "stores_" + storeId + "_" + imageId + ".jpg").put("description", "")
                .put("jpegBase64", Base64.getEncoder().encodeToString(jpeg(64, 48, Color.RED))));
        return imageId;
    }

    /** The home screen on the Eval screen of a store, its photo tab shown and its grid loaded. */
    WhiteGloveActivity openPhotoTab(Store2 store, int cells) throws Exception {
        // The store goes in as the secondary account before the activity is built, because setup()
        // reads it.
        app.setSecondaryAccount(store);
        WhiteGloveActivity home = Robolectric.buildActivity(WhiteGloveActivity.class,
                new Intent(app, WhiteGloveActivity.class).putExtra("pos", 1)).setup().get();
        // Switches the Eval screen to its photo tab, which starts the load from the server.
        home.inspectionsFragment.showCameraTab(null);
        GridView grid = (GridView) home.findViewById(R.id.gridViewPhotos);
        // cells counts the add-photo cell too, so a store with two photos waits for 3.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells);
        return home;
    }
}
