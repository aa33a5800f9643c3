/*
 * Plays a vertical sprite-sheet bitmap as a looping slideshow clipped to a circle. setSprite
 * splits the bitmap into stacked frames whose height is the width divided by 16/9, and keeps a
 * centered square from each frame. A Runnable started on attach and removed on detach advances the
 * frame index every DELAY ms and redraws. onDraw paints a circle, draws the current frame with
 * SRC_IN so only pixels inside the circle remain, then fills the background colour behind it. The
 * nested Glide target passes the loaded bitmap to setSprite.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Custom de diaporama d'images redimensionné selon le design
 *
 */
public class SpriteCircleImageView extends ImageView {

    /**
     * Milliseconds between frames; DELAY_END is how long the last frame stays before the loop
     * wraps to the first.
     */
    private static final int DELAY = 500;
    private static final int DELAY_END = 2000;

    // Ratio 16/9 d'une image du sprite
    private static final float RATIO_CUT = 1.7777778F;

    /**
     * Horizontal inset that makes each source rect a square of side mHeight, centered in its
     * frame: a 320 px wide sprite gives mHeight 180 and mMargin 70, so x runs from 70 to 250.
     */
    private float mMargin;
    private float mWidth;
    private float mHeight;

    /**
     * mCount counts whole frames only: a 320x900 bitmap gives 900 / 180 = 5 frames, and any
     * leftover rows are never shown.
     */
    private int mIndex;
    private int mCount;

    private Handler mHandler;
    private final Paint mPaint = new Paint();

    @Nullable
    private Bitmap mOriginalBitmap;

    public SpriteCircleImageView(Context context) {
        super(context);
    }

    public SpriteCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpriteCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handler must exist before the first run, because the cropper stops rescheduling once
        // it is null; this first run already advances the index by one.
        mHandler = new Handler();
        mCropper.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runs are removed before the handler is dropped, so no queued run fires after
        // detach.
        mHandler.removeCallbacks(mCropper);
        mHandler = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOriginalBitmap == null) {
            super.onDraw(canvas);
        } else {
            // Clearing first leaves the circle as the only destination pixels, which is what
            // SRC_IN keeps in the next draw.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // clear le canvas

            mPaint.setXfermode(MODE_SRC); // do just the what the source draws

            // The radius is half the width, so a view that is taller than it is wide shows a
            // circle touching its left and right edges.
            canvas.drawCircle((getWidth() / 2), (getHeight() / 2), getWidth() / 2, mPaint);

            mPaint.setXfermode(MODE_SRC_IN); // only keep overlapping pixels of source and dest

            // The square frame is scaled into mDestRect; pixels outside the circle drawn above are
            // discarded by SRC_IN.
            canvas.drawBitmap(mOriginalBitmap, mSourceRect, mDestRect, mPaint);

            // background color drawn behind the circle
            canvas.drawColor(((ColorDrawable) getBackground()).getColor(), PorterDuff.Mode.DST_OVER);
        }
    }

    private Rect mSourceRect = new Rect();
    private Rect mDestRect = new Rect();

    void setSprite(Bitmap bitmap){
        mOriginalBitmap = bitmap;
        mWidth = mOriginalBitmap.getWidth();
        mHeight = mWidth / RATIO_CUT;
        mCount = (int) (mOriginalBitmap.getHeight() / mHeight);
        // The destination uses the view size at this moment and is not updated on later resizes;
        // before layout it is empty.
        mDestRect = new Rect(0, 0, getWidth(), getHeight());
        mMargin = (mWidth - mHeight) / 2f;
        mIndex = 0;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        setSourceRect();
        invalidate();
    }

    private void setSourceRect() {
        // Frame mIndex spans rows mHeight*mIndex to mHeight*(mIndex+1): with mHeight 180 and
        // mIndex 2, rows 360 to 540.
        mSourceRect = new Rect((int) mMargin,
                (int) (mHeight * mIndex),
                (int) (mWidth - mMargin),
                (int) (mHeight * (mIndex + 1)));
    }

    private final static PorterDuffXfermode MODE_SRC = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private final static PorterDuffXfermode MODE_SRC_IN = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    /**
     * Glide target that shows the placeholder while loading and hands the finished bitmap to
     * setSprite.
     */
    static class SpriteViewTarget extends ViewTarget<SpriteCircleImageView, Bitmap> {

        SpriteViewTarget(SpriteCircleImageView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            getView().setImageDrawable(placeholder);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            getView().setSprite(resource);
        }
    }

    private Runnable mCropper = new Runnable() {
        @Override public void run() {
            // Detach removes the pending run and clears mHandler, so the loop ends.
            if (mHandler != null) {
                int delay = DELAY;
                if (mOriginalBitmap != null) {
                    // With 5 frames the index goes 0,1,2,3,4,0…; frame 4 is held for DELAY_END.
                    // Without a bitmap only the next run is scheduled.
                    mIndex = mIndex == mCount - 1 ? 0 : mIndex + 1;
                    delay = mIndex == mCount - 1 ? DELAY_END : DELAY;
                    setSourceRect();
                    invalidate();
                }
                mHandler.postDelayed(mCropper, delay);
            }
        }
    };
}
