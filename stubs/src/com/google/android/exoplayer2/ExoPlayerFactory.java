// Stand-in for ExoPlayer 2's ExoPlayerFactory: only the member the SDK calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * The stand-in plays a single track with no buffer, so the selector and load control are not
     * consulted.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector<?> trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
