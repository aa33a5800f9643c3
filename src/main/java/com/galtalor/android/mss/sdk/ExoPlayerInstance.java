/*
 * Holds at most one ExoPlayer at a time and builds its media source from a stream URL. create
 * makes the player lazily and prepares it once, with either an HLS or a progressive source read
 * over RTMP or HTTP. release drops the player, so the next create starts fresh.
 * getCurrentSeekablePosition and seek share -1 as "no position", so a saved value can be passed
 * back unchanged. The track selector and the static bandwidth meter outlive any single player.
 */
package com.galtalor.android.mss.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Helper class to manage an instance of ExoPlayer
 */

class ExoPlayerInstance {

    /**
     * Shared by every instance, so adaptive track selection and the data sources see the same
     * bandwidth estimates.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final String TAG = "ExoPlayerInstance";

    @NonNull
    private final Timeline.Window mWindow = new Timeline.Window();
    @Nullable
    private SimpleExoPlayer mPlayer;
    /**
     * Set only when a new player is made and cleared after prepare. Later create calls on a live
     * player therefore change nothing, even with another URL or listener.
     */
    private boolean mPlayerNeedsSource;
    @Nullable
    private final TrackSelector<MappingTrackSelector.MappedTrackInfo> mTrackSelector;

    ExoPlayerInstance() {
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
        mTrackSelector = new DefaultTrackSelector(new Handler(), videoTrackSelectionFactory);
    }

    void create(@NonNull Activity activity, String streamURL, boolean hasRtmpSource, boolean isHlsFormat, ExoPlayer.EventListener listener, @Nullable HlsMediaSource.StartOffsetReceivedListener listener_offset) {
        if (mPlayer == null) {
            // The player starts as soon as it is prepared, and the listener is attached only here.
            mPlayer = ExoPlayerFactory.newSimpleInstance(activity, mTrackSelector, new DefaultLoadControl());
            mPlayer.setPlayWhenReady(true);
            mPlayer.addListener(listener);
            mPlayerNeedsSource = true;
        }

        if (mPlayerNeedsSource) {
            DataSource.Factory dataSourceFactory;
            // RTMP streams use their own data source; everything else goes over HTTP with an app
            // user agent.
            if (hasRtmpSource) {
                dataSourceFactory = new RtmpDataSourceFactory(BANDWIDTH_METER);
            } else {
                String userAgent = Util.getUserAgent(activity, "GaltalorAndroidPlayer");
                dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, BANDWIDTH_METER);
            }
            MediaSource videoSource;
            // The start-offset listener is passed only to the HLS source.
            if (isHlsFormat) {
                videoSource = new HlsMediaSource(Uri.parse(streamURL), dataSourceFactory, new Handler(), null, listener_offset);
            } else {
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(Uri.parse(streamURL), dataSourceFactory, extractorsFactory, 0, new Handler(), null);
            }
            mPlayer.prepare(videoSource, false, true);
            mPlayerNeedsSource = false;
        }
    }

    void seek(long position_ms) {
        if (mPlayer != null && position_ms != -1) {
            GaltalorLog.d(TAG, "Seek to " + position_ms);
            mPlayer.seekTo(position_ms);
        }
    }

    void play(boolean play) {
        if (mPlayer != null) {
            GaltalorLog.d(TAG, "set play when ready " + play);
            mPlayer.setPlayWhenReady(play);
        }
    }

    long getCurrentSeekablePosition() {
        if (mPlayer != null) {
            Timeline timeline = mPlayer.getCurrentTimeline();
            // A position is reported only when the current window is seekable; otherwise the
            // result is -1.
            if (timeline != null && timeline.getWindow(mPlayer.getCurrentWindowIndex(), mWindow).isSeekable) {
                return mPlayer.getCurrentPosition();
            }
        }
        return -1;
    }

    void release() {
        if (mPlayer != null) {
            mPlayer.release();
            // Nulled so isPlayerNull reports true and the next create builds a new player.
            mPlayer = null;
            GaltalorLog.d(TAG, "release");
        }
    }

    boolean isPlayerNull() {
        return mPlayer == null;
    }

    @Nullable
    SimpleExoPlayer getPlayer() {
        return mPlayer;
    }
}
