/*
 * Checks what the photo tab of a store shows and what taps on it do. Photos are seeded on the test
 * server and loaded when openPhotoTab opens the tab. The grid puts an add-photo cell, with image
 * id -1, before them, so a store with n photos has n+1 cells. A tap on a photo opens the
 * full-screen viewer at its index among the photos; a tap on cell 0 offers the camera.
 */
package com.bridabex.whiteglove.photos;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.ui.PhotoFlipperActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo tab of a store: its photos from the server, the add-photo cell, taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGridTest extends PhotosTestBase {

    @Test
    public void photoTabShowsTheStoresPhotosFromTheServer() throws Exception {
        seedPhoto(1, "1001", 501);
        seedPhoto(1, "1001", 502);
        // Photo 503 belongs to another store and must not reach this grid, hence three cells and
        // two notices.
        seedPhoto(2, "1002", 503);
        WhiteGloveActivity home = openPhotoTab(store("1001"), 3);

        GridView grid = (GridView) home.findViewById(R.id.gridViewPhotos);
        assertEquals(-1, ((StoreImage) grid.getAdapter().getItem(0)).storeImageId);
        assertEquals(2, app.getNotices().size());
        assertEquals(501, app.getNotices().get(0).storeImageId);
        // Image URLs are the seeded file name under /Images/ on the test server.
        assertEquals(server.url() + "/Images/stores_1_502.jpg", app.getNotices().get(1).imageUrl);

        // The thumbnail is the image the server holds, loaded by Picasso.
        View cell = grid.getAdapter().getView(1, null, grid);
        ImageView photo = (ImageView) cell.findViewById(R.id.view_store_photo);
        waitWithClock(() -> photo.getDrawable() instanceof BitmapDrawable);
        // 64 is the width of the JPEG that seedPhoto serves, so the thumbnail is the server's
        // image and not a placeholder.
        assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void storeWithoutPhotosSaysSoAndOffersOnlyTheCamera() throws Exception {
        // Nothing is seeded for 2001, so the grid holds only the add-photo cell.
        openPhotoTab(store("2001"), 1);
        assertEquals("No photos available for this restaurant.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsOpenTheCameraChoiceOrTheFullScreenPhoto() throws Exception {
        seedPhoto(1, "1001", 501);
        seedPhoto(1, "1001", 502);
        WhiteGloveActivity home = openPhotoTab(store("1001"), 3);
        GridView grid = (GridView) home.findViewById(R.id.gridViewPhotos);

        // Grid position 2 maps to start index 1, because the viewer's list has no add-photo cell.
        grid.performItemClick(null, 2, 502);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoFlipperActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("start", -1));

        grid.performItemClick(null, 0, -1);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // Cell 0 opens a list dialog whose first item is the camera choice.
        assertEquals("Take Photo", choice.getListView().getAdapter().getItem(0));
    }
}
