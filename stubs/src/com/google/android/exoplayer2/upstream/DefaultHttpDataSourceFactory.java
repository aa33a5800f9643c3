// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: its data sources fetch the URI over
// HTTP(S) with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MS = 8000;

    private final String mUserAgent;
    private final TransferListener<? super DataSource> mListener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        mUserAgent = userAgent;
        mListener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource();
    }

    private final class HttpDataSource implements DataSource {

        private Uri mUri;
        private HttpURLConnection mConnection;
        private InputStream mInputStream;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            mConnection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
            mConnection.setConnectTimeout(TIMEOUT_MS);
            mConnection.setReadTimeout(TIMEOUT_MS);
            mConnection.setRequestProperty("User-Agent", mUserAgent);
            int responseCode = mConnection.getResponseCode();
            // A response outside 2xx fails here with a plain IOException, where the library throws
            // its InvalidResponseCodeException, which carries the response code.
            if (responseCode < 200 || responseCode > 299) {
                mConnection.disconnect();
                mConnection = null;
                throw new IOException("Response code " + responseCode + " for " + mUri);
            }
            mInputStream = mConnection.getInputStream();
            if (mListener != null) {
                mListener.onTransferStart(this, dataSpec);
            }
            // The length comes only from Content-Length in this stub, while the library's source
            // also reads the Content-Range header.
            long length = mConnection.getContentLengthLong();
            return length < 0 ? C.LENGTH_UNSET : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int read = mInputStream.read(buffer, offset, readLength);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (mListener != null) {
                mListener.onBytesTransferred(this, read);
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() throws IOException {
            if (mConnection != null) {
                try {
                    mInputStream.close();
                } finally {
                    mConnection.disconnect();
                    mConnection = null;
                    if (mListener != null) {
                        mListener.onTransferEnd(this);
                    }
                }
            }
        }
    }
}
