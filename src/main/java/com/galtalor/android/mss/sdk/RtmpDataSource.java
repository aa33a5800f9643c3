/*
 * ExoPlayer data source that streams an RTMP URI through RtmpClient. A static lock shared by every
 * instance lets only one source have the client library open at a time: open takes it, waiting up
 * to 10 s, and close gives it back. Reads turn the client's error codes and lost connections into
 * IOException, which ends playback of that source.
 */
package com.galtalor.android.mss.sdk;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

class RtmpDataSource implements DataSource {

    private static final String TAG = "RtmpDataSource";

    /**
     * A ReentrantLock belongs to the thread that took it, so it is only released when close runs
     * on the thread that called open.
     */
    private static final ReentrantLock LIBRTMP_LOCK = new ReentrantLock();


    private final RtmpClient mRtmpClient;
    private final TransferListener<? super RtmpDataSource> mListener;

    private Uri mUri;


    RtmpDataSource(TransferListener<? super RtmpDataSource> listener) {
        mRtmpClient = new RtmpClient();
        mListener = listener;
    }


    // DataSource implementation

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mUri = dataSpec.uri;
        GaltalorLog.d(TAG, "RTMP open...");

        try {
            // Waits up to 10 s for another source to close; on timeout nothing is held and an
            // IOException is thrown.
            if (!LIBRTMP_LOCK.tryLock(10, TimeUnit.SECONDS)) {
                throw new IOException("RTMP acquiring lock timeout (10s).");
            }
        } catch (InterruptedException e) {
            throw new IOException("RTMP acquiring lock interrupt.");
        }

        int ret = mRtmpClient.open(mUri.toString());
        GaltalorLog.d(TAG, "RTMP open result: " + ret);

        if (ret != 1) {
            // Released here because the open failed; close will then find the lock not held and
            // skip the unlock.
            LIBRTMP_LOCK.unlock();
            throw new IOException("RTMP Open failed - reason: " + ret);
        }
        if (mListener != null) {
            mListener.onTransferStart(this, dataSpec);
        }
        // Stream length is unknown.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {

        int ret = mRtmpClient.read(buffer, offset, readLength);
        if (ret == -3 || ret == -1) {
            // Stream end of file
            GaltalorLog.e(TAG, "RTMP read end of stream.");
            throw new IOException("RTMP end of input.");
        } else if (ret == -2 || mRtmpClient.isConnected() != 1 || mRtmpClient.isTimedout() == 1) {
            // Connection is lost... then we will never get data again without calling a "reOpen"
            GaltalorLog.e(TAG, "RTMP read error " + ret + " " + mRtmpClient.isConnected() + " " + mRtmpClient.isTimedout());
            throw new IOException("RTMP read error.");
        } else if (ret == 0) {
            // Read zero byte.
            GaltalorLog.e(TAG, "RTMP read zero.");
        }
        if (mListener != null) {
            mListener.onBytesTransferred(this, ret);
        }
        return ret;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        GaltalorLog.d(TAG, "Close RTMP client...");
        // The client is closed only while it reports itself connected.
        if (mRtmpClient.isConnected() == 1) {
            mRtmpClient.close();
        }
        // Notify
        if (mListener != null) {
            mListener.onTransferEnd(this);
        }
        // Unlock, unless a failed or timed-out open already left it free
        if (LIBRTMP_LOCK.isHeldByCurrentThread()) {
            LIBRTMP_LOCK.unlock();
        }
        GaltalorLog.d(TAG, "RTMP Client closed.");
    }
}
