/*
 * Shows one camera: it takes the camera, a site id and a token through fragment arguments, loads a
 * preview picture into the layout and, when the camera button is pressed, either opens a contact
 * screen or fetches an HLS stream address and opens a video player on it. onCreate must read the
 * arguments before the view is built, because updateDisplay and the loaders use mCamera and
 * mSiteId. The view holder is rebuilt on each onCreateView, and updateDisplay runs on each create
 * and resume, so the preview is requested again whenever the fragment comes back. The options
 * menu's refresh item forces a reload.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.activities.ContactSCActivity;
import com.galtalor.homecontrol.activities.VideoViewActivity;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Camera;
import com.galtalor.homecontrol.api.bean.Stream;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.UtilsMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Display a simple camera : a preview image, a date indication and a button to launch the video
 */
public class HCSCameraFragment extends BaseFragment {
    final String TAG = HCSCameraFragment.class.getSimpleName();

    /**
     * Argument key for the parcelable camera; newInstance writes it and onCreate reads it, so both
     * must use this constant.
     */
    static final String CAMERA_ARG = "cameraArgFrag";

    Camera mCamera;

    String mSiteId;

    String mArcsoftToken;

    AccountManager mHelper;

    ViewHolder mHolder;

    /**
     * Set true once an MSC camera's thumbnail request has been issued, and set back to false by
     * the refresh action.
     */
    public boolean isThumbnailLoaded = false;

    boolean isLoadingThumbnail = false;

    /**
     * One listener is shared across redraws; updateDisplay reattaches it because the holder's
     * button is a new view after each onCreateView.
     */
    View.OnClickListener mVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadStream();
        }
    };

    /**
     * The site id and token are stored under string keys that onCreate reads back verbatim;
     * changing a key on only one side leaves that field null.
     */
    public static HCSCameraFragment newInstance(Camera camera, String siteId, String arcsoftToken) {
        HCSCameraFragment fragment = new HCSCameraFragment();
        Bundle args = new Bundle();
        args.putParcelable(CAMERA_ARG, camera);
        args.putString("selected_site_position", siteId);
        args.putString("selected_site_arcsoft_token", arcsoftToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arcsoft cameras are not streamed here: the user is sent to the contact screen with no
     * extras, and all other cameras go through loadHCSStream.
     */
    void loadStream() {
        if (mCamera.isArcsoftCamera()) {
            Intent i = new Intent(getActivity(), ContactSCActivity.class);
            startActivity(i);
        } else {
            loadHCSStream();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments the camera, site id and token all stay null.
        if (data != null) {
            mCamera = data.getParcelable(CAMERA_ARG);
            mSiteId = data.getString("selected_site_position");
            mArcsoftToken = data.getString("selected_site_arcsoft_token");
        }
        // Needed for onCreateOptionsMenu to be called, which is what adds the refresh item.
        setHasOptionsMenu(true);
        mHelper = AccountManager.Companion.get();
    }

    /**
     * Shows the main layout, hides the MSC label and launch button, wires the camera button and
     * then starts the preview load. It needs mHolder, so it can only run after onCreateView.
     */
    void updateDisplay() {
        mHolder.mainLayout.setVisibility(View.VISIBLE);
        mHolder.mscLabel.setVisibility(View.INVISIBLE);
        mHolder.mscLaunchButton.setVisibility(View.INVISIBLE);
        mHolder.button.setOnClickListener(mVideoListener);
        Log.i(TAG, "update display");
        loadPreview();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        mHolder = new ViewHolder(v);
        updateDisplay();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "resume");
        updateDisplay();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.camera, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Clearing the flag first marks the thumbnail as stale, then the preview path loads it
            // again.
            case R.id.action_refresh:
                isThumbnailLoaded = false;
                Log.i(TAG, "reload thumbnail");
                loadPreview();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void loadPreview() {
        Log.i(TAG, "load preview");
        // The date view is reset to the plain today string before any loader runs. A GaltaLor
        // camera that is not MSC takes neither branch below, so only this reset happens.
        mHolder.date.setText(getString(R.string.today));
        // Cameras that are neither MSC nor GaltaLor get a preview here, MSC ones their thumbnail. The
        // loader receives the preview and date views plus R.string.today_at.
        if (!mCamera.isCameraMSC() && !mCamera.isGaltaLorCamera()) {
            mHolder.previewLoading.setVisibility(View.GONE);
            ApiUtils.loadPreviewWithCorrectMethod(getActivity(), mHelper.getToken(), mSiteId, mCamera.getDeviceId(), mHolder.preview, mHolder.date, R.string.today_at);
        } else if (mCamera.isCameraMSC()) {
            loadThumbnail();
        }
    }

    private void loadHCSStream() {
        // The indeterminate dialog covers the screen until the request ends, and both outcomes
        // dismiss it first. The "hls" argument asks the API for that stream format.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.getting_flux), true);
        getApi().getCameraStream(mHelper.getToken(), mSiteId, mCamera.getDeviceId(), "hls", new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                dialog.dismiss();
                // A reply that arrives but is not ok goes to failure(null), so the user sees the
                // same stream error as for a network failure.
                if (baseResponse.isOk()) {
                    Stream stream = ApiUtils.parsePayloadItem(baseResponse.getPayload(), Stream.class);
                    // The parsed stream's location is handed to the video screen along with the
                    // site and device ids.
                    startActivity(VideoViewActivity.createIntent(getActivity(), stream.getLocation(), mSiteId, mCamera.getDeviceId()));
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                UtilsMessage.showError(getActivity(), R.string.camera_error_loadstream);
            }
        });
    }

    /**
     * An MSC camera gets its picture here, with its preview and when its page is selected.
     */
    public void loadThumbnail() {
        // The check is repeated here, so a call on a non-MSC camera does nothing and leaves the
        // flag unchanged. The loading spinner is hidden before the request starts, not after it
        // ends.
        if (mCamera.isCameraMSC()) {
            mHolder.previewLoading.setVisibility(View.GONE);
            ApiUtils.loadPreviewWithCorrectMethod(getActivity(), mHelper.getToken(), mSiteId, mCamera.getDeviceId(), mHolder.preview, mHolder.date, R.string.today_at);
            isThumbnailLoaded = true;
        }
    }

    /**
     * Holds the widgets of one inflated camera layout; the constructor binds all nine annotated
     * fields in one call.
     */
    static class ViewHolder {
        @InjectView(R.id.camera_button)
        ImageButton button;
        @InjectView(R.id.camera_date)
        TextView date;
        @InjectView(R.id.camera_preview)
        ImageView preview;
        @InjectView(R.id.msc_explanation_label)
        TextView mscLabel;
        @InjectView(R.id.camera_text)
        TextView text;
        @InjectView(R.id.main_layout)
        RelativeLayout mainLayout;
        @InjectView(R.id.msc_launch_action)
        Button mscLaunchButton;
        @InjectView(R.id.loading_preview)
        ProgressBar previewLoading;
        @InjectView(R.id.camera_preview_wrapper)
        RelativeLayout previewLayout;

        ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

}
