package com.galtalor.android.mss.sdk;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Video player view of the SDK.
 */
public class VideoFragment extends Fragment implements Animation.AnimationListener, CameraComponentFragment, View.OnClickListener {
    // Animation views
    private SingleTapFrameLayout mRoot;
    private TextView mBufferingText;
    private TextView mStatusText;
    private ProgressBar mProgress;
    private View mShutter;
    private View mPrivacy;
    private View mOffline;
    private View mErrorVideo;
    private View mNoEvent;
    private View mRecInProgressView;
    private ViewGroup mControlsView;
    private AspectRatioFrameLayout mVideoContainer;
    private TextureView mTextureView;

    // Animations
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    // Resources
    @Nullable
    private SimpleDateFormat mDatetime;

    private static final String TAG = "VideoFragment";
    // Current ExoPlayer to attach view to
    private SimpleExoPlayer mCurrentPlayer;

    // Last data
    private long mLastCurrentTime;
    /**
     * The initial all-GONE state has liveTextShowDatetime false, so position updates are ignored
     * until the first state update.
     */
    @NonNull private ViewVideoFragmentState mLastViewState = new ViewVideoFragmentState();

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.galtalor_sdk_fragment_video, container, false);

        // Text & icons
        mRoot = (SingleTapFrameLayout) view.findViewById(R.id.root);
        mShutter = view.findViewById(R.id.shutter);
        mPrivacy = view.findViewById(R.id.privacy);
        mOffline = view.findViewById(R.id.offline);
        mErrorVideo = view.findViewById(R.id.error_video);
        mNoEvent = view.findViewById(R.id.no_event);
        mRecInProgressView = view.findViewById(R.id.rec_in_progress);
        mControlsView = (ViewGroup) view.findViewById(R.id.controls);
        // Player
        mVideoContainer = (AspectRatioFrameLayout) view.findViewById(R.id.video_container);
        mTextureView = (TextureView) view.findViewById(R.id.video_view);
        mBufferingText = (TextView) view.findViewById(R.id.text_buffering);
        mStatusText = (TextView) view.findViewById(R.id.text_status);
        // Progress
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        // Animations
        mFadeInAnimation = new AlphaAnimation(0f, 1f);
        mFadeOutAnimation = new AlphaAnimation(1f, 0f);
        mFadeInAnimation.setDuration(450);
        mFadeOutAnimation.setDuration(450);
        mFadeInAnimation.setAnimationListener(this);
        mFadeOutAnimation.setAnimationListener(this);
        // Fade-in applies alpha 0 before it starts. Fade-out keeps alpha 0 after it ends, so the
        // controls stay hidden until onAnimationEnd sets them GONE.
        mFadeInAnimation.setFillBefore(true);
        mFadeOutAnimation.setFillAfter(true);

        // Bottom buttons
        view.findViewById(R.id.control_prev).setOnClickListener(this);
        view.findViewById(R.id.control_replay).setOnClickListener(this);
        view.findViewById(R.id.control_next).setOnClickListener(this);
        view.findViewById(R.id.btn_need_more).setOnClickListener(this);
        // FAQ availability is checked only when the view is created. Without it the offline view
        // ignores taps and its FAQ hint is hidden.
        if (getCameraHost() != null && getCameraHost().isCameraFAQAvailable()) {
            mOffline.setOnClickListener(this);
        } else view.findViewById(R.id.offline_faq).setVisibility(View.GONE);

        setProgressTint();
        setLayoutConfiguration(getResources().getConfiguration().orientation);

        // Single tap listener
        mRoot.setSingleTapListener(new SingleTapFrameLayout.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                if (getManager() != null) {
                    getManager().onVideoPlayerSingleTap(); // delegate the single tap
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The texture view belongs to the destroyed view hierarchy, so the player is released from
        // it.
        detachOldExoPlayer();
    }

    /* ExoPlayer */

    /**
     * On API levels above 23, the player is resumed here.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the activity can stay visible while paused in multi-window mode, so
        // playback follows onStart/onStop there and onResume/onPause otherwise. Exactly one pair
        // drives the player on any device.
        if (Util.SDK_INT > Build.VERSION_CODES.M && getManager() != null) {
            getManager().resumeExoPlayer();
        }
    }

    /**
     * On API levels up to 23, the player is resumed here.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= Build.VERSION_CODES.M && getManager() != null) {
            getManager().resumeExoPlayer();
        }
    }

    /**
     * On API levels up to 23, the player is paused here.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M && getManager() != null) {
            getManager().pauseExoPlayer();
        }
    }

    /**
     * On API levels above 23, the player is paused here.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M && getManager() != null) {
            getManager().pauseExoPlayer();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutConfiguration(newConfig.orientation);
    }

    /* View events */

    @Override
    public void onClick(final View v) {
        // Every action needs the manager or the host; without one a tap does nothing.
        if (getManager() != null && v.getId() == R.id.control_prev) {
            getManager().requestPreviousEvent();
        } else if (getManager() != null && v.getId() == R.id.control_replay) {
            getManager().requestSameEvent();
        } else if (getManager() != null && v.getId() == R.id.control_next) {
            getManager().requestNextEvent();
        } else if (getCameraHost() != null && v.getId() == R.id.btn_need_more) {
            getCameraHost().presentUpsell();
        } else if (getCameraHost() != null && getCameraHost().isCameraFAQAvailable() && v.getId() == R.id.offline) {
            getCameraHost().presentUnavailableCameraFAQ();
        }
    }

    // Interface

    /**
     * Callback when the camera player state has changed.
     *
     * @param state  The camera player state.
     * @param camera The camera.
     */
    @Override
    public void onPlayerStateUpdate(@NonNull final CameraPlayerState state, @NonNull final GaltalorVideoDevice camera) {
        // Save last view state
        mLastViewState = calculateViewState(camera, state);
        // Live screenshots are stamped with the current time, not the last recorded position.
        if (state.getPlayerMode() == CameraPlayerState.MODE_LIVE) {
            mLastCurrentTime = 0;
        }
        // Apply view change
        apply(mLastViewState);
    }

    /**
     * Callback on the fragment position update.
     *
     * @param currentTimeMs The new player position, in ms.
     */
    @Override
    public void onPlayerPositionUpdate(final long currentTimeMs) {
        // Positions are applied and stored only while the status text shows a date. Otherwise
        // mLastCurrentTime keeps its previous value, or 0 if none was stored since live view.
        if (getManager() != null && getGaltalorCamera() != null && mStatusText.getVisibility() == View.VISIBLE && mLastViewState.liveTextShowDatetime) {
            mLastCurrentTime = currentTimeMs;
            // Update datetime
            mStatusText.setText(getDateTimeFormat(getManager(), getGaltalorCamera()).format(new Date(mLastCurrentTime)));
        }
    }

    /**
     * Tint the progress indicator (wrapped drawable below Lollipop, color filter otherwise).
     */
    @SuppressWarnings("deprecation")
    private void setProgressTint() {
        // Below API 21 the drawable is tinted through a DrawableCompat wrapper; from 21 on a
        // SRC_IN color filter is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(mProgress.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.white_alpha230));
            mProgress.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white_alpha230),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Adapt the layout to current device configuration.
     *
     * @param orientation Current orientation (landscape or portrait).
     */
    private void setLayoutConfiguration(final int orientation) {
        // The listener removes itself on the first layout pass, so each call adjusts the params
        // exactly once, after the container has layout params to change.
        mVideoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing a listener from a dead observer throws IllegalStateException.
                if (mVideoContainer.getViewTreeObserver().isAlive()) {
                    mVideoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Set layout params
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mVideoContainer.setApplyRatioToWidth();
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Set layout params
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mVideoContainer.setApplyRatioToHeight();
                }
                // For an orientation other than landscape or portrait the params are left as they
                // are, but a layout pass is still requested.
                mVideoContainer.requestLayout();
            }
        });
    }

    private SimpleDateFormat getDateTimeFormat(@NonNull final CameraManagerFragment manager, @NonNull final GaltalorVideoDevice camera) {
        // The format is built once with the locale and time zone known at that moment. Later
        // changes of camera time zone or player locale are not picked up.
        if (mDatetime == null) { // Created lazily on first use
            if (DateFormat.is24HourFormat(getContext())) {
                mDatetime = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", manager.getPlayerLocale());
            } else { // 12H format
                mDatetime = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", manager.getPlayerLocale());
            }
            // Update time zone
            mDatetime.setTimeZone(camera.getTimeZone());
        }
        return mDatetime;
    }

    // Methods

    /**
     * Attach a new ExoPlayer to the rendering surface.
     *
     * @param player The new ExoPlayer.
     */
    void attachExoPlayer(@NonNull final SimpleExoPlayer player) {
        GaltalorLog.d(TAG, "attachExoPlayer");
        // Only one player renders into the texture view: the previous one is released from the
        // surface before the new one takes it.
        detachOldExoPlayer();

        player.setVideoTextureView(mTextureView);
        mCurrentPlayer = player;
    }

    /**
     * Detach old ExoPlayer from the rendering surface.
     */
    private void detachOldExoPlayer() {
        GaltalorLog.d(TAG, "detachOldExoPlayer");
        if (mCurrentPlayer != null) {
            // The old player keeps running but no longer draws here or reports video events to
            // this fragment.
            mCurrentPlayer.setVideoListener(null);
            mCurrentPlayer.setVideoSurface(null);
            mCurrentPlayer = null;
        }
    }

    /**
     * Take a screenshot of the current player view and save it in the gallery.<br>
     * Requires the WRITE_EXTERNAL_STORAGE permission.
     *
     * @param displayNotification If should display a notification after saving the screenshot.
     * @param displaySnackbar     If should display a Snackbar when action is executed.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void takeScreenshot(final boolean displayNotification, final boolean displaySnackbar) {
        // Without a view, camera, manager or available texture nothing happens, and no snackbar is
        // shown either.
        if (getView() != null && getGaltalorCamera() != null && mTextureView.isAvailable() && getManager() != null) {
            CameraManagerFragment manager = getManager();

            File output = Utils.getGalleryPictureFile("Screenshot " + getGaltalorCamera().getLabel(), ".png");
            final Bitmap bitmap = mTextureView.getBitmap();
            // Draw date time onto bitmap
            if (mLastCurrentTime == 0) {
                Utils.addDateTimeToBitmap(bitmap, System.currentTimeMillis(), getDateTimeFormat(manager, getGaltalorCamera()));
            } else {
                Utils.addDateTimeToBitmap(bitmap, mLastCurrentTime, getDateTimeFormat(manager, getGaltalorCamera()));
            }
            GaltalorLog.d(TAG, "Screenshot " + (output != null ? output.getAbsolutePath() : "NULL") + " " + bitmap);

            boolean success = false;
            // A missing output file or bitmap leaves success false, which shows the error
            // snackbar.
            if (output != null && bitmap != null) {
                success = Utils.saveBitmapToMediaLibrary(getContext(), bitmap, output, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        // The bitmap is recycled only once the media scan completes, so it is
                        // still usable for the notification here.
                        if (displayNotification) {
                            Utils.showPictureNotification(getContext(), getGaltalorCamera().getLabel(), bitmap, uri);
                        }
                        // Recycle bitmap
                        bitmap.recycle();
                    }
                });
            }
            // Display result snackbar
            if (displaySnackbar) {
                // This reflects the save call's return value and is shown before the media scan
                // finishes.
                if (success) {
                    Snackbar snackbar = Snackbar.make(getView(), R.string.BV_002_toast_photo_saved, Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green));
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(getView(), R.string.default_error_message, Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Calculate the new view state.
     *
     * @param state  The player state data.
     * @param camera The current galtalor camera.
     * @return The new view state.
     */
    private ViewVideoFragmentState calculateViewState(@NonNull final GaltalorVideoDevice camera, @NonNull final CameraPlayerState state) {
        // Every field starts as GONE, so each branch only lists what to show. A mode other than 1,
        // 2 or 3 hides all overlays.
        ViewVideoFragmentState viewState = new ViewVideoFragmentState();

        boolean isPrivacy = camera.getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.PRIVACY;

        // Mode 2 always sets this, so the controls view is never shown in mode 2; only mode 3 can
        // reach the end-of-video controls.
        final boolean isEventActive = state.getPlayerMode() == CameraPlayerState.MODE_CVR;

        switch (state.getPlayerMode()) {
            case CameraPlayerState.MODE_LIVE: // Live
                // Privacy wins over the connecting, playing and offline checks in live mode.
                if (isPrivacy) { // Has privacy: Shutdown
                    viewState.privacyView = View.VISIBLE;
                } else if (state.isConnecting()) { // Connecting to feed: Show shutter, progress
                    viewState.shutterView = View.VISIBLE;
                    viewState.progressView = View.VISIBLE;
                } else if (state.isPlayingVideo()) { // Playing video
                    viewState.statusTextView = View.VISIBLE;
                    viewState.liveTextShowDatetime = false;
                    if (state.isBuffering()) { // Feed is buffering
                        viewState.progressView = View.VISIBLE;
                    }
                } else { // Show offline message
                    viewState.offlineView = View.VISIBLE;
                }
                break;

            case CameraPlayerState.MODE_CVR: // Playback
            case CameraPlayerState.MODE_EVENT:
                // The end-of-video controls replace every other overlay: the resulting state has
                // only showControlsView visible.
                if (state.isEventControlsShown() && !isEventActive) { // Show end of video view
                    viewState.showControlsView = View.VISIBLE;
                } else {
                    if (state.isConnecting()) { // Connecting to feed: Show shutter, progress
                        viewState.shutterView = View.VISIBLE;
                        viewState.progressView = View.VISIBLE;
                    } else if (state.isPlayingVideo()) { // Playing video
                        viewState.statusTextView = View.VISIBLE;
                        viewState.liveTextShowDatetime = true;
                        if (state.isBuffering()) { // Feed is buffering
                            viewState.progressView = View.VISIBLE;
                        }
                    } else { // Show error messages
                        // The shutter stays visible behind whichever error view the fail reason
                        // selects.
                        viewState.shutterView = View.VISIBLE;

                        switch (state.getPlayerFailReason()) {
                            case CameraPlayerState.FAIL_REC_INPROGRESS: // Recording in progress
                                viewState.recInProgressView = View.VISIBLE;
                                break;
                            case CameraPlayerState.FAIL_NO_EVENT: // No video found
                            case CameraPlayerState.FAIL_NO_SEQUENCE:
                                viewState.noEventView = View.VISIBLE;
                                break;
                            case CameraPlayerState.FAIL_SHUTTER_CLOSED: // Privacy
                                viewState.privacyView = View.VISIBLE;
                                break;
                            default:
                                viewState.errorVideoView = View.VISIBLE;
                                break;
                        }
                    }
                }
                break;
        }
        return viewState;
    }

    /**
     * Apply new view state to the views.
     *
     * @param state The new state.
     */
    private void apply(ViewVideoFragmentState state) {
        // Buffering is signalled by the progress bar, so this text is hidden for every state.
        mBufferingText.setVisibility(View.GONE);
        mStatusText.setVisibility(state.statusTextView);
        // The live label is set only in live mode. In playback the same view is filled with a date
        // by onPlayerPositionUpdate.
        if (state.statusTextView == View.VISIBLE && !state.liveTextShowDatetime) {
            mStatusText.setText(R.string.BV_001_ttl_live);
        }
        mOffline.setVisibility(state.offlineView);
        mProgress.setVisibility(state.progressView);
        mPrivacy.setVisibility(state.privacyView);
        mShutter.setVisibility(state.shutterView);
        mNoEvent.setVisibility(state.noEventView);
        mErrorVideo.setVisibility(state.errorVideoView);
        mRecInProgressView.setVisibility(state.recInProgressView);

        // Controls animation
        if (mControlsView.getVisibility() == View.GONE && state.showControlsView == View.VISIBLE) {
            mControlsView.startAnimation(mFadeInAnimation);
        } else if (mControlsView.getVisibility() == View.VISIBLE && state.showControlsView == View.GONE) {
            mControlsView.startAnimation(mFadeOutAnimation);
        }
    }

    /**
     * Data class with view visibility value.
     */
    private static class ViewVideoFragmentState {
        private int privacyView = View.GONE;
        private int offlineView = View.GONE;
        private int progressView = View.GONE;
        private int shutterView = View.GONE;
        private int noEventView = View.GONE;
        private int errorVideoView = View.GONE;
        private int showControlsView = View.GONE;
        private int statusTextView = View.GONE;
        private int recInProgressView = View.GONE;
        private boolean liveTextShowDatetime = false;
    }

    /**
     * Called when the fade in animation for the controls starts.
     * Will first make the controls visible.
     *
     * @param animation The Animation that started.
     */
    @Override
    public void onAnimationStart(final Animation animation) {
        // The controls become visible as the fade-in starts, so the whole fade is seen.
        if (animation.equals(mFadeInAnimation)) {
            mControlsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // Ignore
    }

    /**
     * Called when the fade out animation for the controls ends.
     * Will make the controls GONE.
     *
     * @param animation The Animation that finished.
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        if (animation.equals(mFadeOutAnimation)) {
            mControlsView.setVisibility(View.GONE);
        }
    }

    // Helpers

    @Nullable
    private GaltalorCameraPlayerHost getCameraHost() {
        // Null before attach and after detach. An activity that does not implement
        // GaltalorCameraPlayerHost makes this cast throw ClassCastException.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    @Nullable
    private CameraManagerFragment getManager() {
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    @Nullable
    private GaltalorVideoDevice getGaltalorCamera() {
        return getCameraHost() != null ? getCameraHost().getCamera() : null;
    }
}
