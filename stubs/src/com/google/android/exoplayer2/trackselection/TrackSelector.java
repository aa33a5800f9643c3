// Stand-in for ExoPlayer 2's TrackSelector: only the type the SDK names.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector<T> {
}
