// Stand-in for ExoPlayer 2's DataSource: only the members the SDK implements and calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {

        DataSource createDataSource();
    }

    /**
     * Returns the length of the data, or C.LENGTH_UNSET when it is not known.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Returns the number of bytes read, or C.RESULT_END_OF_INPUT at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
