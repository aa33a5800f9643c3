/*
 * Coordinates camera video playback for a host activity. It owns one `ExoPlayerInstance` wrapper
 * and one `CameraPlayerState`, and drives the toolbar, timeline and video fragments that it finds
 * by id in the activity. Requests for live, CVR sequence, event or a global seek by time update
 * the state's mode, then call `play()`, which starts the matching stream and builds a fresh player
 * from its URL. Player and state callbacks feed back into it: errors retry up to a play count, the
 * end of a stream chains to the next sequence or to live, and state changes refresh every
 * component. A 500 ms handler loop pushes the current time to the components, a 90 s task
 * re-requests the live stream, and permission-gated actions are resumed at `onResume` after the
 * permission result.
 */
package com.galtalor.android.mss.sdk;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This fragment is reserved for internal use. Add this fragment into your activity to manage playing Galtalor cameras.
 * <ul>
 * <li> The calling activity must implement {@link GaltalorCameraPlayerHost}.</li>
 * <li> Add fragment to your activity: <code>CameraManagerFragment.initPlayer(this)</code></li>
 * <li> The transaction is performed with the <b>tag</b> {@link #FRAGMENT_TAG} and this fragment does not create any
 * view.</li>
 * <li> Call {@link #initPlayer(AppCompatActivity)} as much as you need. If a manager already exists, it will not be
 * re-created.</li>
 * <li> Use {@link #setPlayerEvent(GaltalorVideoDevice, String)} to play an event once it is retrieved.</li>
 * </ul>
 */
public class CameraManagerFragment extends Fragment
        implements ExoPlayer.EventListener,
        SimpleExoPlayer.VideoListener,
        CameraPlayerState.StateChangeListener,
        HlsMediaSource.StartOffsetReceivedListener,
        FragmentManager.OnBackStackChangedListener {


    /**
     * Bundle key under which `onSaveInstanceState` stores the player state and `onCreate` reads it
     * back.
     */
    private final static String K_STATE = "state";

    /**
     * Fragment tag
     */
    public final static String FRAGMENT_TAG = "galtalor_camera_manager";

    private static final String TAG = "camera.manager";
    /**
     * Re-request period of the live stream while in live mode: 90000 ms, or 90 s.
     */
    private static final int EXTEND_LIVE_STREAM_DELAY_MS = 90000;
    private static final int ANNOUNCE_POSITION_DELAY_MS = 500;
    /**
     * Pending-action codes stored in `mPermissionAction` and dispatched once the permission result
     * comes back.
     */
    private static final int ACTION_SCREENSHOT = 1;
    private static final int ACTION_DOWNLOAD_VIDEO = 2;
    private static final int ACTION_PUSH_TO_TALK = 3;
    /**
     * Request code passed to `requestPermissions`; a result carrying any other code is ignored.
     */
    private static final int REQUEST_GRANT_PERMISSIONS = 15897;

    private static final String[] WRITE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Push-to-talk asks for storage and microphone together in one request, so a single result
     * covers both.
     */
    private static final String[] RECORD_AUDIO_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.RECORD_AUDIO};

    // current transit state
    private @NonNull CameraPlayerState mCurrentState = new CameraPlayerState();

    // activity - fragment components
    @Nullable
    private Handler mHandler;
    private ExoPlayerInstance mExoPlayerInstance;
    private ToolbarFragment mToolbarFragment;
    private VideoFragment mVideoFragment;
    private TimelineFragment mTimelineFragment;
    private @Nullable PushToTalkFragment mPushToTalkFragment;
    private @Nullable ViewGroup mToolbarTimeline;
    private int mToolbarTimelineHeight = 0; // cache (beware of orientation)
    private @Nullable Runnable mCheckPermissionsResultRunnable;
    private int mPermissionAction;
    private @StringRes int mPermissionMessageFailureRes;
    private @Nullable LibraryFragment mLibraryFragment;
    /**
     * Single recorder created with the fragment and handed out by `getPushToTalkRecorder`.
     */
    private PushToTalkRecorder mPushToTalkRecorder = new PushToTalkRecorder();

    /**
     * Adds the manager to the activity, or reuses the one already registered under `FRAGMENT_TAG`.
     * Because `onCreate` sets retain-instance, an existing manager survives activity recreation
     * without running `onCreate` again. Its component references then point at the old activity's
     * fragments, so `attachComponents` is called here to rebind them to the current activity.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static CameraManagerFragment initPlayer(@NonNull final AppCompatActivity activity) {
        // Checked up front because `getCameraHost` casts the activity to this interface without
        // checking.
        if (!(activity instanceof GaltalorCameraPlayerHost)) {
            throw new RuntimeException("Calling Activity must implement GaltalorCameraPlayerHost.");
        }

        final FragmentManager fm = activity.getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);

        CameraManagerFragment manager;
        if (fragment != null && fragment instanceof CameraManagerFragment) {
            manager = (CameraManagerFragment) fragment;
            ((CameraManagerFragment) fragment).attachComponents();
        } else {
            // A new manager gets an empty argument bundle and is added with no view; `onCreate`
            // then does the wiring.
            Bundle args = new Bundle();
            manager = new CameraManagerFragment();
            manager.setArguments(args);
            fm.beginTransaction()
                    .add(manager, FRAGMENT_TAG)
                    .commit();
        }

        return manager;
    }


    /**
     * Refresh event
     */
    static class InvalidateCameraPlayerView {
    }

    /**
     * Bus event on the main thread: first starts or stops live playback to match the shutter, then
     * pushes the state to every component.
     */
    @SuppressWarnings("WeakerAccess")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InvalidateCameraPlayerView event) {
        onCameraPrivacyChanged();
        refreshComponents();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the player, state and handler loop carry over across configuration changes.
        setRetainInstance(true);

        mHandler = new Handler();
        mExoPlayerInstance = new ExoPlayerInstance();

        if (savedInstanceState != null) {
            @Nullable final Parcelable savedState = savedInstanceState.getParcelable(K_STATE);
            // The saved state is used only when one was saved; otherwise the default state built
            // at the field stays.
            mCurrentState = (savedState == null) ? new CameraPlayerState() : (CameraPlayerState) savedState;
        }

        mCurrentState.setOnChangeListener(this);
        // Starts the 500 ms position loop right away; it keeps reposting itself until `mHandler`
        // is nulled in `onDestroy`.
        mHandler.post(mCurrentPositionUpdater);
        EventBus.getDefault().register(this);
        // Registering here lets `onBackStackChanged` pause the player while the download popup is
        // shown.
        getFragmentManager().addOnBackStackChangedListener(this);

        // Components must be attached before `resumeExoPlayer`, because `play()` and
        // `attachExoPlayer` use the video fragment.
        attachComponents();
        resumeExoPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in roughly the reverse order of `onCreate`: stops the live stream, removes
        // the back-stack listener and bus registration, stops the position loop and releases the
        // player.
        if (getGaltalorCamera() != null) {
            getGaltalorCamera().stopLiveStream();
        }
        getFragmentManager().removeOnBackStackChangedListener(this);
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(mCurrentPositionUpdater);
        }
        releaseExoPlayer();
        mCurrentState.setOnChangeListener(null);
        // Once the handler is null, the position loop and the live-extension task both stop
        // reposting themselves.
        mHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the permission handling that `onRequestPermissionsResult` stored, at most once,
        // then clears it.
        if(mCheckPermissionsResultRunnable != null) {
            mCheckPermissionsResultRunnable.run();
            mCheckPermissionsResultRunnable = null;
        }
    }

    @Override
    public void onBackStackChanged() {
        // Pauses while `DownloadFragment.isShown` reports the download popup present, and resumes
        // on any other back-stack change.
        if(DownloadFragment.isShown(getFragmentManager())) {
            GaltalorLog.d(TAG, "Download shown, pause exo player.");
            mExoPlayerInstance.play(false);
        } else {
            GaltalorLog.d(TAG, "Download not shown, resume exo player.");
            mExoPlayerInstance.play(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(K_STATE, mCurrentState);
    }

    /**
     * Does not act at once. It stores a runnable that `onResume` runs, and that runnable either
     * replays the stored pending action or shows the failure dialog.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        mCheckPermissionsResultRunnable = new Runnable() {
            @Override
            public void run() {
                if(requestCode == REQUEST_GRANT_PERMISSIONS) {
                    boolean permissionsGranted = true;
                    // A single denied entry counts as refusal. An empty results array leaves the
                    // flag true, but each replayed action checks its permissions again before
                    // acting.
                    for(int grantResult : grantResults) {
                        if(grantResult != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                        }
                    }

                    if(permissionsGranted) {
                        // Replays the action that called `askWritePermissions`; any other value
                        // does nothing.
                        switch (mPermissionAction) {
                            case ACTION_SCREENSHOT:
                                takeScreenshot();
                                break;
                            case ACTION_DOWNLOAD_VIDEO:
                                downloadAction();
                                break;
                            case ACTION_PUSH_TO_TALK:
                                togglePushToTalk();
                                break;
                        }
                    } else {
                        // Uses the failure message saved by `askWritePermissions` for the same
                        // action.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.AndroidPermission_storageLimited_title2);
                        builder.setMessage(mPermissionMessageFailureRes);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        builder.show();
                    }
                }
            }
        };
    }
    /**
     * Saves the action code and failure message that the result handler reads. It then shows an
     * explanation dialog and sends the system permission request only when that dialog is
     * dismissed, whether by OK or otherwise.
     */
    private void askWritePermissions(int action,
                                        final String[] permissions,
                                        @StringRes int message,
                                        @StringRes int message_failure) {

        mPermissionAction = action;
        mPermissionMessageFailureRes = message_failure;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.AndroidPermission_storageNeeded_title2);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestPermissions(permissions,
                        REQUEST_GRANT_PERMISSIONS);
            }
        });
        builder.show();
    }

    private void attachComponents() {
        // Looks the three sibling fragments up by id in the current activity. The host layout must
        // contain all three, or a `RuntimeException` is thrown just below.
        mToolbarFragment = (ToolbarFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.camera_toolbar);
        mTimelineFragment = (TimelineFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.camera_timeline);
        mVideoFragment = (VideoFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.camera_video);

        attachViews();

        if (mToolbarFragment == null || mTimelineFragment == null || mVideoFragment == null) {
            throw new RuntimeException("One of following fragment not found: toolbar, timeline, video or library.");
        }

        // Each attach restarts event collection on the timeline, then rebinds any existing player
        // to the video fragment and refreshes the components.
        mTimelineFragment.startCollectingEvents();

        attachExoPlayer();
        refreshComponents();
    }

    /**
     * Override this method to define subclass-specific view ids or settings
     */
    void attachViews() {
        // Optional container; when absent, single taps do nothing and the cached height stays 0.
        mToolbarTimeline = (ViewGroup) getActivity().findViewById(R.id.camera_toolbar_timeline);
    }

    /**
     * Lazily reads and caches the container height. A height of 0 (for example, before layout) is
     * not cached, so later calls try again until a non-zero value is read.
     */
    private int getToolbarTimelineHeight() {
        if(getActivity() != null && mToolbarTimelineHeight == 0) {
            if (mToolbarTimeline != null) {
                mToolbarTimelineHeight = mToolbarTimeline.getHeight();
            }
        }

        return mToolbarTimelineHeight;
    }

    /**
     * Override this method to add specific player behaviour post click action
     */
    void onVideoPlayerSingleTap() {
        // Cycles the overlays on each tap. With nothing shown, the toolbar slides up. With only
        // the toolbar shown and settled, the toolbar slides down and then the timeline slides up.
        // In any other case, including while the toolbar is animating, the timeline slides down.
        if (mToolbarTimeline != null && mToolbarTimeline.getVisibility() == View.VISIBLE) {
            if (!mToolbarFragment.isVisible() && !mTimelineFragment.isVisible()) {
                mToolbarFragment.slideUp();
            } else if (mToolbarFragment.isVisible() && !mToolbarFragment.isAnimating() && !mTimelineFragment.isVisible()) {
                mToolbarFragment.slideDown(new Runnable() {
                    @Override
                    public void run() {
                        mTimelineFragment.slideUp();
                    }
                });
            } else {
                mTimelineFragment.slideDown();
            }
        }
    }

    /**
     * Keeps a live stream alive by re-requesting it every `EXTEND_LIVE_STREAM_DELAY_MS`. It stops
     * rescheduling as soon as the mode leaves live, the camera is gone or the handler is nulled.
     */
    private final Runnable mExtendLiveTask = new Runnable() {
        @Override
        public void run() {
            GaltalorVideoDevice camera = getGaltalorCamera();
            if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_LIVE
                    && camera != null) {
                GaltalorLog.d(TAG, "Extend live streaming...");
                // The callback only logs, and the player is not rebuilt; the `false` flag differs
                // from the initial start in `startLive`, which omits it.
                camera.startLiveStream(new GaltalorVideoDevice.StreamStartCallback() {
                    @Override
                    public void onStreamStart(GaltalorError error, String streamUrl) {
                        GaltalorLog.d(TAG, "Extend live streaming finish (error: " + error + ") " + streamUrl);
                    }
                }, false);
                if (mHandler != null) {
                    mHandler.postDelayed(mExtendLiveTask, EXTEND_LIVE_STREAM_DELAY_MS);
                }
            }
        }
    };

    /**
     * Update player positions (global seek)
     */
    private final Runnable mCurrentPositionUpdater = new Runnable() {
        // Runs every `ANNOUNCE_POSITION_DELAY_MS` and pushes a timeline time to the three
        // components, chosen by mode.
        @Override
        public void run() {
            final boolean isPlayingVideo = (!mExoPlayerInstance.isPlayerNull() && mCurrentState.isPlayingVideo());
            // In CVR mode the position is meaningless until `onStartOffsetReceived` has stored the
            // HLS start offset.
            final boolean waitStartOffset = mCurrentState.getPlayerTimeWindow().getStartOffset() == PlayerTimeWindow.UNDEFINED_START_OFFSET;
            switch (mCurrentState.getPlayerMode()) {
                case CameraPlayerState.MODE_LIVE:
                    // launch live behaviour (always update timeline position with clock)
                    if (isPlayingVideo) {
                        // Live with no video yet, and not connecting, shows wall-clock time so the
                        // timeline still moves; while connecting, nothing is pushed.
                        updatePlayerPositionComponents();
                    } else if (!mCurrentState.isConnecting()) {
                        updatePlayerPositionComponents(System.currentTimeMillis());
                    }
                    break;

                case CameraPlayerState.MODE_CVR: // CVR sequence
                    // CVR updates only while video plays and the start offset is known.
                    if (isPlayingVideo && !waitStartOffset) {
                        updatePlayerPositionComponents();
                    }
                    break;

                case CameraPlayerState.MODE_EVENT:
                    if (isPlayingVideo) {
                        updatePlayerPositionComponents();
                    }
                    break;
                default:
                    break;
            }

            if (mHandler != null) {
                mHandler.postDelayed(mCurrentPositionUpdater, ANNOUNCE_POSITION_DELAY_MS);
            }
        }
    };

    /**
     * Pushes player-derived time only when the window has a positive start time and the player is
     * past its offset. For example, start time 0 or position 0 skips the update.
     */
    private void updatePlayerPositionComponents() {
        long start_time_ms = mCurrentState.getPlayerTimeWindow().getStartTime();
        long position_delta_ms = getCurrentPlayerPosition();
        if (start_time_ms > 0 && position_delta_ms > 0) {
            updatePlayerPositionComponents(getCurrentPlayerTime());
        }
    }

    private void updatePlayerPositionComponents(long time_ms) {
        // The same time goes to video, toolbar and timeline, in that order.
        mVideoFragment.onPlayerPositionUpdate(time_ms);
        mToolbarFragment.onPlayerPositionUpdate(time_ms);
        mTimelineFragment.onPlayerPositionUpdate(time_ms);
    }

    /**
     * Start player according to the current mode: live (1), CVR sequence (2) or event (3)
     */
    private void play() {
        // Does nothing while a connection is pending. Callers that must restart, such as the
        // request methods and `onPlayerError`, clear the connecting flag first.
        GaltalorLog.d(TAG, "Play with " + mCurrentState + " on " + getGaltalorCamera());

        if (!mCurrentState.isConnecting()) {

            mCurrentState.hideEventControls();
            // Each attempt bumps the play count, which `onPlayerError` compares with 3 and which a
            // READY playback state clears.
            mCurrentState.incrementPlayCount();

            if (getGaltalorCamera() != null) {
                switch (mCurrentState.getPlayerMode()) {
                    case CameraPlayerState.MODE_LIVE:
                        startLive(getGaltalorCamera());
                        break;
                    case CameraPlayerState.MODE_CVR:
                        startCvrSequence(getGaltalorCamera(), mCurrentState.getSequenceId());
                        break;
                    case CameraPlayerState.MODE_EVENT:
                        startPlayEvent(getGaltalorCamera(), mCurrentState.getEventId());
                        break;
                }
            }
        }
    }

    /**
     * Fails at once unless the camera is ONLINE. Otherwise it marks the state connecting and asks
     * the camera for a live stream URL.
     */
    private void startLive(@NonNull GaltalorVideoDevice camera) {
        GaltalorLog.d(TAG, "Start live");

        if (camera.getCameraStatus() != GaltalorVideoDevice.GaltalorVideoDeviceState.ONLINE) {
            setPlayerInFailure(CameraPlayerState.MODE_LIVE, CameraPlayerState.FAIL_UNAVAILABLE);
        } else {
            mCurrentState.setConnecting(true);
            camera.startLiveStream(new GaltalorVideoDevice.StreamStartCallback() {
                @Override
                public void onStreamStart(GaltalorError error, final String streamUrl) {
                    // The mode may have changed while the stream was starting, so a late callback
                    // for a mode that is no longer live is dropped.
                    if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_LIVE) {
                        if (streamUrl != null && error == null) {
                            if (getActivity() != null) {
                                GaltalorLog.d(TAG, "onStreamStart " + streamUrl);
                                // Live streams are opened with the RTMP flag set and the HLS flag
                                // clear, and the 90 s extension is scheduled only once a URL
                                // arrives.
                                createExoPlayer(streamUrl, true, false);
                                if (mHandler != null) {
                                    mHandler.postDelayed(mExtendLiveTask, EXTEND_LIVE_STREAM_DELAY_MS);
                                }
                            }
                        } else {
                            setPlayerInFailure(CameraPlayerState.FAIL_UNAVAILABLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the sequence by id. When it is not found, nothing starts and the connecting flag is
     * left unchanged.
     */
    private void startCvrSequence(@NonNull GaltalorVideoDevice camera, @NonNull String sequence_id) {

        final GaltalorTimelineSequence sequence = getEventManager(camera).searchSequence(sequence_id);
        if (sequence != null) {
            // Window bounds are converted from ms to whole seconds by integer division. For
            // example, 1,500,999 ms becomes 1500.
            final String sequence_url = camera.getCameraSequenceStream(
                    sequence, mCurrentState.getPlayerTimeWindow().getStartTime() / 1000,
                    mCurrentState.getPlayerTimeWindow().getEndTime() / 1000);
            GaltalorLog.i(TAG, "Start sequence " + sequence_url);

            mCurrentState.setConnecting(true);
            // CVR streams are opened as HLS, which is what makes `onStartOffsetReceived` fire.
            createExoPlayer(sequence_url, false, true);
        }
    }

    /**
     * Plays the video media of the event found by id, as a non-RTMP, non-HLS source.
     */
    private void startPlayEvent(@NonNull GaltalorVideoDevice camera, @NonNull String event_id) {
        final GaltalorTimelineEvent event = getEventManager(camera).searchEvent(event_id);
        if (event != null) {
            final String event_url = camera.getEventMedia(event, GaltalorTimelineEvent.GaltalorTimelineEventMediaFormat.EVENT_MEDIA_VIDEO);
            GaltalorLog.i(TAG, "Start event " + event_url);
            mCurrentState.setConnecting(true);
            createExoPlayer(event_url, false, false);
        }
    }

    /**
     * Always releases the previous player first, so only one player exists at a time. It then
     * passes this fragment as both listeners and binds the new player to the video fragment.
     */
    private void createExoPlayer(String url, boolean rtmp_source, boolean is_hls_format) {
        releaseExoPlayer();
        mExoPlayerInstance.create(getActivity(), url, rtmp_source, is_hls_format, this, this);
        attachExoPlayer();
    }

    /**
     * Resets the stored playback state to idle along with releasing, so `isPlayingVideo` checks
     * see no playback afterwards.
     */
    private void releaseExoPlayer() {
        mCurrentState.setPlaybackState(ExoPlayer.STATE_IDLE);
        mExoPlayerInstance.release();
    }

    /**
     * Attach exoplayer to video fragment
     */
    private void attachExoPlayer() {
        // Skipped when no player exists yet, for example on the first attach before any stream has
        // started.
        if (mExoPlayerInstance.getPlayer() != null) {
            mVideoFragment.attachExoPlayer(mExoPlayerInstance.getPlayer());
            mExoPlayerInstance.getPlayer().setVideoListener(this);
        }
    }

    /**
     * Subtracts the HLS start offset from the raw player position. For example, a raw 12,500 ms
     * with an offset of 2,500 ms gives 10,000 ms; with no player the result is 0.
     */
    private long getCurrentPlayerPosition()  {
        return (mExoPlayerInstance.getPlayer() != null) ? mExoPlayerInstance.getPlayer().getCurrentPosition() - mCurrentState.getPlayerTimeWindow().getStartOffset() : 0;
    }

    /**
     * Converts a position to timeline time. For example, a window start of 1,000,000 ms plus a
     * 10,000 ms position gives 1,010,000 ms.
     */
    private long getCurrentPlayerTime() {
        return mCurrentState.getPlayerTimeWindow().getStartTime() + getCurrentPlayerPosition();
    }

    /**
     * Acts only in live mode. It releases the player when the camera reports PRIVACY while video
     * plays, and starts playback when the camera is ONLINE and nothing plays; any other
     * combination is left alone.
     */
    private void onCameraPrivacyChanged() {
        if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_LIVE
                && getGaltalorCamera() != null
                && getGaltalorCamera().getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.PRIVACY
                && mCurrentState.isPlayingVideo()) {
            GaltalorLog.d(TAG, "Shutter has been closed, close live player.");
            releaseExoPlayer();
        } else if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_LIVE
                && getGaltalorCamera() != null
                && getGaltalorCamera().getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.ONLINE
                && !mCurrentState.isPlayingVideo()) {
            GaltalorLog.d(TAG, "Shutter has been open, open live player.");
            play();
        }
    }

    //region Listeners

    // ----- Camera State listener -----

    /**
     * CameraPlayerState callback. Refresh all registered components
     */
    @Override
    public void onStateChanged() {
        // Every state change re-pushes the whole state to each component.
        GaltalorLog.d(TAG, "onStateChanged" + mCurrentState.toString());
        refreshComponents();
    }

    /**
     * CameraPlayerState callback. Restart player.
     */
    @Override
    public void onPlayerStreamEnd() {
        // Live end goes through the error path and therefore the retry count. CVR end chains to
        // the following sequence. Event end resumes in CVR at the current time when the camera has
        // a CVR span, and otherwise shows the event controls.
        switch (mCurrentState.getPlayerMode()) {
            case CameraPlayerState.MODE_LIVE:
                onPlayerError(null);
                break;
            case CameraPlayerState.MODE_CVR:
                if (getGaltalorCamera() != null) {
                    requestNextSequence(getGaltalorCamera());
                }
                break;
            case CameraPlayerState.MODE_EVENT:
                if (getGaltalorCamera() != null && getGaltalorCamera().getCVRSpan() > 0 && !mExoPlayerInstance.isPlayerNull()) {
                    requestPlayback(getGaltalorCamera(), getCurrentPlayerTime());
                } else {
                    mCurrentState.showEventControls();
                }
                break;
        }
    }

    @Override
    public void onPlayerUnexpectedStop() {
        onPlayerError(null);
    }

    /**
     * Clears connecting so that `play()` will run. The play count reaches 1, 2 and 3 over the
     * first attempt and two retries, so a third failure in a row, without READY in between, ends
     * in failure.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        mCurrentState.setConnecting(false);
        GaltalorLog.e(TAG, "Player error (" + mCurrentState.getPlayCount() + ")", e);
        if (mCurrentState.getPlayCount() < 3) {
            play();
        } else {
            setPlayerInFailure(CameraPlayerState.FAIL_UNAVAILABLE);
        }
    }

    /**
     * ExoPlayer callback.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        GaltalorLog.d(TAG, "onLoadingChanged " + isLoading);
    }

    /**
     * ExoPlayer callback. Store the playback state
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Reaching READY resets the retry budget.
        GaltalorLog.d(TAG, "State changed to " + state);
        mCurrentState.setPlaybackState(state);
        if (state == ExoPlayer.STATE_READY) {
            mCurrentState.clearPlayCount();
        }
    }

    /**
     * ExoPlayer callback.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        GaltalorLog.d(TAG, "New timeline " + timeline.getPeriodCount() + "/" + timeline.getWindowCount());
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    // ----- Video listener -----

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame ends connecting. In live mode it also opens a new time window
        // at the current moment.
        mCurrentState.setConnecting(false);
        if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_LIVE) {
            mCurrentState.newTimeWindowLiveNow();
        }
    }

    @Override
    public void onVideoTracksDisabled() {

    }

    // ----- HLS offset listener -----

    @Override
    public void onStartOffsetReceived(double startOffset) {
        // Applies only the first offset of a window. It converts seconds to ms, for example 2.5 s
        // to 2,500 ms. A saved position of 10,000 ms then becomes 12,500 ms, which is saved and
        // sought to.
        if (mCurrentState.getPlayerTimeWindow().getStartOffset() == PlayerTimeWindow.UNDEFINED_START_OFFSET) {
            // only called for HLS streams
            long requested_position = mCurrentState.getPlayerTimeWindow().getSavedPosition();
            long start_offset = (long) (1000d * startOffset);
            mCurrentState.getPlayerTimeWindow().setStartOffset(start_offset);
            if (requested_position > 0) {
                requested_position += start_offset;
                mCurrentState.getPlayerTimeWindow().savePosition(requested_position);
                mExoPlayerInstance.seek(requested_position);
            }

            GaltalorLog.d(TAG, "onStartOffsetReceived " + start_offset);
        }
    }

    //endregion

    //region Common commands

    void refreshComponents() {
        // Refreshes video, toolbar and timeline with the current state and camera.
        refreshComponent(mVideoFragment);
        refreshComponent(mToolbarFragment);
        refreshComponent(mTimelineFragment);
    }

    /**
     * Skips components that are missing, not attached or not a `CameraComponentFragment`, and
     * skips all of them while there is no camera.
     */
    private void refreshComponent(@Nullable Fragment component) {
        if (component != null
                && getGaltalorCamera() != null
                && component instanceof CameraComponentFragment
                && component.getActivity() != null
                && component.isAdded()) {
            ((CameraComponentFragment) component).onPlayerStateUpdate(getPlayerState(), getGaltalorCamera());
        }
    }

    /**
     * With no saved position (0 or less) it starts from scratch through `play()`. Otherwise it
     * seeks the existing player back and resumes it.
     */
    void resumeExoPlayer() {
        GaltalorLog.d(TAG, "Resume exoplayer " + mCurrentState.getPlayerTimeWindow().getSavedPosition());
        if (mCurrentState.getPlayerTimeWindow().getSavedPosition() <= 0) {
            play();
        } else {
            mExoPlayerInstance.seek(mCurrentState.getPlayerTimeWindow().getSavedPosition());
            mExoPlayerInstance.play(true);
        }
    }

    /**
     * The counterpart of `resumeExoPlayer`. With nothing seekable (0 or less) the player is
     * released so the next resume restarts; otherwise the position is saved and playback only
     * paused.
     */
    void pauseExoPlayer() {
        final long position = mExoPlayerInstance.getCurrentSeekablePosition();
        GaltalorLog.d(TAG, "Pause exoplayer seekable position: " + position);
        if (position <= 0) {
            releaseExoPlayer();
        } else {
            mCurrentState.getPlayerTimeWindow().savePosition(position);
            mExoPlayerInstance.play(false);
        }
    }

    /**
     * Refreshes the library only when one was shown and is still attached.
     */
    void invalidateLibrary() {
        if (mLibraryFragment != null && mLibraryFragment.getActivity() != null && mLibraryFragment.isAdded()) {
            mLibraryFragment.refresh();
        }
    }

    /**
     * Each call builds and shows a new library dialog sized to the toolbar and timeline height. An
     * `IllegalStateException` from `show` is swallowed, and the new instance is still kept in the
     * field.
     */
    void toggleLibrary() {
        try {
            mLibraryFragment = LibraryFragment.newInstance(getToolbarTimelineHeight());
            mLibraryFragment.show(getFragmentManager(), "lib");
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Shows the push-to-talk dialog only when both storage and microphone are granted. If either
     * is missing, it asks for both, and a grant replays this method.
     */
    void togglePushToTalk() {
        final int resultStoragePermission = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int resultRecordPermission = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO);
        if(resultStoragePermission != PackageManager.PERMISSION_GRANTED
                || resultRecordPermission != PackageManager.PERMISSION_GRANTED) {
            askWritePermissions(ACTION_PUSH_TO_TALK,
                    RECORD_AUDIO_PERMISSIONS,
                    R.string.AndroidPermission_microNeeded_text1,
                    R.string.AndroidPermission_microLimited_text1);
        } else {
            mPushToTalkFragment = PushToTalkFragment.newInstance(getPushToTalkHeight());
            mPushToTalkFragment.show(getFragmentManager(), "ptt");
        }
    }

    private int getPushToTalkHeight() {
        // In landscape the dialog takes the full content height; otherwise it takes the cached
        // toolbar and timeline height.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getActivity() != null
                ? getActivity().findViewById(android.R.id.content).getHeight()
                : getToolbarTimelineHeight();
    }

    @NonNull
    @RequiresPermission(allOf = {
            Manifest.permission.RECORD_AUDIO
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public PushToTalkRecorder getPushToTalkRecorder() {
        // `@RequiresPermission` only flags callers to lint; the getter itself does not check
        // permissions.
        return mPushToTalkRecorder;
    }

    /**
     * Needs storage permission first. Event mode downloads the current event directly and shows a
     * short snackbar. CVR mode opens the download popup at the current player time, and live mode
     * does nothing.
     */
    void downloadAction() {
        final int result = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result != PackageManager.PERMISSION_GRANTED) {
            askWritePermissions(ACTION_DOWNLOAD_VIDEO,
                    WRITE_PERMISSIONS,
                    R.string.AndroidPermission_storageNeeded_text2,
                    R.string.AndroidPermission_storageLimited_text2);
        } else if (getGaltalorCamera() != null) {
            if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_EVENT) {
                downloadEvent(getGaltalorCamera(), mCurrentState.getEventId());
                if (getActivity() != null) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.CamDLprogressDL, Snackbar.LENGTH_SHORT).show();
                }
            } else if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_CVR) {
                DownloadFragment.showPopup(getFragmentManager(), getCurrentPlayerTime());
            }
        }
    }

    /**
     * Download an event video
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private void downloadEvent(@NonNull GaltalorVideoDevice camera, @NonNull String event_id) {
        // Resolves the event by id, and when it is found, queues its video for download under a
        // label-and-date file name. It gets the event manager straight from the factory, the same
        // way `getEventManager` does.
        final GaltalorTimelineEventManager em = GaltalorTimelineEventManagerFactory.getInstance().getEventManager(camera);
        final GaltalorTimelineEvent evt = em.searchEvent(event_id);
        if (evt != null) {
            final String url = camera.getEventMedia(evt, GaltalorTimelineEvent.GaltalorTimelineEventMediaFormat.EVENT_MEDIA_VIDEO);
            Utils.downloadManagerAddFile(Uri.parse(url), getContext(), camera.getVideoDownloadFolder(),
                    getDownloadEventFilename(camera, evt.getStartTime() * 1000));
        }
    }

    /**
     * The stamp is in ms; the caller multiplies the event start time by 1000.
     */
    private String getDownloadEventFilename(@NonNull GaltalorVideoDevice camera, long time_stamp) {
        String date = Utils
                .getDateTimeFilenameFormat(getContext(), this, camera)
                .format(new Date(time_stamp));
        String fname = camera.getLabel() + " " + date + ".mp4";
        final String fname_short = camera.getLabel() + ".mp4";
        // Keeps the dated name when it is at most 127 characters long, and otherwise falls back to
        // the label alone with the `.mp4` extension.
        return fname.length() <= 127 ? fname : fname_short;
    }

    /**
     * Mute microphone
     */
    void toggleMute() {
        // The in-progress flag drops repeated taps until the camera answers. Both the success and
        // failure callbacks clear it, so a failure does not block later toggles.
        if (getGaltalorCamera() != null
                && !mCurrentState.isMicActionInProgress()) {
            GaltalorLog.d(TAG, "GaltalorVideoDevice toggleMute " + getGaltalorCamera().getCameraStatus());

            mCurrentState.setMicActionInProgress(true);
            getGaltalorCamera().enableCameraMic(
                    !getGaltalorCamera().isCameraMicEnabled(),
                    new GaltalorVideoDevice.MicChangeCallback() {
                        @Override
                        public void onMicChangeSuccess() {
                            GaltalorLog.d(TAG, "mic change success");
                            mCurrentState.setMicActionInProgress(false);
                        }

                        @Override
                        public void onMicChangeFailure(GaltalorError galtalorError) {
                            GaltalorLog.d(TAG, "mic change failure");
                            mCurrentState.setMicActionInProgress(false);
                        }
                    });
        }
    }

    /**
     * Open / Close shutter
     */
    void toggleShutter() {
        if (getGaltalorCamera() != null
                && !mCurrentState.isShutterActionInProgress()) {
            GaltalorLog.d(TAG, "GaltalorVideoDevice openclose " + getGaltalorCamera().getCameraStatus());

            mCurrentState.setShutterActionInProgress(true);
            // The direction follows the current status: PRIVACY opens the shutter, and any other
            // status closes it.
            if (getGaltalorCamera().getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.PRIVACY) {
                getGaltalorCamera().openCameraShutter(new GaltalorVideoDevice.ShutterChangeCallback() {
                    @Override
                    public void onShutterChangeSuccess() {
                        mCurrentState.setShutterActionInProgress(false);
                        // After a successful change the live player is released or restarted to
                        // match the new status.
                        onCameraPrivacyChanged();
                    }

                    @Override
                    public void onShutterChangeFailure(GaltalorError galtalorError) {
                        mCurrentState.setShutterActionInProgress(false);
                    }
                });

            } else {
                getGaltalorCamera().closeCameraShutter(new GaltalorVideoDevice.ShutterChangeCallback() {
                    @Override
                    public void onShutterChangeSuccess() {
                        mCurrentState.setShutterActionInProgress(false);
                        onCameraPrivacyChanged();
                    }

                    @Override
                    public void onShutterChangeFailure(GaltalorError galtalorError) {
                        mCurrentState.setShutterActionInProgress(false);
                    }
                });
            }
        }
    }

    /**
     * Take a shot screen. If permission is not granted, do nothing. displayNotification allow to avoid showing
     * notification (on live stream)
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void takeScreenshot(boolean displayNotification, boolean displaySnackbar) {
        // The public entry never prompts: without storage permission it silently does nothing.
        takeScreenshot(false, displayNotification, displaySnackbar);
    }

    /**
     * Take a shot screen. If permission is not granted and askPermission is true, ask permission to take snapshot.
     * displayNotification allow to avoid showing notification (on live stream)
     */
    @SuppressWarnings("SameParameterValue")
    private void takeScreenshot(boolean askPermission, boolean displayNotification, boolean displaySnackbar) {
        // Checks storage permission. When it is missing, it prompts only if asked to; when
        // granted, it delegates the capture to the video fragment.
        int result = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result != PackageManager.PERMISSION_GRANTED) {
            if(askPermission) {
                askWritePermissions(ACTION_SCREENSHOT, WRITE_PERMISSIONS,
                        R.string.AndroidPermission_storageNeeded_text2,
                        R.string.AndroidPermission_storageLimited_text2);
            }
        } else {
            mVideoFragment.takeScreenshot(displayNotification, displaySnackbar);
        }
    }

    void takeScreenshot() {
        // Internal entry: prompts for permission and shows both the notification and the snackbar;
        // a grant replays this same call.
        takeScreenshot(true, true, true);
    }

    /**
     * Change camera video mode
     */
    void toggleVideoMode(String mode) {
        // Skipped while an update is pending or when the camera already uses `mode`; the flag is
        // cleared in both callbacks.
        if (getGaltalorCamera() != null
                && !mCurrentState.isVideoModeUpdateInProgress()
                && !getGaltalorCamera().getVideoMode().equals(mode)) {
            GaltalorLog.d(TAG, "GaltalorVideoDevice toggleVideoMode " + mode);

            mCurrentState.setVideoModeUpdateInProgress(true);
            getGaltalorCamera().setCameraVideoMode(mode, new GaltalorVideoDevice.VideoModeChangeCallback() {
                @Override
                public void onVideoModeChangeSuccess() {
                    GaltalorLog.d(TAG, "Video mode update success");
                    mCurrentState.setVideoModeUpdateInProgress(false);
                }

                @Override
                public void onVideoModeChangeFailure(GaltalorError galtalorError) {
                    GaltalorLog.d(TAG, "Video mode update failure");
                    mCurrentState.setVideoModeUpdateInProgress(false);
                }
            });
        }
    }

    /**
     * Global seek. Called by timeline to request sequence playback or event playback.
     */
    void requestPlayback(@NonNull GaltalorVideoDevice camera, long time_ms) {

        // Picks, in order, the shutter failure, seeking within a CVR sequence, playing an event,
        // or a failure reason. A camera with a CVR span above 0 works in CVR mode, and any other
        // camera in event mode, and that mode is forced into the state on failure.
        final GaltalorTimelineSequence sequence = getEventManager(camera).getSequence(time_ms);
        final GaltalorTimelineEvent event = getEventManager(camera).getEvent(time_ms);
        final boolean can_seek_sequence = (camera.getCVRSpan() > 0);
        final int forceMode = can_seek_sequence ? CameraPlayerState.MODE_CVR : CameraPlayerState.MODE_EVENT;
        final boolean is_cpri_event = (event != null && event.getType() == GaltalorTimelineGenericEvent.GaltalorEventType.EVENT_TYPE_SHUTTER_CLOSE);
        // Shutter mode applies when the event at `time_ms` is a shutter-close event, or when the
        // manager has no events while the camera is in PRIVACY.
        final boolean is_cpri_on = getEventManager(camera).hasZeroEvents() && camera.getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.PRIVACY;
        final boolean is_cpri_mode = is_cpri_event || is_cpri_on;

        if (is_cpri_mode) {
            setPlayerInFailure(forceMode, CameraPlayerState.FAIL_SHUTTER_CLOSED);
        } else if (can_seek_sequence && sequence != null) {
            requestSequence(sequence, time_ms);
        } else if (!can_seek_sequence && event != null && event.has_media) {
            // Without a CVR span, only an event that has media is played; otherwise the failure is
            // no event.
            requestEvent(event);
        } else if (!can_seek_sequence) {
            setPlayerInFailure(forceMode, CameraPlayerState.FAIL_NO_EVENT);
        } else  {
            // CVR with no sequence at `time_ms`: the last sequence end is converted from seconds
            // to ms. For example, 1,000 s becomes 1,000,000 ms, and a request at 1,200,000 ms is
            // reported as recording in progress.
            long last_sequence_end = 1000L * getEventManager(camera).getLastSequenceEndTime();
            if (last_sequence_end > 0 && time_ms > last_sequence_end) {
                setPlayerInFailure(forceMode, CameraPlayerState.FAIL_REC_INPROGRESS);
            } else {
                setPlayerInFailure(forceMode, CameraPlayerState.FAIL_NO_SEQUENCE);
            }
        }
    }

    /**
     * Seek sequence requested. If :
     * - same sequence and in playing video and seek to time_ms is valid -> seek on same sequence
     * - otherwise, switch to the new sequence (play())
     */
    private void requestSequence(@NonNull GaltalorTimelineSequence sequence, long time_ms) {
        // Seeks inside the current player when the same non-empty sequence is already playing and
        // `time_ms` falls in its window. Otherwise it loads the sequence at `time_ms` and restarts
        // playback.
        mCurrentState.setConnecting(false);

        final boolean is_same_sequence = sequence.getId().equals(mCurrentState.getSequenceId()) && !mCurrentState.getSequenceId().isEmpty();
        final boolean is_seek_in_sequence = mCurrentState.getPlayerTimeWindow().isTimeSeekable(time_ms);

        if (is_same_sequence && is_seek_in_sequence && mCurrentState.isPlayingVideo()) {
            GaltalorLog.i(TAG, "Seek within same sequence " + mCurrentState.getPlayerTimeWindow() + " : " + time_ms);
            mExoPlayerInstance.seek(mCurrentState.getPlayerTimeWindow().convertTimeToPosition(time_ms));
        } else {
            GaltalorLog.i(TAG, "Request new sequence " + sequence + " " + time_ms);
            mCurrentState.setPlaySequence(sequence, time_ms);
            play();
        }
    }

    private void requestNextSequence(@NonNull GaltalorVideoDevice camera) {
        GaltalorTimelineSequence current = getEventManager(camera).searchSequence(mCurrentState.getSequenceId());
        GaltalorTimelineSequence corresponding = getEventManager(camera).getSequence(getCurrentPlayerTime());
        // Nothing happens when the current sequence id is no longer found.
        if (current != null) {
            final GaltalorTimelineSequence next = getEventManager(camera).getSequenceAfter(current);
            // First choice: another window of a sequence at the current playback time. Second
            // choice: the sequence after the current one, requested with time -1. Last choice:
            // switching to live.
            if (corresponding != null) {
                GaltalorLog.i(TAG, "Request same sequence different window : " + getCurrentPlayerTime());
                requestSequence(corresponding, getCurrentPlayerTime());
            } else if (next != null) {
                GaltalorLog.i(TAG, "Request next sequence..." + next);
                requestSequence(next, -1);
            } else {
                GaltalorLog.i(TAG, "Request live because no next sequence found");
                requestLive();
            }
        }
    }

    /**
     * Play the given event
     */
    @SuppressWarnings("WeakerAccess")
    void requestEvent(@NonNull GaltalorTimelineEvent event) {
        // Clears connecting so that `play()` proceeds even while a previous stream is still
        // connecting.
        mCurrentState.setConnecting(false);
        GaltalorLog.i(TAG, "Request event " + event);
        mCurrentState.setPlayEvent(event);
        play();
    }

    /**
     * Play live if camera is available
     */
    void requestLive() {
        // Already in live but idle: it simply retries. Already live and playing or connecting: it
        // only clears the connecting flag. Any other mode: it switches to live and plays.
        if (mCurrentState.getPlayerMode() == CameraPlayerState.MODE_LIVE && !mCurrentState.isPlayingVideo() && !mCurrentState.isConnecting()) {
            play();
        } else {
            mCurrentState.setConnecting(false);
            if (mCurrentState.getPlayerMode() != CameraPlayerState.MODE_LIVE) {
                mCurrentState.setPlayLive();
                play();
            }
        }
    }

    void requestPreviousEvent() {
        if (getGaltalorCamera() != null) {
            GaltalorLog.i(TAG, "Request prev event " + mCurrentState.getEventId());
            final GaltalorTimelineEvent event = getEventManager(getGaltalorCamera()).searchEvent(mCurrentState.getEventId());
            // Does nothing when the current event is not found or has no predecessor;
            // `requestNextEvent` below behaves the same with successors.
            if (event != null) {
                final GaltalorTimelineEvent before = getEventManager(getGaltalorCamera()).getEventBefore(event);
                if (before != null) {
                    requestEvent(before);
                }
            }
        }
    }

    /**
     * Restarts the current event from its beginning, since the state's event id is unchanged.
     */
    void requestSameEvent() {
        mCurrentState.setConnecting(false);
        GaltalorLog.i(TAG, "Request same event " + mCurrentState.getEventId());
        play();
    }

    void requestNextEvent() {
        if (getGaltalorCamera() != null) {
            GaltalorLog.i(TAG, "Request next event " + mCurrentState.getEventId());
            final GaltalorTimelineEvent event = getEventManager(getGaltalorCamera()).searchEvent(mCurrentState.getEventId());
            if (event != null) {
                final GaltalorTimelineEvent after = getEventManager(getGaltalorCamera()).getEventAfter(event);
                if (after != null) {
                    requestEvent(after);
                }
            }
        }
    }

    private void setPlayerInFailure(int reason_id) {
        // Stops playback and records the reason while keeping the current mode.
        releaseExoPlayer();
        mCurrentState.setConnecting(false);
        mCurrentState.setFailReason(reason_id);
    }

    private void setPlayerInFailure(int forceMode, int reason_id) {
        releaseExoPlayer();
        mCurrentState.setConnecting(false);
        // Switches mode and reason through one call when the mode differs, so a CVR or event
        // failure can replace live.
        if (mCurrentState.getPlayerMode() != forceMode) {
            mCurrentState.setPlayModeWithFailReason(forceMode, reason_id);
        } else {
            mCurrentState.setFailReason(reason_id);
        }
    }

    //endregion

    //region Getters

    @Nullable
    private GaltalorCameraPlayerHost getCameraHost() {
        // Null once the fragment is detached, which makes every camera lookup return null.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    @Nullable
    private GaltalorVideoDevice getGaltalorCamera() {
        return ((getCameraHost() != null) ? getCameraHost().getCamera() : null);
    }

    @NonNull
    GaltalorTimelineEventManager getEventManager(@NonNull GaltalorVideoDevice camera) {
        return GaltalorTimelineEventManagerFactory.getInstance().getEventManager(camera);
    }

    @NonNull
    CameraPlayerState getPlayerState() {
        return mCurrentState;
    }

    @NonNull
    Locale getPlayerLocale() {
        // Falls back to the device default locale while detached.
        return (getCameraHost() != null) ? getCameraHost().getLocale() : Locale.getDefault();
    }

    //endregion

    /**
     * To preset an activity to play a camera once event is retrieved
     */
    public void setPlayerEvent(GaltalorVideoDevice camera, final String eventId) {
        // Looks the event up asynchronously by id, and plays it as soon as the event manager
        // reports it.
        getEventManager(camera).getEvent(new GaltalorTimelineEventManager.SearchGaltalorTimelineEventCallback() {
            @Override
            public void eventReceived(@Nullable GaltalorTimelineEvent event) {
                // Null while the events are still loading, or when the id is not among them.
                if (event != null) {
                    requestEvent(event);
                }
            }

            @Override
            public String getSearchedId() {
                return eventId;
            }
        });
    }
}
