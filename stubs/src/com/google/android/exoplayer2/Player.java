// Stand-in for ExoPlayer 2's Player: only the playback state constants the SDK reads.
package com.google.android.exoplayer2;

public interface Player {

    /**
     * Nothing is prepared, or preparing failed.
     */
    int STATE_IDLE = 1;
    /**
     * The media is being opened.
     */
    int STATE_BUFFERING = 2;
    /**
     * The media is open and plays when playWhenReady is set.
     */
    int STATE_READY = 3;
    /**
     * The media played to its end.
     */
    int STATE_ENDED = 4;
}
