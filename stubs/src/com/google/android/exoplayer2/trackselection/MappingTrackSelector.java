// Stand-in for ExoPlayer 2's MappingTrackSelector: only the types the SDK names.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector extends TrackSelector<MappingTrackSelector.MappedTrackInfo> {

    public static final class MappedTrackInfo {

        private MappedTrackInfo() {
        }
    }
}
