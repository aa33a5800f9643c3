// Stand-in for ExoPlayer 2's Timeline: a single window, seekable or not, as the SDK reads it.
package com.google.android.exoplayer2;

public final class Timeline {

    public static final class Window {

        public boolean isSeekable;
    }

    private final boolean mSeekable;

    public Timeline(boolean seekable) {
        mSeekable = seekable;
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
