/*
 * Holds the camera player's display state: mode (live, recorded sequence or event), fail reason,
 * chosen sequence or event, ExoPlayer playback state, time window, play count and several
 * in-progress flags. Changing the mode goes through setNewMode, which resets the per-mode fields;
 * most setters then notify the single StateChangeListener, but only when a value actually changes.
 * setPlaybackState also tells apart a stream that ended from one that stopped unexpectedly.
 * Parcelling keeps the mode fields, but drops the in-progress flags and the listener, which come
 * back as false and null.
 */
package com.galtalor.android.mss.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Player;

class CameraPlayerState implements Parcelable {
    private static final String TAG = "CameraPlayerState";
    // camera modes
    static final int MODE_LIVE = 1;
    static final int MODE_CVR = 2;
    static final int MODE_EVENT = 3;

    // errors
    static final int FAIL_UNAVAILABLE = 10;
    static final int FAIL_SHUTTER_CLOSED = 11;
    static final int FAIL_REC_INPROGRESS = 12;
    static final int FAIL_NO_EVENT = 14;
    static final int FAIL_NO_SEQUENCE = 15;


    /**
     * Holds one of the MODE_* codes.
     */
    private int mPlayerMode;
    /**
     * Holds one of the FAIL_* codes; setNewMode puts FAIL_UNAVAILABLE, so a fresh mode reads as
     * unavailable until setFailReason or setPlayModeWithFailReason changes it.
     */
    private int mPlayerFailReason;
    /**
     * Reset by setNewMode and assigned only by setPlaySequence.
     */
    @NonNull
    private String mSequenceId = "";
    /**
     * Reset by setNewMode and assigned only by setPlayEvent, which compares it with the new event
     * id.
     */
    @NonNull
    private String mEventId = "";
    /**
     * An ExoPlayer Player.STATE_* value; setPlaybackState compares the old value with the new one.
     */
    private int mPlaybackState = Player.STATE_IDLE;
    @NonNull
    private PlayerTimeWindow mPlayerTimeWindow = new PlayerTimeWindow();
    /**
     * Changed by showEventControls/hideEventControls, which do not notify the listener.
     */
    private boolean mWaitUserChooseEvent;
    private int mPlayCount;
    /**
     * These four flags are not parcelled and are reset to false on restore.
     */
    private boolean mShutterActionInProgress;
    private boolean mMicActionInProgress;
    private boolean mConnectInProgress;
    private boolean mVideoModeUpdateInProgress;

    /**
     * Only one listener is kept; setOnChangeListener replaces any previous one, and null disables
     * notifications.
     */
    @Nullable
    private StateChangeListener mListener;

    interface StateChangeListener {

        /**
         * Called after most mutations; the other two callbacks come from setPlaybackState, before
         * this one.
         */
        void onStateChanged();
        void onPlayerStreamEnd();
        void onPlayerUnexpectedStop();
    }

    CameraPlayerState() {
        setNewMode(MODE_LIVE);
        mShutterActionInProgress = false;
        mMicActionInProgress = false;
        mVideoModeUpdateInProgress = false;
        mConnectInProgress = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other would scramble the restored state.
     */
    private CameraPlayerState(Parcel in) {
        mPlayerMode = in.readInt();
        mPlayerFailReason = in.readInt();
        mSequenceId = in.readString();
        mEventId = in.readString();
        mPlaybackState = in.readInt();
        mPlayerTimeWindow = in.readParcelable(PlayerTimeWindow.class.getClassLoader());
        mWaitUserChooseEvent = in.readByte() != 0;
        mPlayCount = in.readInt();
        mShutterActionInProgress = false;
        mMicActionInProgress = false;
        mVideoModeUpdateInProgress = false;
        mConnectInProgress = false;
    }


    /**
     * Resets every per-mode field but leaves the in-progress flags and the listener alone; it does
     * not notify, so callers call onChange afterwards.
     */
    private void setNewMode(int mode) {
        mPlayerMode = mode;
        mPlayerFailReason = FAIL_UNAVAILABLE;
        mPlaybackState = Player.STATE_IDLE;
        mSequenceId = "";
        mEventId = "";
        mPlayerTimeWindow = new PlayerTimeWindow();
        mWaitUserChooseEvent = false;
        mPlayCount = 0;
    }

    void setOnChangeListener(StateChangeListener listener) {
        mListener = listener;
    }

    private void onChange() {
        if (mListener != null)
            mListener.onStateChanged();
    }

    /**
     * The fail reason is assigned after setNewMode because the reset would otherwise overwrite it
     * with FAIL_UNAVAILABLE.
     */
    void setPlayModeWithFailReason(int mode, int failReason) {
        setNewMode(mode);
        mPlayerFailReason = failReason;
        onChange();
    }

    void setPlayLive() {
        GaltalorLog.d(TAG, "setPlayLive");
        // Does nothing when already live, so the current live window and play count are kept and
        // no notification is sent.
        if (mPlayerMode != MODE_LIVE) {
            setNewMode(MODE_LIVE);
            onChange();
        }
    }

    /**
     * Resets state even when the same sequence is chosen again, so choosing it again restarts at
     * timeToPlay.
     */
    void setPlaySequence(@NonNull GaltalorTimelineSequence sequence, long timeToPlay) {
        setNewMode(MODE_CVR);
        mSequenceId = sequence.sequence_id;
        mPlayerTimeWindow = new PlayerTimeWindow(sequence, timeToPlay);
        GaltalorLog.d(TAG, "setPlaySequence: " + mSequenceId + " " + mPlayerTimeWindow);
        onChange();
    }

    void setPlayEvent(@NonNull GaltalorTimelineEvent event) {
        GaltalorLog.d(TAG, "setPlayEvent");
        // Choosing the event already loaded does nothing and sends no notification; a different id
        // switches to MODE_EVENT with a window built from the event.
        if (!mEventId.equals(event.getId())) {
            setNewMode(MODE_EVENT);
            mEventId = event.getId();
            mPlayerTimeWindow = new PlayerTimeWindow(event);
            onChange();
        }
    }


    /**
     * wasPlaying comes from the old state, before the overwrite: READY or BUFFERING going to ENDED
     * calls onPlayerStreamEnd, going to IDLE calls onPlayerUnexpectedStop, and IDLE going to ENDED
     * calls neither; onStateChanged follows in every case where the state changed.
     */
    void setPlaybackState(int playbackState) {
        // Is it video stream end or unexpected stop ?
        final boolean wasPlaying = (mPlaybackState == Player.STATE_READY || mPlaybackState == Player.STATE_BUFFERING);
        final boolean hasEnded = wasPlaying && playbackState == Player.STATE_ENDED;
        final boolean unexpectedStop = wasPlaying && playbackState == Player.STATE_IDLE;
        GaltalorLog.d(TAG, "setPlaybackState " + playbackState + "(wasPlaying" + wasPlaying + ")(hasEnded: " + hasEnded + ")(unexpectedStop: " + unexpectedStop);

        if (mPlaybackState != playbackState) {
            // Stored before the callbacks run, so listeners that read the state see the new value.
            mPlaybackState = playbackState;
            if (mListener != null && hasEnded)
                mListener.onPlayerStreamEnd();
            else if (mListener != null && unexpectedStop)
                mListener.onPlayerUnexpectedStop();
            onChange();
        }
    }

    void setFailReason(int reason) {
        GaltalorLog.d(TAG, "setFailReason " + reason);
        if (mPlayerFailReason != reason) {
            mPlayerFailReason = reason;
            onChange();
        }
    }

    /**
     * Starts the window at the current system time without notifying the listener.
     */
    void newTimeWindowLiveNow() {
        mPlayerTimeWindow = new PlayerTimeWindow(System.currentTimeMillis());
    }

    void incrementPlayCount() {
        // Always notifies, while clearPlayCount notifies only when the count was not already zero.
        mPlayCount++;
        onChange();
    }

    void clearPlayCount() {
        if (mPlayCount != 0) {
            mPlayCount = 0;
            onChange();
        }
    }

    void showEventControls() {
        mWaitUserChooseEvent = true;
    }

    void hideEventControls() {
        mWaitUserChooseEvent = false;
    }


    int getPlayerMode() {
        return mPlayerMode;
    }

    int getPlayerFailReason() {
        return mPlayerFailReason;
    }

    @NonNull
    String getSequenceId() {
        return mSequenceId;
    }
    @NonNull
    String getEventId() {
        return mEventId;
    }

    @NonNull
    PlayerTimeWindow getPlayerTimeWindow() {
        return mPlayerTimeWindow;
    }

    boolean isBuffering() {
        return (mPlaybackState == Player.STATE_BUFFERING);
    }

    /**
     * Buffering counts as playing, matching the wasPlaying test in setPlaybackState.
     */
    boolean isPlayingVideo() {
        return (mPlaybackState == Player.STATE_READY || mPlaybackState == Player.STATE_BUFFERING);
    }

    boolean isEventControlsShown() {
        return mWaitUserChooseEvent;
    }

    int getPlayCount() {
        return mPlayCount;
    }

    /**
     * Each in-progress setter notifies only on a real change, so setting the same value twice
     * sends one notification.
     */
    void setShutterActionInProgress(boolean actionInProgress) {
        if (mShutterActionInProgress != actionInProgress) {
            mShutterActionInProgress = actionInProgress;
            onChange();
        }
    }

    void setMicActionInProgress(boolean actionInProgress) {
        if (mMicActionInProgress != actionInProgress) {
            mMicActionInProgress = actionInProgress;
            onChange();
        }
    }

    void setConnecting(boolean connect) {
        if (mConnectInProgress != connect) {
            mConnectInProgress = connect;
            onChange();
        }
    }
    void setVideoModeUpdateInProgress(boolean modeUpdateInProgress) {
        if (mVideoModeUpdateInProgress != modeUpdateInProgress) {
            mVideoModeUpdateInProgress = modeUpdateInProgress;
            onChange();
        }
    }

    boolean isShutterActionInProgress() {
        return mShutterActionInProgress;
    }

    boolean isMicActionInProgress() {
        return mMicActionInProgress;
    }

    boolean isConnecting() {
        return mConnectInProgress;
    }

    boolean isVideoModeUpdateInProgress() {
        return mVideoModeUpdateInProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mPlayerMode);
        dest.writeInt(this.mPlayerFailReason);
        dest.writeString(this.mSequenceId);
        dest.writeString(this.mEventId);
        dest.writeInt(this.mPlaybackState);
        dest.writeParcelable(this.mPlayerTimeWindow, 0);
        dest.writeByte((byte) (this.mWaitUserChooseEvent ? 1 : 0));
        dest.writeInt(this.mPlayCount);
    }

    /**
     * Required by Parcelable; it rebuilds the state through the private Parcel constructor.
     */
    public static final Parcelable.Creator<CameraPlayerState> CREATOR = new Parcelable.Creator<CameraPlayerState>() {
        @Override
        public CameraPlayerState createFromParcel(Parcel source) {
            return new CameraPlayerState(source);
        }

        @Override
        public CameraPlayerState[] newArray(int size) {
            return new CameraPlayerState[size];
        }
    };

    @Override
    public String toString() {
        // Used in log output; it lists every field, including the unparcelled flags.
        return "playermode:" + mPlayerMode + " - failreason:" + mPlayerFailReason + " - sequence:" + mSequenceId
                + " - event:" + mEventId + " - exoplayer: " + mPlaybackState + " - player_window:" + mPlayerTimeWindow + " - event_ui_controls: " + mWaitUserChooseEvent + " - play count:" + mPlayCount
                + " - shutterTask:" + mShutterActionInProgress + " - micTask:" + mMicActionInProgress  + " - videoModeUpdateTask:" + mVideoModeUpdateInProgress + " - connectTask:" + mConnectInProgress;
    }

}
