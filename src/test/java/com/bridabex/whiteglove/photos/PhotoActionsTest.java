/*
 * Covers the actions a long press on a store photo offers, and the full-screen viewer. photoAction
 * fakes the long press by calling the grid's listener, then clicks a button in the dialog that
 * appears; confirm accepts the confirmation that follows. Cell 0 of the grid is the add-photo
 * cell, so position n is the nth seeded photo. Each test checks both the test server's data and
 * the app's own state afterwards.
 */
package com.bridabex.whiteglove.photos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.ui.PhotoFlipperActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A long press on a photo: set it as the store's default, delete it, export it; the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActionsTest extends PhotosTestBase {

    /** Long-presses a grid cell and clicks one of the photo dialog's buttons. */
    static void photoAction(WhiteGloveActivity home, int position, int button) {
        GridView grid = (GridView) home.findViewById(R.id.gridViewPhotos);
        // The listener is called directly with a null view and the position used as the id, so the
        // handler must not need the cell view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        // The action dialog is taken to be the newest dialog, so nothing else may open one between
        // the long press and this call.
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(button).performClick();
    }

    /**
     * Clicks the positive button of the newest AlertDialog, which must be the confirmation the
     * chosen action just opened.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void setDefaultMakesThePhotoTheStoresDefault() throws Exception {
        seedPhoto(1, "1001", 501);
        seedPhoto(1, "1001", 502);
        WhiteGloveActivity home = openPhotoTab(store("1001"), 3);

        // Position 2 is the second seeded photo, 502, because position 0 is the add-photo cell.
        photoAction(home, 2, R.id.btnSetDefault);
        confirm();
        waitFor(() -> "Photo set as default.".equals(ShadowToast.getTextOfLatestToast()));

        // The server's storeDefaultImage array now holds 502 first. The open Eval screen's store
        // took the same image URL, so the change shows without a reload.
        JSONObject stored = seedStore("1001").getJSONArray("storeDefaultImage").getJSONObject(0);
        assertEquals(502, stored.getInt("storeImageID"));
        assertEquals(stored.getString("imageURL"), home.inspectionsFragment.store.imageUrl);
    }

    @Test
    public void deleteRemovesThePhotoAndReloadsTheGrid() throws Exception {
        seedPhoto(1, "1001", 501);
        seedPhoto(1, "1001", 502);
        WhiteGloveActivity home = openPhotoTab(store("1001"), 3);
        GridView grid = (GridView) home.findViewById(R.id.gridViewPhotos);

        // Position 1 is photo 501; after the delete the grid falls from three cells to two.
        photoAction(home, 1, R.id.btnDeletePhoto);
        confirm();
        waitFor(() -> grid.getAdapter().getCount() == 2);

        assertEquals(1, server.data.getJSONArray("storeImages").length());
        // With 501 gone, the app's photo list starts at 502.
        assertEquals(502, app.getNotices().get(0).storeImageId);
    }

    @Test
    public void deleteTheServerRefusesShowsItsError() throws Exception {
        seedPhoto(1, "1001", 501);
        WhiteGloveActivity home = openPhotoTab(store("1001"), 2);
        // The photo is removed from the server only after the grid has loaded it. The app still
        // offers it, and the server's delete finds nothing.
        server.data.getJSONArray("storeImages").remove(0);

        photoAction(home, 1, R.id.btnDeletePhoto);
        confirm();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // The error is the first AlertDialog after the confirmation that is not a ProgressDialog;
        // any progress dialog shown meanwhile is skipped.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirmation
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));

        assertEquals("There was a problem deleting the image on the server.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exportSharesThePhotoThroughTheFileProvider() throws Exception {
        seedPhoto(1, "1001", 501);
        WhiteGloveActivity home = openPhotoTab(store("1001"), 2);

        photoAction(home, 1, R.id.btnExportPhoto);
        // Export goes through asynchronous image loading, so the main looper's clock must keep
        // moving until the chooser starts.
        waitWithClock(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bridabex.whiteglove.my.package.name.provider", uri.getAuthority());
        // The file behind the content URI lies in the app's external Pictures directory, under the
        // URI's last segment. It must be named share_image_ and must not be empty.
        File shared = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        assertTrue(shared.getName().startsWith("share_image_") && shared.length() > 0);
    }

    @Test
    public void viewerShowsThePhotosFullScreenFromTheOneTapped() throws Exception {
        seedPhoto(1, "1001", 501);
        seedPhoto(1, "1001", 502);
        // The viewer reads its photos from the app's notices list rather than from the server, so
        // the list is set directly with the server's image URLs.
        app.setNotices(Arrays.asList(
                new StoreImage("1001", 501, server.url() + "/Images/stores_1_501.jpg", "standard"),
                new StoreImage("1001", 502, server.url() + "/Images/stores_1_502.jpg", "standard")));
        PhotoFlipperActivity viewer = Robolectric.buildActivity(PhotoFlipperActivity.class,
                new Intent(app, PhotoFlipperActivity.class).putExtra("start", 1)).setup().get();

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // ViewPager also creates the page beside the current one, so two children exist. Both
        // spinners being hidden means both images have finished loading.
        waitWithClock(() -> pager.getChildCount() == 2
                && ((ProgressBar) pager.getChildAt(0).findViewById(R.id.loading)).getVisibility() == View.GONE
                && ((ProgressBar) pager.getChildAt(1).findViewById(R.id.loading)).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void viewerWithoutPhotosCloses() {
        // With no notices the viewer toasts and finishes during setup.
        app.setNotices(null);
        PhotoFlipperActivity viewer = Robolectric.buildActivity(PhotoFlipperActivity.class,
                new Intent(app, PhotoFlipperActivity.class).putExtra("start", 0)).setup().get();
        assertEquals("Photos not assigned", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}
