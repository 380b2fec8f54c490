/*
 * Gathers finger strokes into one Path, adding every point the touch events report, and draws it
 * as a black line with round ends on each redraw. save renders a given container, this view
 * included, onto a white bitmap of the container's size and writes it as a PNG. Anything else
 * drawn in the container therefore ends up in the image too.
 */
package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

/**
 * A surface to sign on with a finger. The strokes stay until {@link #clear()}; {@link #save}
 * writes what the container shows as a PNG file.
 */
public class SignatureView extends View {

    private final Paint paint = new Paint();
    /**
     * Holds every stroke since the last clear; each press starts a new subpath with moveTo.
     */
    private final Path path = new Path();

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
    }

    /** Removes every stroke. */
    public void clear() {
        path.reset();
        invalidate();
    }

    /**
     * Draws the container (with this view in it) into a bitmap and writes it to path as a PNG.
     * Returns false when the container has no size yet or the file cannot be written.
     */
    public boolean save(View container, String path) {
        // Before layout the width or height is zero, and createBitmap would throw, so this case
        // returns false first.
        if (container.getWidth() <= 0 || container.getHeight() <= 0)
            return false;
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // White goes down first, so areas the container leaves transparent come out white in
            // the PNG.
            canvas.drawColor(Color.WHITE);
            container.draw(canvas);
            FileOutputStream out = new FileOutputStream(path);
            try {
                // The quality of 90 has no effect on a PNG, which is lossless. The result is
                // compress's own success flag, and the inner finally closes the file even if
                // compress throws.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure becomes false, including one from opening or closing the file. Inside
            // save, path means the file name parameter, not the stroke Path field.
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // Returning true on the press is what makes the view receive the MOVE and UP events
            // that follow.
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Points batched into this event since the last one are added first, so fast
                // strokes keep their curve instead of becoming straight chords.
                for (int i = 0; i < event.getHistorySize(); i++)
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                path.lineTo(x, y);
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
