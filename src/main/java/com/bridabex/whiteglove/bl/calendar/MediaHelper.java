/*
 * Loads, scales, rotates and saves images, and plays alarm sounds, for the calendar features.
 * Bitmaps are read through the content resolver or from a file path and decoded in two passes:
 * bounds first, then pixels at a sample size from ImageUtils. File images are also scaled and
 * rotated to match their EXIF orientation. The alarm MediaPlayer is kept on WhiteGloveApp rather
 * than in this helper, so playSound and stopSound act on the same player from any instance. Static
 * dp helpers turn sizes into whole pixels and into width/height query strings.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.WhiteGloveApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MediaHelper {

    Context context;

    /**
     * The application object cast to WhiteGloveApp; the constructor throws ClassCastException if
     * the application is of another class.
     */
    protected WhiteGloveApp app;

    public  MediaHelper(Context ctx) {
        this.context = ctx;
        this.app = (WhiteGloveApp) context.getApplicationContext();
    }


    /**
     * Converts density-independent pixels using the display density and rounds up, so 33 dp at
     * density 1.5 gives 49.5 and returns 50.
     */
    public static int dpToPx(Context ctx, int dp) {
        Resources r = ctx.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) Math.ceil(px);
    }

    /**
     * Builds a square size query: 40 dp at density 2 gives "?width=80&height=80".
     */
    public static String getSizeQuery(Context ctx, int dp) {
        int px = dpToPx(ctx, dp);
        return "?width=" + px + "&height=" + px;
    }
    ///////////////////////////////
    /// MediaPlayer manipulation
    //////////////////////////////



    public void  playSound(Context ctx, Uri mediaPath) {

        // A single player lives on the app. An existing one is stopped and reset first, because
        // setDataSource is only allowed from the idle state.
        MediaPlayer player = app.getAlarmPlayer();

        if (player == null) {
            player = new MediaPlayer();
            app.setAlarmPlayer(player);
        } else {
            player.stop();
            player.reset();
        }

        // Any failure here, such as an unreadable URI, is swallowed and the call returns without
        // sound.
        try {
            player.setDataSource(ctx, mediaPath);
            AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // When the alarm stream volume is zero, the source is set but never prepared or
            // started, so nothing plays.
            if (manager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
                player.prepare();
                player.start();
            }
        } catch (Exception ex) {}
    }

    public void  stopSound() {

        // Only stops the player; it stays on the app and is reset by the next playSound.
        if (app.getAlarmPlayer() != null)
            app.getAlarmPlayer().stop();
    }

    /**
     * Falls back from the alarm sound to the notification sound, then to the ringtone; the result
     * is still null if none of the three is defined.
     */
    public Uri getDefaultRingtoneUri() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uri == null)
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null)
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        return uri;
    }


    /**
     * Resolves a URI to a file path through the DATA column of the first row. If the query throws,
     * returns no cursor or returns no row, the URI's own path is returned instead.
     */
    public String getFilePath(Uri uri) {
        String filePath = null;
        String path = uri.getPath();

        try {
            String[] projection = new String[] {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception ex) {}
        if (filePath != null)
            path = filePath;
        else {
            if (path == null)
                path = null;
        }
        return path;
    }


    /**
     * The stream is opened twice because the bounds-only decode consumes it. The result may be
     * null if the data cannot be decoded as an image.
     */
    public Bitmap decodeSampledBitmap(Uri imageUri, int maxWidth, int maxHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream is = context.getContentResolver().openInputStream(imageUri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        // Image already fits: keep its own size as the target
        if (options.outWidth <= maxWidth && options.outHeight <= maxHeight) {
            // An image within the limits is passed its own size as the target, so a 400x300 image
            // under limits of 800x600 targets 400x300.
            maxWidth = options.outWidth;
            maxHeight = options.outHeight;
        }

        // Calculate inSampleSize
        options.inSampleSize = ImageUtils.calculateSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight, ScaleMode.FIT);

        // This flag must be cleared, or the second decode would again return only the bounds and
        // no bitmap.
        options.inJustDecodeBounds = false;
        is = context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();

        return bitmap;
    }

    /**
     * Decodes a file limited to 800x600, then rotates it by its EXIF orientation. An error while
     * reading EXIF leaves the rotation at 0, and orientations other than the three rotations,
     * flips included, also stay at 0.
     */
    public Bitmap loadRotatedBitmap(String path) {

        int exifOrientation = 0;
        int rotateBy = 0;
        Matrix matrix = new Matrix();
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
            exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateBy = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateBy = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateBy = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        int maxWidth = 800;
        int maxHeight = 600;

        if ( rotateBy != 0) {
            matrix.preRotate(rotateBy);

            // The limits are swapped for quarter turns so they apply to the unrotated image; after
            // a 90-degree turn, 600 wide by 800 tall becomes 800 by 600.
            if ( rotateBy == 90 || rotateBy == 270) {
                maxWidth = 600;
                maxHeight = 800;
            }
        }

        ScaleMode mode = ScaleMode.FIT;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        // Target the image's own size unless it exceeds the limits
        int targetWidth = options.outWidth;
        int targetHeight = options.outHeight;
        // A 4000x3000 photo exceeds 800x600 and targets 800x600, while a 640x480 photo keeps its
        // own size.
        if (targetWidth > maxWidth || targetHeight > maxHeight) {
            targetWidth = maxWidth;
            targetHeight = maxHeight;
        }

        // Calculate inSampleSize
        options.inSampleSize = ImageUtils.calculateSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight, mode);
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        // scaleBitmap receives the limits rather than the target. Only its result is used from
        // here on, so the sampled bitmap is recycled.
        Bitmap scaledBitmap = ImageUtils.scaleBitmap(bmp, maxWidth, maxHeight, mode);
        bmp.recycle();

        // The matrix holds the EXIF rotation and is the identity when the rotation is 0; filtering
        // smooths the rotated pixels.
        Bitmap ret = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        scaledBitmap.recycle();

        return ret;
    }

    /**
     * Writes JPEG at quality 80. Returns false only if opening the file or compressing throws; a
     * failure while closing is just printed.
     */
    public Boolean saveBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Copies the file into a WhiteGlovePhotos folder under external storage. The copy is named
     * fileName plus a yyyy_MM_dd_HH_mm_ss timestamp and .jpg, so copies of the same name made in
     * different seconds do not overwrite each other.
     */
    public Boolean copyPhotoToGallery(String filePath, String fileName) {
        try {

            if (!ImageUtils.isExternalStorageWritable(context))
                return true;

            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(root + "/WhiteGlovePhotos");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }


            SimpleDateFormat dtf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            Calendar cal = Calendar.getInstance();

            String targetPath = myDir.getAbsolutePath() + "/" + fileName + "_" + dtf.format(cal.getTime()) + ".jpg";

            File src  = new File(filePath);
            File dest = new File(targetPath);

            FileInputStream inStream = null;
            FileOutputStream outStream= null;
            try {
                inStream = new FileInputStream(src);
                outStream = new FileOutputStream(dest);
                // read returns -1 at end of file, which ends the loop, and only the bytes actually
                // read are written from each 1 KB chunk.
                byte[] buffer = new byte[1024];
                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0){
                    outStream.write(buffer, 0, length);
                }
            }
            finally {
                if (inStream != null)
                    inStream.close();

                if (outStream != null)
                    outStream.close();
            }

        } catch (Exception e) {
            return true;
        }

        return true;
    }

}
