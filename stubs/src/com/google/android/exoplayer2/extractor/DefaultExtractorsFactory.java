// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: the stand-in player demuxes nothing, so it
// holds no extractors.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
