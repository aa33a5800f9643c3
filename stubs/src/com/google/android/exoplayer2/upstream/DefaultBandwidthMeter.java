// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: it receives the transfers of every data
// source. The stand-in player plays a single track and chooses no bitrate, so no estimate is kept.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener<Object> {

    public DefaultBandwidthMeter() {
    }

    @Override
    public void onTransferStart(Object source, DataSpec dataSpec) {
    }

    @Override
    public void onBytesTransferred(Object source, int bytesTransferred) {
    }

    @Override
    public void onTransferEnd(Object source) {
    }
}
