/*
 * Draws a white, anti-aliased stroked arc whose sweep is the stored progress times 360 degrees.
 * setProgress clamps the value and asks for a redraw, and onDraw rebuilds the arc's bounds from
 * the current size on each draw.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress ring over its background, clockwise from the top: 0 draws nothing, 1 a full
 * circle.
 */
public class CircleProgressView extends View {

    /**
     * The constructor multiplies this by the display density, so at density 2 the ring is 8 px
     * wide.
     */
    private static final float STROKE_DP = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress = 0f;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.5 draws a full circle and -0.2 draws nothing.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path, so insetting by half its width keeps the outer
        // edge inside the view: an 8 px stroke puts the oval at 4 px.
        float inset = mPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is twelve o'clock, so a progress of 0.25 sweeps 90 degrees clockwise to
        // three o'clock; useCenter false draws the arc alone, not a pie slice.
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mPaint);
    }
}
