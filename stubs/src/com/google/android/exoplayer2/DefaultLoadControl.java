// Stand-in for ExoPlayer 2's DefaultLoadControl: the stand-in player opens each source once and
// keeps no buffer, so there is nothing to control.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}
