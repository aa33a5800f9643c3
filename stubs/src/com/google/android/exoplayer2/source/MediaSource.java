// Stand-in for ExoPlayer 2's MediaSource: the stand-in player calls these two members.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    /**
     * Opens the media on the calling (loading) thread and returns its timeline.
     */
    Timeline prepareSource() throws IOException;

    /**
     * Called on the player's thread when the player drops this source; no more events follow.
     */
    void releaseSource();
}
