/*
 * Exercises the screen that prepares a photo just taken. preview opens it with a source file, a
 * destination path, the save-on-SD flag and a store number. setup() alone decodes, turns and
 * scales the image and writes the result to the destination. The set-photo button then returns
 * RESULT_OK and keeps a copy named for the store; an undecodable source cancels instead.
 */
package com.bridabex.whiteglove.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;

import com.bridabex.whiteglove.ui.PreviewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo just taken: turned upright by its EXIF, scaled to fit 800x600, saved and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewImageTest extends PhotosTestBase {

    PreviewImageActivity preview(String src, String dst) {
        return Robolectric.buildActivity(PreviewImageActivity.class, new Intent(app, PreviewImageActivity.class)
                .putExtra("srcPath", src).putExtra("dstPath", dst)
                .putExtra("saveOnSd", true).putExtra("storeNumber", "1001")).setup().get();
    }

    @Test
    public void previewSavesTheTurnedScaledPhotoAndSetKeepsACopy() throws Exception {
        // At 1600x1200 the photo is larger than 800x600 on both sides, so it must be scaled.
        File src = write(new File(app.getCacheDir(), "capture.jpg"), jpeg(1600, 1200, Color.BLUE));
        ExifInterface exif = new ExifInterface(src.getAbsolutePath());
        // The EXIF tag marks the image as turned a quarter turn, which the screen must undo;
        // saveAttributes writes the tag into the file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File dst = new File(app.getExternalFilesDir(null), "whiteglove_preview");

        PreviewImageActivity activity = preview(src.getAbsolutePath(), dst.getAbsolutePath());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, so the result's dimensions are checked without
        // decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dst.getAbsolutePath(), bounds);
        // 1600x1200 on its side fits 600x800 as 600x450, then stands up as 450x600.
        assertEquals(450, bounds.outWidth);
        assertEquals(600, bounds.outHeight);

        // External storage is marked mounted before the button is pressed, so the copy under
        // WhiteGlovePhotos can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The click handler is called directly with a null view.
        activity.btnSetPhoto_onClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        File[] copies = new File(Environment.getExternalStorageDirectory(), "WhiteGlovePhotos").listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().startsWith("1001_"));
        // The copy has the destination file's length, so it is the saved photo and not the larger
        // source.
        assertEquals(dst.length(), copies[0].length());
    }

    @Test
    public void anUnreadablePhotoIsCancelled() throws Exception {
        // Text bytes under a .jpg name cannot be decoded as an image.
        File src = write(new File(app.getCacheDir(), "capture.jpg"), "not an image".getBytes("UTF-8"));

        PreviewImageActivity activity = preview(src.getAbsolutePath(), new File(app.getCacheDir(), "out").getAbsolutePath());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Only the start of the toast, which includes the source path, is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, there was an error decoding the image at " + src.getAbsolutePath()));
    }
}
