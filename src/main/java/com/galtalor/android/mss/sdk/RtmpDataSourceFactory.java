/*
 * ExoPlayer factory that builds a new RtmpDataSource per request, each sharing the factory's
 * listener, which is null when the no-argument constructor is used.
 */
package com.galtalor.android.mss.sdk;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

class RtmpDataSourceFactory implements DataSource.Factory {

    private final TransferListener<? super RtmpDataSource> mListener;

    public RtmpDataSourceFactory() {
        this(null);
    }

    RtmpDataSourceFactory(TransferListener<? super RtmpDataSource> listener) {
        mListener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new RtmpDataSource(mListener);
    }
}
