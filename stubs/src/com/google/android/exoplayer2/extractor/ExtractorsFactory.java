// Stand-in for ExoPlayer 2's ExtractorsFactory: only the type the SDK names.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
