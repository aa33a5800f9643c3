// Stand-in for ExoPlayer 2's ExtractorMediaSource: only the members the SDK calls. It opens the
// media file or stream and reads its first bytes, where an MP4 file gives its duration (mvhd); it
// demuxes nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;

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
            byte[] head = new byte[SNIFF_LENGTH];
            int size = 0;
            try {
                int read;
                // A stream of unknown length gives what has arrived; a file is read up to its end.
                do {
                    read = dataSource.read(head, size, SNIFF_LENGTH - size);
                    size += Math.max(read, 0);
                } while (length != C.LENGTH_UNSET && read != C.RESULT_END_OF_INPUT && size < Math.min(length, SNIFF_LENGTH));
                if (read == C.RESULT_END_OF_INPUT && size == 0) {
                    throw new IOException("No media data at " + mUri);
                }
            } finally {
                dataSource.close();
            }
            return new Timeline(length != C.LENGTH_UNSET, mp4DurationMs(ByteBuffer.wrap(head, 0, size)));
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

    /**
     * The duration in the movie header (moov/mvhd) of an MP4 file, or C.TIME_UNSET.
     */
    private static long mp4DurationMs(ByteBuffer data) {
        int at = 0;
        int end = data.limit();
        while (at + 8 <= end) {
            int size = data.getInt(at);
            String type = new String(new byte[]{data.get(at + 4), data.get(at + 5), data.get(at + 6), data.get(at + 7)});
            if (type.equals("mvhd") && at + 28 <= end) {
                long timescale = data.getInt(at + 20) & 0xFFFFFFFFL;
                return timescale == 0 ? C.TIME_UNSET : (data.getInt(at + 24) & 0xFFFFFFFFL) * 1000 / timescale;
            } else if (type.equals("moov")) {
                end = Math.min(end, at + size);
                at += 8;
            } else if (size < 8) {
                break;
            } else {
                at += size;
            }
        }
        return C.TIME_UNSET;
    }

    @Override
    public void releaseSource() {
        mReleased = true;
    }
}
