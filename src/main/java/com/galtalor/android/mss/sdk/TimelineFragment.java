/*
 * Hosts the timeline strip under a camera player. Positions picked on the timeline become live or
 * playback requests to the host's manager, and the player's position and state come back to update
 * the timeline and the back-to-live button. The host activity supplies the manager, camera and
 * event manager, and each lookup returns null once the fragment is detached. A zoom seek bar
 * replaces the back-to-live and zoom buttons while it is shown. Touches on the overlay drive the
 * seek bar, and a polling task hides the bar after two seconds without a change. In landscape the
 * view is hidden and slideUp/slideDown animate it in and out; timeline events are collected only
 * between onResume and onPause.
 */
package com.galtalor.android.mss.sdk;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class TimelineFragment extends Fragment
        implements TimelineView.TimelineListener, CameraComponentFragment, Animation.AnimationListener {

    /**
     * Temps à partir duquel on considère que la position demandée est aussi le LIVE.
     */
    private static final long MARGIN_TIME_BACK_TO_LIVE = 10000;

    /**
     * Milliseconds without a zoom change before the auto-dismiss task hides the zoom bar.
     */
    private static final long ZOOM_AUTO_DISMISS_DELAY = 2000;

    private TimelineView mTimeline;
    private FrameLayout mContainerBacktoLive;
    private FrameLayout mContaineSeekbar;
    private FrameLayout mContainerZoom;
    /**
     * True from the start to the end of an enter or exit animation; while it is set, slideUp and
     * slideDown ignore calls, so two animations never overlap.
     */
    private boolean mAnimating = false;

    /**
     * Wall-clock time of the last show or zoom change; the auto-dismiss task measures idle time
     * from it.
     */
    private long mLastZoomChange;

    private SeekBar mSeekbar;

    private Animation mAnimationEnter;
    private Animation mAnimationExit;

    /**
     * Created in onCreateView and nulled in onDestroyView; the auto-dismiss task checks it, so it
     * stops rescheduling once the view is gone.
     */
    @Nullable
    private Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.galtalor_sdk_fragment_timeline, container, false);
        mTimeline = (TimelineView) v.findViewById(R.id.timeline);
        mContaineSeekbar = (FrameLayout) v.findViewById(R.id.container_seekbar);
        mContainerBacktoLive = (FrameLayout) v.findViewById(R.id.container_backtolive);
        mContainerZoom = (FrameLayout) v.findViewById(R.id.container_zoom);

        ViewGroup containerOverTimeline = (ViewGroup) v.findViewById(R.id.container_over_timeline);
        mSeekbar = (SeekBar) v.findViewById(R.id.seekbar);

        mContainerBacktoLive.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getManager() != null) {
                    getManager().requestLive();
                }
            }
        });

        mContainerZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoomBar();
            }
        });
        mSeekbar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for drags on the bar and for setProgress calls from the overlay touch
                // listener, so both paths update the zoom and reset the idle timer.
                changeZoom();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideZoomBar();
            }
        });
        // While the zoom bar is visible, this listener consumes every touch and maps the
        // horizontal position to progress 0..100. Otherwise it returns false and the touch passes
        // through.
        containerOverTimeline.setOnTouchListener(new View.OnTouchListener() {

            private boolean isMovingForZooming;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (isZoomBarVisible()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A drag is tracked only after a DOWN arrives while the bar is visible.
                        isMovingForZooming = true;
                    } else if (isMovingForZooming && event.getAction() == MotionEvent.ACTION_MOVE) {
                        mSeekbar.setProgress((int) (getProgress(event.getX()) * 100));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isMovingForZooming = false;
                        hideZoomBar();
                    }
                    handled = true;
                }
                return handled;
            }

            private float getProgress(float x) {
                if (x <= mContaineSeekbar.getLeft()) {
                    return 0;
                }
                // The offset from the container's left edge is divided by its width and capped at
                // 1: with left 100 and width 400, x 300 gives 0.5, which becomes progress 50.
                return Math.min((x - mContaineSeekbar.getLeft()) / mContaineSeekbar.getWidth(), 1);
            }
        });

        mTimeline.setTimelineListener(this);
        mHandler = new Handler();

        // The layout follows the current orientation from the start, not only after a
        // configuration change.
        setLayoutConfiguration(v, getResources().getConfiguration().orientation);
        setupAnimations();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collection stops here and restarts in onResume, so events are collected only while the
        // fragment is resumed.
        if (getEventManager() != null) {
            getEventManager().stopCollectingEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startCollectingEvents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutConfiguration(getView(), newConfig.orientation);
    }

    @Override public void onDestroyView() {
        // The listener is cleared and the handler dropped, so the timeline and any pending dismiss
        // task no longer call back into this fragment.
        mTimeline.setTimelineListener(null);
        mHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onNewUserPosition(long position) {
        // Requests are sent only when both camera and manager are available. A position within the
        // last 10 s counts as live: with now at 1,000,000, 995,000 requests live and 980,000
        // requests playback at that time.
        if (getGaltalorCamera() != null && getManager() != null) {
            // S'il s'agit de la position courrante
            if (position >= System.currentTimeMillis() - MARGIN_TIME_BACK_TO_LIVE) {
                getManager().requestLive();
            } else {
                getManager().requestPlayback(getGaltalorCamera(), position);
            }
        }
    }

    @Override
    public void onPlayerStateUpdate(@NonNull CameraPlayerState state, @NonNull GaltalorVideoDevice camera) {
        // mode 1 : live
        boolean isLive = (state.getPlayerMode() == CameraPlayerState.MODE_LIVE);
        boolean isPlaying = state.isPlayingVideo();
        boolean isConnecting = state.isConnecting();
        // This is the same as !isLive || (!isPlaying && !isConnecting): the button is disabled
        // only while live video is playing or connecting.
        boolean backToLiveEnabled = (isLive && !isPlaying && !isConnecting) || !isLive;
        mContainerBacktoLive.setEnabled(backToLiveEnabled);
    }

    @Override
    public void onPlayerPositionUpdate(long currentTimeMs) {
        mTimeline.setCurrentPosition(currentTimeMs);
    }

    private void setupAnimations() {
        mAnimationEnter = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom);
        mAnimationEnter.setAnimationListener(this);

        mAnimationExit = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom);
        mAnimationExit.setAnimationListener(this);
    }

    void slideUp() {
        // Sliding applies only in landscape, where setLayoutConfiguration hides the view; in
        // portrait the view always stays visible.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getView() != null && !mAnimating) {
            getView().startAnimation(mAnimationEnter);
        }
    }

    void slideDown() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getView() != null && !mAnimating) {
            getView().startAnimation(mAnimationExit);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == mAnimationEnter && getView() != null) {
            // The view becomes visible when the enter animation starts, so the slide can be seen;
            // the exit animation sets it to GONE only when it ends.
            getView().setVisibility(View.VISIBLE);
        }
        mAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mAnimationExit && getView() != null) {
            getView().setVisibility(View.GONE);
        }
        mAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    void startCollectingEvents() {
        if (getEventManager() != null) {
            // A new Handler is created on each call. Every batch of new data redraws the timeline
            // and asks the manager to refresh its library.
            getEventManager().startCollectingEvents(new Handler(), new GaltalorTimelineGenericEvent.GaltalorTimelineDataCallback() {
                @Override
                public void onNewData() {
                    mTimeline.invalidate();
                    if (getManager() != null) {
                        getManager().invalidateLibrary();
                    }
                }
            });
        }
    }

    private void setLayoutConfiguration(View view, int orientation) {
        // Landscape hides the whole fragment view and portrait shows it; getView() can be null
        // here, which is why the view is checked.
        int visibility = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? View.GONE : View.VISIBLE;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void showZoomBar() {
        mContaineSeekbar.setVisibility(View.VISIBLE);
        mContainerBacktoLive.setVisibility(View.INVISIBLE);
        mContainerZoom.setVisibility(View.INVISIBLE);

        // The start time is reset so the bar gets the full delay, and the polling loop starts at
        // once.
        mLastZoomChange = System.currentTimeMillis();
        if (mHandler != null) {
            mHandler.post(mZoomAutoDismissTask);
        }
    }

    /**
     * Autodismiss SeekBar
     * Hide automatiquement la SeekBar lorsqu'aucune interaction n'a été détectée dans les
     * ZOOM_AUTO_DISMISS_DELAY dernières ms
     */
    private Runnable mZoomAutoDismissTask = new Runnable() {
        // Polls every 250 ms while the bar is visible and stops once it is hidden by any path.
        // With the last change at t, the bar hides at the first poll at or after t+2000, up to
        // about 250 ms later.
        @Override
        public void run() {
            if (isZoomBarVisible()) {
                if ((System.currentTimeMillis() - mLastZoomChange) >= ZOOM_AUTO_DISMISS_DELAY) {
                    hideZoomBar();
                }
                if (mHandler != null) {
                    mHandler.postDelayed(mZoomAutoDismissTask, 250);
                }
            }
        }
    };

    private void changeZoom() {
        // Progress 0..100 becomes a zoom factor from 0 to 1; a progress of 50 gives 0.5.
        mTimeline.setZoom(mSeekbar.getProgress() / 100f);
        mLastZoomChange = System.currentTimeMillis();
    }

    private void hideZoomBar() {
        // INVISIBLE rather than GONE keeps each container's space, so switching between the bar
        // and the buttons does not move the layout.
        mContaineSeekbar.setVisibility(View.INVISIBLE);
        mContainerBacktoLive.setVisibility(View.VISIBLE);
        mContainerZoom.setVisibility(View.VISIBLE);
    }

    private boolean isZoomBarVisible() {
        return mContaineSeekbar.getVisibility() == View.VISIBLE;
    }

    private @Nullable GaltalorCameraPlayerHost getCameraHost() {
        // The host activity must implement GaltalorCameraPlayerHost, or this cast throws. The result
        // is null when the fragment is detached.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    private @Nullable CameraManagerFragment getManager() {
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    private @Nullable GaltalorVideoDevice getGaltalorCamera() {
        return getCameraHost() != null ? getCameraHost().getCamera() : null;
    }

    private @Nullable GaltalorTimelineEventManager getEventManager() {
        // The event manager is looked up per camera and is null unless the host, the manager and
        // the camera are all present.
        return getManager() != null && getGaltalorCamera() != null ? getManager().getEventManager(getGaltalorCamera()) : null;
    }
}
