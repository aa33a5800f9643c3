/*
 * Plays a video URL with ExoPlayer. onCreate attaches the player to the layout's TextureView,
 * picks an HLS source when the path ends in .m3u8 and an extractor source otherwise, and starts
 * playing at once. When a site id is passed, a Runnable on the activity's Handler calls the
 * extend-stream API and reposts itself, repeating until onDestroy removes it. The player listener
 * only toggles the buffering spinner and reports errors in a toast.
 */
package com.galtalor.homecontrol.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.Constants;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Plays a stream location: a camera's live stream (site and camera given), which is extended on
 * the server while it plays, or a recorded video (no site).
 */
public class VideoViewActivity extends SecureActivity implements ExoPlayer.EventListener {

    private static final String TAG = VideoViewActivity.class.getSimpleName();
    private static final String EXTRA_LOCATION = "location";
    private static final String EXTRA_SITE_ID = "siteId";
    private static final String EXTRA_CAMERA_ID = "cameraId";
    /**
     * A live stream stops on the server unless it is extended; it is extended every 26 s.
     */
    private static final int EXTEND_DELAY_MS = Constants.Values.STREAM_EXTEND_DURATION;

    private SimpleExoPlayer mPlayer;
    private View mProgress;
    private String mSiteId;
    private int mCameraId;
    /**
     * Created on the main thread and shared by the extension timer and the player's event
     * callbacks.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mExtendStream = new Runnable() {
        @Override
        public void run() {
            // Each tick sends a request whatever the last one returned; a failure is only logged,
            // and the next attempt still follows after the delay.
            getApi().extendCameraStream(AccountManager.Companion.get().getToken(), mSiteId, mCameraId, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    Log.d(TAG, "live stream extended: " + baseResponse.isOk());
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, "live stream not extended", error);
                }
            });
            // Reposting from inside run makes the call repeat every EXTEND_DELAY_MS until
            // removeCallbacks.
            mHandler.postDelayed(this, EXTEND_DELAY_MS);
        }
    };

    /**
     * A null siteId marks a recorded video, for which no extension is scheduled.
     */
    public static Intent createIntent(Context context, String location, String siteId, int cameraId) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_SITE_ID, siteId);
        intent.putExtra(EXTRA_CAMERA_ID, cameraId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        mProgress = findViewById(R.id.progress);
        mSiteId = getIntent().getStringExtra(EXTRA_SITE_ID);
        // Defaults to 0 when the extra is missing.
        mCameraId = getIntent().getIntExtra(EXTRA_CAMERA_ID, 0);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mPlayer = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultTrackSelector(mHandler, new AdaptiveVideoTrackSelection.Factory(bandwidthMeter)),
                new DefaultLoadControl());
        mPlayer.setVideoTextureView((TextureView) findViewById(R.id.video_view));
        mPlayer.addListener(this);
        mPlayer.setPlayWhenReady(true);

        Uri location = Uri.parse(getIntent().getStringExtra(EXTRA_LOCATION));
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "GaltaLorHomecontrol"), bandwidthMeter);
        MediaSource source;
        // Only the path is checked, so /live.m3u8?token=x still selects HLS, while a path such as
        // /clip.mp4 uses the extractor source.
        if (location.getPath() != null && location.getPath().endsWith(".m3u8")) {
            source = new HlsMediaSource(location, dataSourceFactory, mHandler, null, null);
        } else {
            source = new ExtractorMediaSource(location, dataSourceFactory, new DefaultExtractorsFactory(), 0, mHandler, null);
        }
        // Both flags true: playback starts from the beginning with fresh player state.
        mPlayer.prepare(source, true, true);

        if (mSiteId != null) {
            // The first extension is sent one full delay after opening, not immediately.
            mHandler.postDelayed(mExtendStream, EXTEND_DELAY_MS);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending Runnable stops the repeat; a request already sent can still
        // complete and log.
        mHandler.removeCallbacks(mExtendStream);
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner shows only while buffering; idle, ready and ended all hide it.
        mProgress.setVisibility(playbackState == ExoPlayer.STATE_BUFFERING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "cannot play the video", error);
        // The error is shown, but the activity stays open.
        Toast.makeText(this, R.string.default_error_message, Toast.LENGTH_LONG).show();
    }
}
