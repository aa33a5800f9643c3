// Stand-in for ExoPlayer 2's ExtractorMediaSource: only the members the SDK calls. It opens the
// media file or stream and reads its first bytes; it demuxes nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {

        void onLoadError(IOException error);
    }

    private static final int SNIFF_LENGTH = 4096;

    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;
    private final Handler mEventHandler;
    private final EventListener mEventListener;
    private volatile boolean mReleased;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory, int minLoadableRetryCount, Handler eventHandler, EventListener eventListener) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    /**
     * A media of known length is seekable; a stream of unknown length, such as RTMP live, is not.
     * Media that ends before its first byte fails.
     */
    @Override
    public Timeline prepareSource() throws IOException {
        try {
            DataSource dataSource = mDataSourceFactory.createDataSource();
            long length = dataSource.open(new DataSpec(mUri));
            try {
                if (dataSource.read(new byte[SNIFF_LENGTH], 0, SNIFF_LENGTH) == C.RESULT_END_OF_INPUT) {
                    throw new IOException("No media data at " + mUri);
                }
            } finally {
                dataSource.close();
            }
            return new Timeline(length != C.LENGTH_UNSET);
        } catch (final IOException e) {
            if (mEventListener != null) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased) {
                            mEventListener.onLoadError(e);
                        }
                    }
                });
            }
            throw e;
        }
    }

    @Override
    public void releaseSource() {
        mReleased = true;
    }
}
