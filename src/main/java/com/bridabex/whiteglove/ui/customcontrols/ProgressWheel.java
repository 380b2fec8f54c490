/*
 * Draws a faded full rim, then the bar over it, then centred text, all inside a square taken from
 * the view's top-left corner. Paints are set up once in the constructor, with stroke widths and
 * text size scaled by screen density. Each setter only changes state and invalidates. While
 * spinning, onDraw itself moves the bar on and asks for the next frame, so the animation runs
 * until setProgress clears spinning.
 */
package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a bar over its rim for a progress of 0 to 360 degrees and lines of text in its
 * middle. While spinning (from {@link #startSpinning()} until a progress is set) the bar turns
 * round the rim.
 */
public class ProgressWheel extends View {

    /**
     * Length in degrees of the arc drawn while spinning.
     */
    private static final int SPIN_SEGMENT = 60;
    /**
     * Degrees the spinning arc moves each frame, so a full turn takes 90 frames.
     */
    private static final int SPIN_STEP = 4;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int progress = 0;
    private boolean spinning = false;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(12 * density);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(12 * density);
        // Alpha is set here and again in setRimColor because Paint.setColor replaces the alpha
        // together with the color.
        rimPaint.setAlpha(0x40);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /** The rim is drawn in this color, faded, under the bar. */
    public void setRimColor(int color) {
        rimPaint.setColor(color);
        rimPaint.setAlpha(0x40);
        invalidate();
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    /** The bar's length in degrees (0-360; more is drawn as a full ring); stops spinning. */
    public void setProgress(int degrees) {
        spinning = false;
        progress = degrees;
        invalidate();
    }

    /** Text for the middle; each "\n" starts a new line. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width keeps the thick bar inside the view. At density 2 the stroke is 24
        // px, so with no padding the ring's centre line is 12 px in. A 200 by 300 view draws the
        // ring in the 200 px square at its top, with bounds from 12 to 188.
        float inset = barPaint.getStrokeWidth() / 2 + getPaddingLeft();
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            // Angle 0 is three o'clock, so subtracting 90 counts from twelve o'clock. While
            // spinning, progress holds the arc's start, not an amount, and it begins from whatever
            // value was set before startSpinning.
            canvas.drawArc(bounds, progress - 90, SPIN_SEGMENT, false, barPaint);
            progress = (progress + SPIN_STEP) % 360;
            postInvalidateOnAnimation();
        } else {
            // Sweeps clockwise from twelve o'clock; values over 360 are capped to a full ring.
            canvas.drawArc(bounds, -90, Math.min(progress, 360), false, barPaint);
        }
        // A limit of -1 keeps trailing empty lines, so "a\n" is centred as two lines.
        String[] lines = text.split("\n", -1);
        float lineHeight = textPaint.getFontSpacing();
        // The first baseline sits half of the extra lines above the centre. Subtracting half of
        // ascent plus descent puts a single line's middle on the centre. With three lines, the
        // first baseline is one line height above that centred position.
        float y = bounds.centerY() - lineHeight * (lines.length - 1) / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        for (String line : lines) {
            canvas.drawText(line, bounds.centerX(), y, textPaint);
            y += lineHeight;
        }
    }
}
