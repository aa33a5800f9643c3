// Stand-in for ExoPlayer 2's Timeline: a single window, seekable or not, as the SDK reads it, and
// its duration when the media gives one.
package com.google.android.exoplayer2;

public final class Timeline {

    public static final class Window {

        public boolean isSeekable;
    }

    private final boolean mSeekable;
    private final long mDurationMs;

    public Timeline(boolean seekable) {
        this(seekable, C.TIME_UNSET);
    }

    /**
     * A window of a known duration, or C.TIME_UNSET.
     */
    public Timeline(boolean seekable, long durationMs) {
        mSeekable = seekable;
        mDurationMs = durationMs;
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    public int getWindowCount() {
        return 1;
    }

    public int getPeriodCount() {
        return 1;
    }

    /**
     * Fills and returns the given window.
     */
    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException("Window " + windowIndex);
        }
        window.isSeekable = mSeekable;
        return window;
    }
}
