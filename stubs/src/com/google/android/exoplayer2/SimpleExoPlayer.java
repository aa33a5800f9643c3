// Stand-in for ExoPlayer 2's SimpleExoPlayer: only the members the SDK calls. It opens the media
// through its source on a background thread and keeps a playback clock, which ends the media of a
// known duration; it decodes and renders nothing.
package com.google.android.exoplayer2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public final class SimpleExoPlayer implements ExoPlayer {

    /**
     * Video events, delivered on the main looper.
     */
    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        void onVideoTracksDisabled();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private VideoListener mVideoListener;
    private MediaSource mMediaSource;
    private Timeline mTimeline;
    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    /**
     * Playback position at mPositionClockMs (SystemClock.elapsedRealtime()).
     */
    private long mPositionMs;
    private long mPositionClockMs;
    /**
     * Bumped by each prepare and by release, so results of an older preparation are dropped.
     */
    private int mGeneration;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
        mVideoListener = listener;
    }

    /**
     * Nothing is rendered, so the surface is not kept.
     */
    public void setVideoSurface(Surface surface) {
    }

    /**
     * Nothing is rendered, so the view is not kept. No hardware renderer runs here to give the view
     * its surface texture once it shows, so the player gives it one.
     */
    public void setVideoTextureView(TextureView textureView) {
        if (textureView != null && textureView.getSurfaceTexture() == null) {
            textureView.setSurfaceTexture(new SurfaceTexture(0));
        }
    }

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int generation = ++mGeneration;
        if (mMediaSource != null) {
            mMediaSource.releaseSource();
        }
        mMediaSource = mediaSource;
        if (resetPosition) {
            seekTo(0);
        }
        if (resetState) {
            mTimeline = null;
        }
        setPlaybackState(STATE_BUFFERING);
        for (EventListener listener : mListeners) {
            listener.onLoadingChanged(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Timeline timeline = null;
                Exception error = null;
                try {
                    timeline = mediaSource.prepareSource();
                } catch (Exception e) {
                    error = e;
                }
                final Timeline preparedTimeline = timeline;
                final Exception preparationError = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSourcePrepared(generation, preparedTimeline, preparationError);
                    }
                });
            }
        }, "ExoPlayerStandInLoader").start();
    }

    /**
     * Runs on the main looper. A listener may release or prepare the player again, which stops
     * the remaining notifications of this preparation.
     */
    private void onSourcePrepared(int generation, Timeline timeline, Exception error) {
        for (EventListener listener : mListeners) {
            if (generation != mGeneration) {
                return;
            }
            listener.onLoadingChanged(false);
        }
        if (error != null) {
            ExoPlaybackException playbackException = new ExoPlaybackException(error);
            for (EventListener listener : mListeners) {
                if (generation != mGeneration) {
                    return;
                }
                listener.onPlayerError(playbackException);
            }
            if (generation == mGeneration) {
                setPlaybackState(STATE_IDLE);
            }
            return;
        }
        mTimeline = timeline;
        for (EventListener listener : mListeners) {
            if (generation != mGeneration) {
                return;
            }
            listener.onTimelineChanged(timeline, null);
        }
        if (generation == mGeneration) {
            setPlaybackState(STATE_READY);
            mMainHandler.post(mEndCheck);
        }
        if (generation == mGeneration && mVideoListener != null) {
            mVideoListener.onRenderedFirstFrame();
        }
    }

    private void setPlaybackState(int playbackState) {
        // The clock is folded first, so the time spent in the old state is counted by its rule.
        seekTo(getCurrentPosition());
        mPlaybackState = playbackState;
        notifyPlayerStateChanged();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            seekTo(getCurrentPosition());
            mPlayWhenReady = playWhenReady;
            notifyPlayerStateChanged();
            mMainHandler.removeCallbacks(mEndCheck);
            mMainHandler.post(mEndCheck);
        }
    }

    /**
     * Reports STATE_ENDED when the position of a playing media reaches its duration.
     */
    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            long duration = mTimeline == null ? C.TIME_UNSET : mTimeline.getDurationMs();
            if (mPlaybackState == STATE_READY && mPlayWhenReady && duration != C.TIME_UNSET) {
                long left = duration - getCurrentPosition();
                if (left > 0) {
                    mMainHandler.postDelayed(this, left);
                } else {
                    setPlaybackState(STATE_ENDED);
                }
            }
        }
    };

    private void notifyPlayerStateChanged() {
        final int generation = mGeneration;
        for (EventListener listener : mListeners) {
            if (generation != mGeneration) {
                return;
            }
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
        mPositionClockMs = SystemClock.elapsedRealtime();
    }

    /**
     * Advances with the clock while ready and playing.
     */
    @Override
    public long getCurrentPosition() {
        if (mPlaybackState == STATE_READY && mPlayWhenReady) {
            return mPositionMs + SystemClock.elapsedRealtime() - mPositionClockMs;
        }
        return mPositionMs;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return mTimeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    /**
     * Stops every notification, including those of a preparation still running.
     */
    @Override
    public void release() {
        mGeneration++;
        mMainHandler.removeCallbacks(mEndCheck);
        if (mMediaSource != null) {
            mMediaSource.releaseSource();
            mMediaSource = null;
        }
        seekTo(getCurrentPosition());
        mPlaybackState = STATE_IDLE;
        mTimeline = null;
        mListeners.clear();
        mVideoListener = null;
    }
}
