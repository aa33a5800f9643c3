// Stand-in for ExoPlayer 2's TrackSelection: only the factory type the SDK names.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
