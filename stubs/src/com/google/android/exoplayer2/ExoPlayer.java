// Stand-in for ExoPlayer 2's ExoPlayer interface: only the members the SDK calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    /**
     * Player events, delivered on the main looper.
     */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPositionDiscontinuity();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(EventListener listener);

    /**
     * Opens the source in the background: STATE_BUFFERING now, then STATE_READY, or
     * onPlayerError followed by STATE_IDLE.
     */
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    long getCurrentPosition();

    /**
     * Null until a source has been opened.
     */
    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    void release();
}
