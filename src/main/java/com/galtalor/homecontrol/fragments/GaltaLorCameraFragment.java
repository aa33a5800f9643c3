/*
 * Shows one camera as a list tile and opens its live stream on demand. onCreate looks the site up
 * asynchronously with Galtalor.getSite and keeps the device only if it is a GaltalorCamera.
 * loadThumbnail restyles the mHolder views from the superclass for a privacy, offline or snapshot
 * state. Snapshot results pass through handleResponse to updateBitmap and loading, which flip the
 * superclass flags isLoadingThumbnail and isThumbnailLoaded. mLastPreview caches the last bitmap
 * shown so that a new load can show it at once.
 */
package com.galtalor.homecontrol.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.GaltalorCamera;
import com.galtalor.android.mss.sdk.GaltalorDevice;
import com.galtalor.android.mss.sdk.GaltalorError;
import com.galtalor.android.mss.sdk.GaltalorImpl;
import com.galtalor.android.mss.sdk.GaltalorSite;
import com.galtalor.android.mss.sdk.GaltalorVideoDevice;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.activities.GaltalorCameraActivity;
import com.galtalor.homecontrol.api.bean.Camera;
import com.galtalor.homecontrol.utils.Utils;

/**
 * Fragment used to display one GaltaLor Camera
 */
public class GaltaLorCameraFragment extends HCSCameraFragment {

    /**
     * ARG_GALTALOR_CAMERA holds the camera's device id string, not the camera itself;
     * ARG_BUZZ_SITE_ID holds the id passed to Galtalor.getSite.
     */
    public static final String ARG_GALTALOR_CAMERA = "galtalorCamera";
    public static final String ARG_BUZZ_SITE_ID = "buzzSiteId";
    static final String TAG = GaltaLorCameraFragment.class.getSimpleName();

    /**
     * Set by every non-null updateBitmap call, so after a privacy or offline pass it holds that
     * state's image.
     */
    private Bitmap mLastPreview;
    @Nullable
    GaltalorSite mSite = null;
    @Nullable
    GaltalorCamera mGaltalorCamera = null;

    public GaltaLorCameraFragment() {
    }

    /**
     * Only the device id of galtalorCamera is stored, so the camera is found again through the site
     * once the fragment exists. The site argument is not stored.
     */
    public static GaltaLorCameraFragment newInstance(Camera camera,
                                                      String siteId,
                                                      GaltalorSite site,
                                                      String buzzSiteId,
                                                      @Nullable GaltalorCamera galtalorCamera,
                                                      String arcsoftToken) {
        GaltaLorCameraFragment fragment = new GaltaLorCameraFragment();

        Bundle bundle = new Bundle();
        // Only ARG_BUZZ_SITE_ID and ARG_GALTALOR_CAMERA are read back in this class; the other
        // keys are put for other readers of the arguments.
        bundle.putParcelable("cameraArgFrag", camera);
        bundle.putString("selected_site_position", siteId);
        bundle.putString("selected_site_arcsoft_token", arcsoftToken);
        bundle.putString(ARG_BUZZ_SITE_ID, buzzSiteId);

        if (galtalorCamera != null) {
            bundle.putString(ARG_GALTALOR_CAMERA, galtalorCamera.getDeviceId());
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to the defaults given here, so the lookup still runs when
            // newInstance got a null camera.
            final String site_id = bundle.getString(ARG_BUZZ_SITE_ID, "");
            final String device_id = bundle.getString(ARG_GALTALOR_CAMERA, "");

            // mSite and mGaltalorCamera stay null until this callback runs. Until then loadThumbnail
            // and loadStream do nothing.
            Galtalor.getSite(site_id, new GaltalorImpl.GetSiteResult() {
                @Override
                public void onResult(GaltalorSite galtalorSite, GaltalorError galtalorError) {
                    // On error, mSite and mGaltalorCamera keep their earlier values, so the tile
                    // stays in whatever state it had.
                    if (galtalorError != null) {
                        // the view only exists once onCreateView has run
                        View back = getView();
                        if (back != null) {
                            Snackbar.make(back, "error - " + galtalorError, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        mSite = galtalorSite;
                        // mSite is set before the device lookup, so loadStream never sees a camera
                        // without its site.
                        GaltalorDevice device = mSite.getDevice(device_id);
                        // Only a GaltalorCamera is kept. Any other device type leaves mGaltalorCamera
                        // unchanged.
                        if (device != null && device instanceof GaltalorCamera) {
                            mGaltalorCamera = (GaltalorCamera) device;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadThumbnail() {

        Log.i(TAG, "loadThumbnail mGaltalorCamera = " + mGaltalorCamera);
        Log.i(TAG, "loadThumbnail isLoadingThumbnail = " + isLoadingThumbnail);

        // Resets every style that a privacy or offline pass may have left on the reused holder;
        // each branch below then applies only its own changes.
        mHolder.mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_item_background));
        mHolder.date.setTextColor(getResources().getColor(R.color.galtalor_gray));
        mHolder.mainLayout.setOnClickListener(null);
        mHolder.previewLayout.setBackgroundDrawable(null);
        mHolder.preview.clearColorFilter();
        mHolder.text.setVisibility(View.GONE);

        mHolder.button.setVisibility(View.VISIBLE);
        mHolder.previewLoading.setVisibility(View.VISIBLE);
        mHolder.mscLabel.setVisibility(View.GONE);

        // Privacy shows a fitted privacy image on an orange card with the play button still
        // visible, and fetches no snapshot; loading is not called, so the loading flags keep their
        // values.
        if (mGaltalorCamera != null && mGaltalorCamera.getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.PRIVACY) {
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.camera_player_privacy_on)).getBitmap();
            updateBitmap(bitmap, ImageView.ScaleType.FIT_CENTER);
            mHolder.previewLoading.setVisibility(View.GONE);
            mHolder.mainLayout.setBackgroundColor(getResources().getColor(R.color.galtalor_orange));
            mHolder.date.setTextColor(getResources().getColor(R.color.white_pressed_orange));
            mHolder.text.setVisibility(View.VISIBLE);
            mHolder.text.setText(getResources().getString(R.string.player_error_msc_private_mode_title));
            mHolder.text.setTextColor(getResources().getColor(R.color.white_pressed_orange));
        } else if (mGaltalorCamera != null && mGaltalorCamera.getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.OFFLINE) {
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_camera_offline)).getBitmap();
            updateBitmap(bitmap, ImageView.ScaleType.CENTER);
            mHolder.button.setVisibility(View.GONE);
            mHolder.previewLoading.setVisibility(View.GONE);
            mHolder.date.setTextColor(getResources().getColor(R.color.black));
            mHolder.text.setVisibility(View.VISIBLE);
            mHolder.text.setText(getResources().getString(R.string.player_error_msc_offline_title));
            mHolder.text.setTextColor(getResources().getColor(R.color.black));
            mHolder.previewLayout.setBackgroundColor(getResources().getColor(R.color.grey));
            mHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadStream();
                }
            });
            mHolder.preview.setColorFilter(getResources().getColor(R.color.white));

        } else if (mGaltalorCamera != null && !isLoadingThumbnail) {
            Log.i(TAG, "mGaltalorCamera getSnapshot");
            loading(true);

            mGaltalorCamera.getSnapshot(new GaltalorVideoDevice.GetSnapshotCallback() {
                @Override
                public boolean shouldRefreshSnapshot() {
                    return true;
                }

                @Override
                public void onPreviewResult(GaltalorError galtalorError, Bitmap bitmap) {
                    Log.w(TAG, "onPreviewResult");
                    handleResponse(galtalorError, bitmap);
                }

                @Override
                public void onSnapshotResult(GaltalorError galtalorError, Bitmap bitmap) {
                    Log.w(TAG, "onSnapshotResult");
                    handleResponse(galtalorError, bitmap);
                }
            });
            Log.w(TAG, "last preview ? " + mLastPreview);
            // Shows the cached bitmap with CENTER_CROP; if no result has arrived yet, this is the
            // image from the previous load.
            if (mLastPreview != null) {
                updateBitmap(mLastPreview);
            }
        } else {
            // Reached when the camera is unresolved or a load is running; the views keep the reset
            // styling, with the spinner visible.
            Log.w(TAG, "don't loadThumbnail - mGaltalorCamera is null or isLoadingThumbnail");
        }
    }

    /**
     * An error whose message contains "pending" leaves loading on, so the spinner stays and a
     * later result must end it. Any other error ends loading and keeps the current image. Example:
     * "request pending" keeps isLoadingThumbnail true, so loadThumbnail skips new requests until
     * the next result arrives.
     */
    private void handleResponse(GaltalorError galtalorError, Bitmap bitmap) {
        Log.e(TAG, "handle response");
        if (galtalorError != null) {
            Log.e(TAG, "handleResponse :: error - " + galtalorError.errorMessage);
            if (!galtalorError.errorMessage.contains("pending")) {
                loading(false);
            }
        } else {
            updateBitmap(bitmap);
            loading(false);
        }
    }

    /**
     * The two flags are always opposite, and the spinner and button swap. For example,
     * loading(true) gives isLoadingThumbnail true, isThumbnailLoaded false, spinner VISIBLE and
     * button GONE.
     */
    private void loading(boolean enable) {
        Log.e(TAG, "loading " + enable);
        isLoadingThumbnail = enable;
        isThumbnailLoaded = !enable;
        mHolder.previewLoading.setVisibility(enable ? View.VISIBLE : View.GONE);
        mHolder.button.setVisibility(!enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the camera activity to load the stream
     */
    @Override
    void loadStream() {
        Log.i(TAG, "load stream");
        // Passes the site id from the SDK site rather than the bundle's siteId; a tap before the
        // lookup resolves does nothing.
        if (mSite != null && mGaltalorCamera != null) {
            startActivity(GaltalorCameraActivity.Companion.getIntent(getActivity(), mSite.site_id, mGaltalorCamera.getDeviceId()));
        }
    }

    /**
     * Loads the preview, then the thumbnail
     */
    @Override
    public void loadPreview() {
        Log.i(TAG, "loadPreview");
        // The superclass runs first, so the thumbnail styling is applied last.
        super.loadPreview();
        loadThumbnail();
    }

    //Configure bitmap and update view
    private void updateBitmap(Bitmap resource) {
        // CENTER_CROP is for snapshots; the privacy and offline images pass their own scale type.
        updateBitmap(resource, ImageView.ScaleType.CENTER_CROP);
    }

    private void updateBitmap(Bitmap resource, ImageView.ScaleType scaleType) {
        Log.w(TAG, "updateBitmap " + resource);
        // A null bitmap changes nothing: the image, the cache and the date all keep their values.
        if (resource != null) {
            mLastPreview = resource;

            mHolder.preview.setImageBitmap(resource);
            mHolder.preview.setScaleType(scaleType);

            Activity activity = getActivity();

            // The "today at" label uses the current time, not the snapshot's time, and is skipped
            // while detached.
            if (activity != null) {
                String dateStr = activity.getString(R.string.today_at, Utils.getCurrentTime());
                mHolder.date.setText(dateStr);
            }
        }
    }
}
