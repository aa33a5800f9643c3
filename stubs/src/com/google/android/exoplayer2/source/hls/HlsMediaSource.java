// Stand-in for ExoPlayer 2's HlsMediaSource with the custom StartOffsetReceivedListener: only the
// members the SDK calls. It fetches the playlist and reports its start offset; it loads no
// segments.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {

    public interface EventListener {

        void onLoadError(IOException error);
    }

    public interface StartOffsetReceivedListener {

        /**
         * The playlist's start offset in seconds, 0 when it gives none.
         */
        void onStartOffsetReceived(double seconds);
    }

    private static final Pattern START_TIME_OFFSET = Pattern.compile("^#EXT-X-START:.*?\\bTIME-OFFSET=(-?[0-9]+(?:\\.[0-9]+)?)");

    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;
    private final Handler mEventHandler;
    private final EventListener mEventListener;
    private final StartOffsetReceivedListener mStartOffsetListener;
    private volatile boolean mReleased;

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, EventListener eventListener, StartOffsetReceivedListener startOffsetListener) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
        mEventHandler = eventHandler;
        mEventListener = eventListener;
        mStartOffsetListener = startOffsetListener;
    }

    /**
     * Reads the whole playlist, which must start with #EXTM3U, and posts its start offset to the
     * event handler before returning a seekable timeline.
     */
    @Override
    public Timeline prepareSource() throws IOException {
        final String playlist;
        try {
            playlist = load();
            if (!playlist.startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + mUri);
            }
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mEventListener != null) {
                        mEventListener.onLoadError(e);
                    }
                }
            });
            throw e;
        }
        final double startOffset = parseStartOffset(playlist);
        post(new Runnable() {
            @Override
            public void run() {
                if (mStartOffsetListener != null) {
                    mStartOffsetListener.onStartOffsetReceived(startOffset);
                }
            }
        });
        // The timeline has no duration here, unlike the library's HLS timeline, which takes its
        // window duration from the playlist's segments; no segments are loaded in this stub.
        return new Timeline(true);
    }

    @Override
    public void releaseSource() {
        mReleased = true;
    }

    /**
     * The playlist is fetched once on the calling thread with no retry, whereas the library loads
     * it on its own loader thread and retries failed loads.
     */
    private String load() throws IOException {
        DataSource dataSource = mDataSourceFactory.createDataSource();
        dataSource.open(new DataSpec(mUri));
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                output.write(buffer, 0, read);
            }
            return output.toString("UTF-8").trim();
        } finally {
            dataSource.close();
        }
    }

    private static double parseStartOffset(String playlist) {
        for (String line : playlist.split("\\r?\\n")) {
            Matcher matcher = START_TIME_OFFSET.matcher(line.trim());
            if (matcher.find()) {
                return Double.parseDouble(matcher.group(1));
            }
        }
        return 0;
    }

    /**
     * Runs the task on the event handler unless the player has dropped this source by then.
     */
    private void post(final Runnable task) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) {
                    task.run();
                }
            }
        });
    }
}
