// Stand-in for the native RTMP client library that RtmpDataSource calls: no RTMP session is made.
// An rtmp:// or rtmps:// URL with a host opens, and reads give no bytes until close.
package com.galtalor.android.mss.sdk;

import java.net.URI;
import java.net.URISyntaxException;

class RtmpClient {

    private boolean mConnected;

    /**
     * Returns 1 when connected, -1 when the URL is not an RTMP URL.
     */
    int open(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            mConnected = uri.getHost() != null && ("rtmp".equalsIgnoreCase(scheme) || "rtmps".equalsIgnoreCase(scheme));
        } catch (URISyntaxException e) {
            mConnected = false;
        }
        return mConnected ? 1 : -1;
    }

    /**
     * Returns the number of bytes read: 0 while connected, as no media arrives here, and -2
     * (read error) when not connected.
     */
    int read(byte[] data, int offset, int size) {
        return mConnected ? 0 : -2;
    }

    /**
     * Returns 1 when connected, else 0.
     */
    int isConnected() {
        return mConnected ? 1 : 0;
    }

    /**
     * Returns 1 when the session timed out, else 0; without a session there is no timeout.
     */
    int isTimedout() {
        return 0;
    }

    void close() {
        mConnected = false;
    }
}
