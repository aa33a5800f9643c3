/*
 * TextureView that handles its own touches for pinch zoom, one-finger panning and tap-to-reset.
 * The zoom level and a pivot point are shared state: each touch feeds the scale detector, the tap
 * detector and the pan logic, then the transform is rebuilt as one scale about the pivot. Panning
 * moves the pivot instead of translating, clamped to the view's bounds. A ValueAnimator eases the
 * zoom back to 1.0 after a single tap or a weak or shrinking pinch, and touches are ignored while
 * it runs.
 */
package com.galtalor.android.mss.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ZoomableTextureView extends TextureView implements View.OnTouchListener {

    private GestureDetector mDoubleTapDetector;
    private ScaleGestureDetector mScaleDetector;
    private Matrix mMatrix;
    private float mScaleFactor = 1.0f;
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    private float mLastX = 0;
    private float mLastY = 0;
    /**
     * Set when the reset animation starts and cleared when it ends; while set, onTouch ignores
     * input.
     */
    private boolean mSmoothZoomInProgress = false;
    private boolean mSurfaceIsMoving = false;
    /**
     * Pinch zoom is clamped to 0.8 to 8 times.
     */
    private static final float MIN_ZOOM = 0.8f;
    private static final float MAX_ZOOM = 8.0f;

    public ZoomableTextureView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mDoubleTapDetector = new GestureDetector(context, new GestureDoubleTap());
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = false;
        // During the animation, events reach no detector and the method returns false.
        if (!mSmoothZoomInProgress) {
            mScaleDetector.onTouchEvent(motionEvent);
            mDoubleTapDetector.onTouchEvent(motionEvent);
            // moveGestureDetector runs first, then the OR makes the result true, so every event is
            // consumed while not animating.
            result = moveGestureDetector(motionEvent) || true;
            // Checked again because a pinch ending inside this call may have just started the
            // animation, which then owns the matrix.
            if (!mSmoothZoomInProgress) {
                applyCurrentScale();
            }
        }
        return result;
    }

    private void applyCurrentScale() {
        // Reset then one scale about the pivot, so the pivot stays fixed on screen: at scale 2
        // about (100, 50), content point (150, 50) is drawn at (200, 50).
        mMatrix.reset();
        float zoomX = mOffsetX;
        float zoomY = mOffsetY;
        mMatrix.postScale(mScaleFactor, mScaleFactor, zoomX, zoomY);
        setTransform(mMatrix);
    }

    private void smoothZoom(float from, float to) {
        // A second request while animating is ignored; otherwise zoom moves from 'from' to 'to'
        // over 350 ms, decelerating.
        if (!mSmoothZoomInProgress) {
            ValueAnimator animation = ValueAnimator.ofFloat(from, to);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(350);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Writes mScaleFactor directly, so it ends exactly at the target; the pivot
                    // stays where it was.
                    mScaleFactor = (Float) animation.getAnimatedValue();
                    applyCurrentScale();
                }
            });
            animation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mSmoothZoomInProgress = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSmoothZoomInProgress = false;
                    applyCurrentScale();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animation.start();
        }
    }

    private boolean moveGestureDetector(MotionEvent motionEvent) {
        boolean result = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getPointerCount() == 1) {
            mLastX = motionEvent.getX();
            mLastY = motionEvent.getY();
            mSurfaceIsMoving = true;
            result = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && motionEvent.getPointerCount() == 1 && mSurfaceIsMoving) {
            // Finger movement moves the pivot the opposite way, damped by scale/3 + 1, so content
            // follows the finger when zoomed in: at scale 3 a 20 px drag moves the pivot 10 px.
            mOffsetX += ((mLastX - motionEvent.getX()) / ((mScaleFactor / 3) + 1));
            mOffsetY += ((mLastY - motionEvent.getY()) / ((mScaleFactor / 3) + 1));
            // Keeps the pivot within the view, 0 to width and 0 to height.
            mOffsetX = Math.min(Math.max(mOffsetX, 0), getWidth());
            mOffsetY = Math.min(Math.max(mOffsetY, 0), getHeight());
            mLastX = motionEvent.getX();
            mLastY = motionEvent.getY();
            result = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getPointerCount() == 1) {
            mSurfaceIsMoving = false;
            result = true;
        } else if (motionEvent.getPointerCount() > 1) {
            mSurfaceIsMoving = false;
        }
        return result;
    }

    private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean result = false;
            // Panning ends on finger up, before a tap is confirmed, so any confirmed single tap
            // resets zoom to 1.0.
            if (!mSurfaceIsMoving) {
                smoothZoom(mScaleFactor, 1.0f);
                result = true;
            }
            return result;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float mScaleBegin;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Remembered so onScaleEnd can tell whether the pinch shrank the image.
            mScaleBegin = mScaleFactor;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean result = false;
            if (!mSurfaceIsMoving) {
                // Scale multiplies by each step and is then clamped: 6.0 times 1.5 gives 9.0, kept
                // at 8.0.
                mScaleFactor *= detector.getScaleFactor();
                mScaleFactor = Math.max(MIN_ZOOM, Math.min(mScaleFactor, MAX_ZOOM));
                // The pivot jumps to the pinch focus, replacing any panned position.
                mOffsetX = detector.getFocusX();
                mOffsetY = detector.getFocusY();
                result = true;
            }
            return result;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Snaps back to 1.0 when a pinch ends below 1.2 or smaller than it began: starting at
            // 3.0 and ending at 2.5 resets, as does ending at 1.1.
            if(mScaleFactor < 1.2f || mScaleBegin > mScaleFactor){
                smoothZoom(mScaleFactor, 1.0f);
            }
        }
    }
}
