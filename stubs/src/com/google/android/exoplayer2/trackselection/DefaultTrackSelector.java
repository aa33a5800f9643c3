// Stand-in for ExoPlayer 2's DefaultTrackSelector: only the constructor the SDK calls. The
// stand-in player plays a single track, so there is no choice to make.
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public final class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
