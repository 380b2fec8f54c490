/*
 * Stateless image and HTTP helpers. scaleBitmap redraws a bitmap into a new one bounded by a
 * maximum size, centre-cropping, fitting or stretching according to ScaleMode. calculateSampleSize
 * picks a matching downsampling factor using the same aspect-ratio test.
 */
package com.bridabex.whiteglove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.bridabex.whiteglove.bl.calendar.ScaleMode;

/**
 * Standard helper methods should be collected in here.
 */
public final class ImageUtils {
    /**
     * Returns false unless storage is MEDIA_MOUNTED and the app's external files directory
     * resolves; any exception also gives false.
     */
    public final static Boolean isExternalStorageWritable(Context context) {
        try {
            String state = android.os.Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state))  {
                return false;
            }
            return (context.getExternalFilesDir(null) != null);
        }
        catch (Exception e) {
            return false;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, ScaleMode scaleMode) {
        // An image already within both limits becomes its own target size, so it is not enlarged.
        if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
            maxWidth = bitmap.getWidth();
            maxHeight = bitmap.getHeight();
        }

        Rect srcRect, dstRect = null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (scaleMode == ScaleMode.CROP) {
            float bitmapRatio = (float)width / (float) height;
            float canvasRatio = (float)maxWidth / (float) maxHeight;
            int bitmapPadding = 0;
            // Example: 400x200 into 100x100 gives ratios 2 > 1, so width becomes 200, padding is
            // (400-200)/2 = 100, and the source is the centred square from 100 to 300.
            if (bitmapRatio > canvasRatio) {
                // bitmap is too wide
                width = (int) (height * canvasRatio);
                bitmapPadding = (bitmap.getWidth() - width) / 2;
                srcRect = new Rect(bitmapPadding, 0, width + bitmapPadding, height);
            } else {
                // bitmap is too tall
                height = (int) (width / canvasRatio);
                bitmapPadding = (bitmap.getHeight() - height) / 2;
                srcRect = new Rect(0, bitmapPadding, width, height + bitmapPadding);
            }
        } else {
            srcRect = new Rect(0, 0, width, height);
        }

        int canvasWidth = bitmap.getWidth();
        int canvasHeight = bitmap.getHeight();
        // FIT scales the whole bitmap until it touches the limiting side: 400x200 into 100x100
        // gives height 100/2 = 50, so the result is 100x50.
        if (scaleMode == ScaleMode.FIT) {
            float bitmapRatio = (float) canvasWidth / (float) canvasHeight;
            float canvasRatio = (float) maxWidth / (float) maxHeight;
            if (bitmapRatio > canvasRatio) {
                // bitmap is too wide
                canvasHeight = (int) (maxWidth / bitmapRatio);
                dstRect = new Rect(0, 0, maxWidth, canvasHeight);
            } else {
                // bitmap is too tall
                canvasWidth = (int) (maxHeight * bitmapRatio);
                dstRect = new Rect(0, 0, canvasWidth, maxHeight);
            }
        } else {
            // CROP and any other mode fill the whole target; only CROP's source already matches
            // the target's aspect ratio, so other modes stretch.
            dstRect = new Rect(0, 0, maxWidth, maxHeight);
        }

        Bitmap cropped;

        cropped = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(cropped);
        canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

        return cropped;
    }

    /**
     * FIT divides by the limiting side so the decoded image fits, and other modes divide by the
     * other side so it still covers the target. For example, 4000x2000 into 1000x1000 gives 4 for
     * FIT and 2 otherwise. Integer division rounds down, giving 0 when the image is smaller than
     * the target.
     */
    public static int calculateSampleSize(int width, int height, int maxWidth, int maxHeight, ScaleMode scaleMode) {
        if (scaleMode == ScaleMode.FIT) {
            if ((float) width / (float) height > (float) maxWidth / (float) maxHeight) {
                return (width / maxWidth);
            } else {
                return (height / maxHeight);
            }
        } else {
            if ((float) width / (float) height > (float) maxWidth / (float) maxHeight) {
                return (height / maxHeight);
            } else {
                return (width / maxWidth);
            }
        }
    }

    /**
     * 2xx and 4xx return 0; every other code, 3xx included, returns 1.
     */
    public static int getStatusCategory(int statusCode) {
        if (statusCode >= 200 && statusCode <= 299 ||
                statusCode >= 400 && statusCode <= 499)
            return 0;
        if (statusCode >= 300 && statusCode <= 399)
            return 1;
        return 1;
    }
}
