/*
 * Bottom sheet where holding a button records a short audio clip and sends it to the host's
 * camera. A touch down prepares the recorder and plays a 450 ms start animation (blue to orange,
 * slight shrink). If the finger is still down when that animation ends, the recorder starts and a
 * 5 s animation fills the progress circle. Release, cancel or the end of the 5 s animation all
 * lead to stopRecording, which reverses the start animation and stops the recorder 750 ms later
 * through a handler that exists only between onStart and onStop. The flag mRecordingRequested ties
 * these steps together and also blocks dragging the sheet.
 */
package com.galtalor.android.mss.sdk;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;

/**
 * Bottom sheet fragment handling PTT logic.
 */
public class PushToTalkFragment extends BottomSheetDialogFragment implements View.OnTouchListener, Animator.AnimatorListener {

    /**
     * Largest shrink of the button: at progress 1 the scale is 1 - 0.1 * 1 = 0.9, so 90% of its
     * size.
     */
    private static final float ANIMATION_SCALE_MAX = 0.1f;

    /**
     * Length of the start animation, and so the delay between the touch down and the actual start
     * of the recorder.
     */
    private static final long ANIMATION_START_DELAY = 450;
    /**
     * Length of the progress animation; its end calls stopRecording, so a single hold records at
     * most about 5 s.
     */
    private static final long RECORDING_MAX_DURATION = 5000;
    /**
     * The recorder keeps capturing for this long after the user lets go, before stop is called.
     */
    private static final long STOP_DELAY = 750;

    private static final String TAG_HEIGHT = "height";


    /***********************
     * Values & included views.
     ***********************/

    private ViewGroup /**/ mRoot;
    private TextView /*  */ mText;
    private ViewGroup /**/ mContainerPpt;
    private CircleProgressView mProgressView;

    /**
     * Interpolates the button tint between mColorBlue (progress 0) and mColorOrange (progress 1).
     */
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private ValueAnimator mStartAnimator;
    private ValueAnimator mRecordingAnimator;

    @ColorInt
    private int mColorBlue;
    @ColorInt
    private int mColorOrange;

    /**
     * Non-null only between onStart and onStop; stopRecording and the delayed stop both do nothing
     * while it is null.
     */
    @Nullable
    private Handler mHandler;

    /**
     * Set only after the recorder prepared successfully and cleared at the start of stopRecording.
     * It decides whether the end of the start animation starts the recorder, prevents a second
     * prepare, and keeps the sheet from being dragged.
     */
    private boolean mRecordingRequested;


    /***********************
     * Constructor & Factory.
     ***********************/

    static PushToTalkFragment newInstance(int height) {
        // The height is kept in the arguments so onCreateView can read it back; a missing value
        // falls back to WRAP_CONTENT there.
        Bundle b = new Bundle();
        b.putInt(TAG_HEIGHT, height);
        PushToTalkFragment f = new PushToTalkFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate view.
        View v = inflater.inflate(R.layout.galtalor_sdk_fragment_pushtotalk, container, false);
        // Height from arguments, applied to the root once it has been laid out.
        final int height = getArguments() != null ? getArguments().getInt(TAG_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT) : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Get views.
        mRoot = (ViewGroup) v.findViewById(R.id.root);
        mText = (TextView) v.findViewById(R.id.text);
        mContainerPpt = (ViewGroup) v.findViewById(R.id.container_ppt);
        mProgressView = (CircleProgressView) v.findViewById(R.id.progress_circle);
        // Close button dismisses the bottom sheet.
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The flag makes this run on the first layout only: changing the height calls
        // requestLayout, which fires the listener again. The behavior is set up here because the
        // root's parent, which holds the bottom sheet behavior, is in place by then.
        mRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private boolean done = false;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On the first layout only: set up the bottom sheet behavior and apply the requested height.
                if (!done) {
                    setupBehavior();
                    v.getLayoutParams().height = height;
                    v.requestLayout();
                    done = true;
                }
            }
        });
        // Setup animators.
        mColorBlue = ContextCompat.getColor(getContext(), R.color.blue);
        mColorOrange = ContextCompat.getColor(getContext(), R.color.orange);
        mContainerPpt.setOnTouchListener(this);
        // Drives tint and scale from 0 to 1; because the fragment listens to it, its end is what
        // starts the recorder.
        mStartAnimator = ValueAnimator.ofFloat(0f, 1f);
        mStartAnimator.setDuration(ANIMATION_START_DELAY);
        mStartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (Float) animation.getAnimatedValue();
                setButtonTint(progress);
                setButtonSize(progress);
            }
        });
        mStartAnimator.addListener(this);
        // Fills the progress circle over the maximum duration; its end stops the recording.
        mRecordingAnimator = ValueAnimator.ofFloat(0f, 1f);
        mRecordingAnimator.setDuration(RECORDING_MAX_DURATION);
        mRecordingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                mProgressView.setProgress(progress);
            }
        });
        mRecordingAnimator.addListener(this);
        // Force initial configuration.
        setLayoutConfiguration(getResources().getConfiguration().orientation);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // The dim flag stays set but with a zero amount, so the content behind the sheet is
            // not darkened.
            windowParams.dimAmount = 0f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
        // The handler is bound to the looper of the thread running onStart, so the delayed stop
        // runs on that thread.
        mHandler = new Handler();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A delayed stop that fires after this point finds the handler null and skips the
        // recorder.
        mHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset button state.
        setButtonTint(0f);
        setButtonSize(0f);
        mProgressView.setProgress(0f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutConfiguration(newConfig.orientation);
    }

    /**
     * Configure view for given orientation.
     *
     * @param orientation One of {@link Configuration#ORIENTATION_PORTRAIT} or {@link Configuration#ORIENTATION_LANDSCAPE}.
     */
    private void setLayoutConfiguration(int orientation) {
        // Do not handle landscape orientation.
        int visibility = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? View.GONE : View.VISIBLE;
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }


    /***********************
     * Touch and config handling.
     ***********************/

    /**
     * Setup interactions: BottomSheet don't allow dragging while recording an audio sample.
     */
    private void setupBehavior() {
        // BottomSheetBehavior.from throws if the view does not carry that behavior, so it is only
        // called once the root has a View parent.
        if (mRoot.getParent() instanceof View) {
            View parent = (View) mRoot.getParent();
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Manage only when user wants to drag.
                    if (isNotDraggable() && newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // Do nothing.
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        if (v == mContainerPpt) {
            switch (event.getAction()) {
                // DOWN must return true so this view keeps receiving the later events of the
                // gesture, including UP and CANCEL.
                case MotionEvent.ACTION_DOWN:
                    // ACTION DOWN: start recording.
                    beginRecording();
                    ret = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION UP/CANCEL: stop recording.
                    stopRecording();
                    ret = true;
                    break;
            }
        }
        return ret;
    }


    /***********************
     * AnimatorListener
     ***********************/

    @Override
    public void onAnimationStart(Animator animation) {
        // Do nothing.
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animation end, check which one.
        if (getManager() != null && mRecordingRequested && animation == mStartAnimator) {
            // Start animation ended, now recording.
            try {
                getManager().getPushToTalkRecorder().start(getContext());
                // Start progress animation.
                mRecordingAnimator.start();
                // Update text.
                mText.setText(R.string.BV_002_pushToTalk_speakNow);
            } catch (IOException | IllegalStateException e) {
                // Display error.
                displayError();
            }
        } else if (animation == mRecordingAnimator) {
            mProgressView.setProgress(0f);
            stopRecording();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Do nothing.
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Do nothing.
    }


    /***********************
     * Utils
     ***********************/

    /**
     * User started touching screen, start recording the audio sample.
     */
    private void beginRecording() {
        // Allow only if recording was not already requested.
        if (getManager() != null && !mRecordingRequested) {
            try {
                getManager().getPushToTalkRecorder().prepare(getContext());
                mRecordingRequested = true;
                mStartAnimator.start();
            } catch (IOException | IllegalStateException e) {
                // Display error.
                displayError();
            }
        }
    }

    /**
     * User stopped touching screen or the recording time elapsed: stop recording.
     */
    private void stopRecording() {
        if (mRecordingRequested && getGaltalorCamera() != null && getManager() != null && mHandler != null) {
            // Cleared before anything else so re-entry through the recording animator's end
            // callback is a no-op.
            mRecordingRequested = false;
            // Plays tint and scale back from their current point to blue and full size.
            mStartAnimator.reverse();
            mRecordingAnimator.end();
            // Update text.
            mText.setText(R.string.BV_002_pushToTalk_desc);
            // Stop the recorder after a short delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getGaltalorCamera() != null && getManager() != null && mHandler != null) {
                        getManager().getPushToTalkRecorder().stop(getContext(), getGaltalorCamera());
                    }
                }
            }, STOP_DELAY);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isNotDraggable() {
        // Also true while the reverse animation plays after release, because isRunning covers it.
        return mRecordingRequested || mStartAnimator.isRunning();
    }

    private void setButtonTint(float progress) {
        // Example: progress 0.5 gives the colour halfway between blue and orange, channel by
        // channel.
        int color = (int) mArgbEvaluator.evaluate(progress, mColorBlue, mColorOrange);
        final Drawable newDrawable = DrawableCompat.wrap(mProgressView.getBackground());
        DrawableCompat.setTint(newDrawable, color);
    }

    private void setButtonSize(float progress) {
        // Example: progress 0.5 gives 1 - 0.1 * 0.5 = 0.95 on both axes.
        mProgressView.setScaleX(1f - (ANIMATION_SCALE_MAX * progress));
        mProgressView.setScaleY(1f - (ANIMATION_SCALE_MAX * progress));
    }


    /***********************
     * Error display
     ***********************/

    private void displayError() {
        if (getActivity() != null) {
            // Anchored to the activity's content view, not to the sheet's own view.
            final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.default_error_message, Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
            snackbar.show();
        }
    }


    /***********************
     * Host accesses
     ***********************/

    @Nullable
    private GaltalorCameraPlayerHost getCameraHost() {
        // The host activity must implement GaltalorCameraPlayerHost, or this cast throws. The result
        // is null when the fragment is detached.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    @Nullable
    private GaltalorVideoDevice getGaltalorCamera() {
        // The host is looked up again on each call, so the result follows attach and detach.
        return (getCameraHost() != null) ? getCameraHost().getCamera() : null;
    }

    @Nullable
    private CameraManagerFragment getManager() {
        return (getCameraHost() != null) ? getCameraHost().getManager() : null;
    }
}
