/*
 * Shows a site's cameras in a pager with a title indicator and a bottom bar for snapshot, record
 * and record-list actions. onCreate requests the camera list, and onCamerasLoaded records whether
 * MSC and GaltaLor cameras are present. When GaltaLor cameras exist, it also fetches their devices
 * from the SDK site; displayScreen builds the CameraAdapter once canLoadDisplay allows. On resume
 * and on each page change, the bottom bar is updated and the server is asked for a recording in
 * progress. A found recording starts a one-second Timer that writes the elapsed minutes and
 * seconds. Taps go through cameraActions to API calls on the current page's camera.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.GaltalorCamera;
import com.galtalor.android.mss.sdk.GaltalorDevice;
import com.galtalor.android.mss.sdk.GaltalorError;
import com.galtalor.android.mss.sdk.GaltalorImpl;
import com.galtalor.android.mss.sdk.GaltalorSite;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.activities.RecordsActivity;
import com.galtalor.homecontrol.adapters.CameraAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Camera;
import com.galtalor.homecontrol.api.bean.Video;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.Utils;
import com.galtalor.homecontrol.utils.UtilsMessage;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CamerasFragment extends BaseFragment {

    final String TAG = CamerasFragment.class.getSimpleName();

    @InjectView(R.id.progress) ProgressBar mProgress;
    @InjectView(R.id.pager) ViewPager mPager;
    @InjectView(R.id.indicator) TitlePageIndicator mIndicator;

    @InjectView(R.id.record_inprogress) View mRecordInProgressContainer;
    private Video mVideoInRecord;  // only non null if a video is in progress

    @InjectView(R.id.camera_rec) ImageButton mIbRecord;
    @InjectView(R.id.duration) TextView mDuration;
    @InjectView(R.id.bottom_bar) LinearLayout mBottomBar;
    /**
     * Replaced each time a recording is found and cancelled in onDestroyView, so at most one
     * ticker runs from this field.
     */
    private Timer myTimer;

    private AccountManager mHelper;
    private String mSiteId;
    private String mArcsoftToken;
    private String mBuzzSiteId;
    /**
     * Set by onCamerasLoaded and combined with the two loaded flags in canLoadDisplay.
     */
    private boolean mHasAnyHCSCam;
    private boolean mHasAnyGaltaLorCam;
    private CameraAdapter mAdapter;     // adapter encapsulating fragments

    /**
     * The site id is stored under the "selected_site_position" key, and onCreate reads it back
     * from that same key.
     */
    public static CamerasFragment newInstance(String siteId, String buzzSiteId, String arcSoftToken) {
        CamerasFragment fragment = new CamerasFragment();
        Bundle args = new Bundle();
        args.putString("selected_site_position", siteId);
        args.putString("selected_site_buzzsite", buzzSiteId);
        args.putString("selected_site_arcsoft_token", arcSoftToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSiteId = getArguments().getString("selected_site_position");
            mArcsoftToken = getArguments().getString("selected_site_arcsoft_token");
            mBuzzSiteId = getArguments().getString("selected_site_buzzsite");
        }

        // This account's token accompanies every API request this fragment makes.
        mHelper = AccountManager.Companion.get();

        // Load cameras
        getApi().getCamerasList(mHelper.getToken(), mSiteId,
                new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse,
                                        Response response) {
                        if (baseResponse.isOk()) {
                            onCamerasLoaded(baseResponse.getPayload());
                        } else {
                            // A non-ok reply goes through the failure path with a null error, so
                            // both cases hide progress and show the same message.
                            failure(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // mProgress is still null if the reply arrives before onCreateView has
                        // injected the views.
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                        }
                        UtilsMessage.showError(CamerasFragment.this.getActivity(),
                                R.string.cameras_error_load);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_cameras, container, false);
        ButterKnife.inject(this, res);

        // When the view is recreated with an adapter already built, it is reattached instead of
        // showing progress again.
        if (mAdapter != null) {
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
        } else {
            mProgress.setVisibility(View.VISIBLE);
        }

        // The bar is hidden until updateBottomBarVisibility decides for the current page.
        mBottomBar.setVisibility(View.INVISIBLE);

        return res;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_camera);
        }

        updateBottomBarVisibility();
        // Does nothing until displayScreen has created the adapter.
        loadVideoInProgress();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks that would otherwise keep writing to this view's duration field.
        if (myTimer != null)
            myTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Set once getSite succeeds and passed to every CameraAdapter built afterwards.
     */
    private GaltalorSite mSite = null;

    private void onCamerasLoaded(JsonObject payload) {
        final List<Camera> cameras = ApiUtils.parsePayloadItems(payload,
                Camera.class);
        // Both flags are reset, and the loop stops as soon as both camera kinds have been seen.
        mHasAnyHCSCam = false;
        mHasAnyGaltaLorCam = false;

        for (Camera c : cameras) {
            if (c.isCameraMSC()) {
                mHasAnyHCSCam = true;
            }
            if (c.isGaltaLorCamera()) {
                mHasAnyGaltaLorCam = true;
            }
            if (mHasAnyHCSCam && mHasAnyGaltaLorCam) {
                break;
            }
        }
        // The HCS list is this one: it is loaded now.
        if (mHasAnyHCSCam) {
            mHCMListLoaded = true;
            // With MSC cameras, canLoadDisplay is already true here, so the screen appears at
            // once; if GaltaLor cameras also exist, the device callback later rebuilds the adapter
            // with the collected galtalorCameras.
            loadSuccess(cameras);
        }
        // Captured now for the Snackbar in the later callback; it is null if the view does not
        // exist yet.
        View back = getView();

        if (mHasAnyGaltaLorCam) {
            Log.i(TAG, "has galtalor cams, getting it site with buzzId : " + mBuzzSiteId);
            Galtalor.getSite(mBuzzSiteId, new GaltalorImpl.GetSiteResult() {
                @Override
                public void onResult(GaltalorSite site, GaltalorError error) {
                    if (error != null) {
                        Log.e(TAG, "get site error : " + error.errorMessage);
                        // Marking the list as loaded on error lets canLoadDisplay pass, so the
                        // screen still appears with an error message.
                        mGaltaLorListLoaded = true;
                        loadError(cameras);
                    } else {
                        mSite = site;
                        site.getDevices(new GaltalorSite.GetDevicesResult() {
                            @Override
                            public void onResult(List<GaltalorDevice> devices, GaltalorError error) {
                                if (error != null) {
                                    Snackbar.make(back, "site devices " + error, Snackbar.LENGTH_LONG).show();
                                    loadError(cameras);
                                }

                                Log.i(TAG, "did load galtalor camera list");
                                // Only GaltalorCamera devices are kept; other site devices are
                                // ignored.
                                for (GaltalorDevice d : devices) {
                                    if (d instanceof GaltalorCamera) {
                                        galtalorCameras.add((GaltalorCamera) d);
                                        Log.i(TAG, "add myfoxcam " + d);
                                    }
                                }
                                // The GaltaLor list counts as loaded only after the devices are
                                // collected, so loadSuccess hands the full list to the adapter.
                                mGaltaLorListLoaded = true;
                                loadSuccess(cameras);
                            }
                        });
                    }
                }
            });
        }
        // Neither branch above displays anything in this case, so the screen is shown here without
        // loading thumbnails.
        if (!mHasAnyHCSCam && !mHasAnyGaltaLorCam) {
            // Nothing more to load, display right away
            displayScreen(cameras);
        }
    }

    private void loadSuccess(List<Camera> cameras) {
        if (canLoadDisplay()) {
            displayScreen(cameras);
            loadThumbnails(cameras);
        }
    }

    /**
     * True as soon as either present kind has finished loading; with both kinds, the first list to
     * finish triggers a display.
     */
    private boolean canLoadDisplay() {
        return (mHasAnyHCSCam && mHCMListLoaded) || (mHasAnyGaltaLorCam && mGaltaLorListLoaded);
    }

    /**
     * Shows whatever is available and adds an error message, but loads no thumbnails.
     */
    private void loadError(List<Camera> cameras) {
        if (canLoadDisplay()) {
            displayScreen(cameras);
            UtilsMessage.showError(getActivity(),
                    R.string.cameras_error_load);

        }
    }

    /**
     * Filled by the device callback and passed to each adapter; an empty list is passed if there
     * are no GaltaLor devices.
     */
    private List<GaltalorCamera> galtalorCameras = new ArrayList<>();

    private void displayScreen(List<Camera> cameras) {
        try {
            // If the views are not injected yet, this line throws; the exception is logged and
            // mAdapter stays unset.
            mProgress.setVisibility(View.GONE);
            mAdapter = new CameraAdapter(getChildFragmentManager(), cameras, galtalorCameras, mSiteId, mSite, mBuzzSiteId, mArcsoftToken);
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
            // Each page change refreshes record state and bottom bar, and loads the thumbnail for
            // MSC or GaltaLor pages.
            mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    Log.i(TAG, "Pager selected : " + position);
                    loadVideoInProgress();
                    updateBottomBarVisibility();
                    // Only MSC and GaltaLor pages have thumbnails to load, so other pages skip
                    // this step.
                    if (isCurrentPageMSC() || isCurrentPageGaltaLor()) {
                        HCSCameraFragment fragment = mAdapter.getFragment(position);
                        Log.i(TAG, "Pager selected : " + fragment);
                        Log.i(TAG, "Pager fragment.isThumbnailLoaded : " + fragment.isThumbnailLoaded);
                        Log.i(TAG, "Pager load thumbnail : " + position + " - " + fragment);
                        fragment.loadThumbnail();
                    }
                }
            });
            updateBottomBarVisibility();
        }
        catch (NullPointerException npe){
            Log.e(TAG, "couldnt display screen " + npe.toString());
        }

    }

    private void loadThumbnails(List<Camera> cameras) {
        // Only the first supported camera gets its thumbnail loaded
        for (int i = 0; i < cameras.size(); ++i) {
            Camera camera = cameras.get(i);
            if (camera.isCameraMSC() || camera.isGaltaLorCamera()) {
                // The camera's list index is used as the pager page index.
                HCSCameraFragment cf = mAdapter.getFragment(i);
                if (cf != null && camera.isGaltaLorCamera()) {
                    // Relies on the adapter creating a GaltaLorCameraFragment for every GaltaLor camera
                    // page.
                    GaltaLorCameraFragment galtaLorFragment = (GaltaLorCameraFragment) cf;
                    galtaLorFragment.loadThumbnail();
                } else if (cf != null && camera.isCameraMSC()) {
                    cf.loadThumbnail();
                }
                // The loop ends after the first MSC or GaltaLor camera, even if its fragment is
                // null.
                break;
            }
        }
    }

    private boolean isCurrentPageMSC() {
        boolean res = false;

        if (mAdapter != null && mAdapter.getCount() > 0) {
            // The current pager index is used directly as an index into the adapter's camera list.
            Camera camera = mAdapter.getCameras().get(mPager.getCurrentItem());

            if (camera != null && camera.isCameraMSC()) {
                res = true;
            } else {
                res = false;
            }
        }

        return res;
    }

    /**
     * Boxed flags that are set true when the matching list finishes and never set back to false
     * here.
     */
    private Boolean mHCMListLoaded = false;
    private Boolean mGaltaLorListLoaded = false;

    private boolean isCurrentPageGaltaLor() {
        boolean res = false;

        if (mAdapter != null && mAdapter.getCount() > 0) {
            Camera camera = mAdapter.getCameras().get(mPager.getCurrentItem());

            if (camera != null && camera.isGaltaLorCamera()) {
                res = true;
            } else {
                res = false;
            }
        }

        return res;
    }

    /**
     * Shown only on pages whose camera is neither GaltaLor nor MSC; with no adapter or no cameras
     * both checks are false, so it is shown.
     */
    private void updateBottomBarVisibility() {
        int visibilty = View.INVISIBLE;

        // GaltaLor pages hide the bar, MSC pages keep it invisible, and any other page shows it.
        if (isCurrentPageGaltaLor()) {
            visibilty = View.INVISIBLE;
        } else if (!isCurrentPageMSC()) {
            visibilty = View.VISIBLE;
        }

        mBottomBar.setVisibility(visibilty);
    }

    private void loadVideoInProgress() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            Camera camera = mAdapter.getCameras().get(mPager.getCurrentItem());

            // Every camera that is not GaltaLor, MSC included, asks the server for a recording in
            // progress; GaltaLor pages only refresh their thumbnail.
            if (camera != null && !camera.isGaltaLorCamera()) {
                // The reply reaches mCallbackRecord, which passes the payload to onCameraSelected.
                getApi().getVideoRecordForCamera(mHelper.getToken(),
                        mSiteId, true, camera.getDeviceId(),
                        mCallbackRecord);
            } else if (camera != null && camera.isGaltaLorCamera()) {
                HCSCameraFragment fragment = mAdapter.getFragment(mPager.getCurrentItem());
                // GaltaLor pages make no server request; their fragment only refreshes its
                // thumbnail.
                fragment.loadThumbnail();
            }
        }
    }

    /**
     * Handles the snapshot reply: a confirmation when the response is ok, an error message
     * otherwise.
     */
    Callback<BaseResponse> mPreviewCallback = new Callback<BaseResponse>() {

        @Override
        public void success(BaseResponse baseResponse, Response response) {
            if (baseResponse.isOk()) {
                UtilsMessage.showConfirm(CamerasFragment.this.getActivity(),
                        R.string.cameras_confirm_previewTaken);
            } else {
                failure(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            UtilsMessage.showError(CamerasFragment.this.getActivity(),
                    R.string.cameras_error_previewTaken);
        }
    };

    /**
     * The first returned video is treated as the active recording; an empty list clears the
     * recording state and stops the timer.
     */
    private void onCameraSelected(JsonObject payload) {
        List<Video> videos = ApiUtils.parsePayloadItems(payload, Video.class);

        if (!videos.isEmpty()) {
            mIbRecord.setImageResource(R.drawable.ic_toolbar_stop);

            mVideoInRecord = videos.get(0);
            mRecordInProgressContainer.setVisibility(View.VISIBLE);

            // The previous timer is cancelled first, so repeated calls do not stack tickers.
            if (myTimer != null) myTimer.cancel();

            myTimer = new Timer();

            // Runs immediately and then every 1000 ms on the timer's own thread, so TimerMethod
            // posts the update to the UI thread.
            myTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    TimerMethod();
                }

            }, 0, 1000);
        } else {
            if (myTimer != null) myTimer.cancel();
            mVideoInRecord = null;
            mIbRecord.setImageResource(R.drawable.ic_toolbar_rec);
            mRecordInProgressContainer.setVisibility(View.GONE);
        }
    }

    private Runnable mTimer_Tick;

    private void TimerMethod() {
        mTimer_Tick = new Runnable() {
            public void run() {
                // Elapsed seconds since the recording's UTC start: 125 s gives minutes 2 and
                // seconds 5, while 3700 s gives 61 and 40, because minutes do not wrap at 60.
                int startSince = (int) ((System.currentTimeMillis() - ApiUtils.getDate(mVideoInRecord.getCreatedAt(), TimeZone.getTimeZone("UTC")).getTime()) / 1000);
                int seconds = startSince % 60;
                int minutes = startSince / 60;
                mDuration.setText(Utils.updateTimeField(minutes)+":"+Utils.updateTimeField(seconds));
            }
        };

        // Once the fragment is detached, getActivity() is null and the tick is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(mTimer_Tick);
        }
    }

    @OnClick({ R.id.camera_picture, R.id.camera_rec, R.id.camera_list })
    public void cameraActions(View v) {
        switch (v.getId()) {
            case R.id.camera_picture:
                cameraPicture();
                break;

            case R.id.camera_rec:
                // Whether a recording is in progress decides whether this tap stops or starts one.
                if (mVideoInRecord != null) {
                    cameraStopRecord();
                } else {
                    cameraRecord();
                }
                break;

            case R.id.camera_list:
                cameraList();
                break;
        }
    }

    public void cameraList() {
        this.startActivity(RecordsActivity.createIntent(getActivity(),
                mSiteId));
    }

    /**
     * Feeds onCameraSelected; a failed request is ignored silently, leaving the record state
     * unchanged.
     */
    Callback<BaseResponse> mCallbackRecord = new Callback<BaseResponse>() {
        @Override
        public void success(BaseResponse baseResponse,
                            Response response) {
            if (baseResponse.isOk()) {
                // A reply after the view is gone starts no timer; onResume asks again.
                if (getView() != null) onCameraSelected(baseResponse.getPayload());
            } else {
                failure(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    public void cameraRecord() {
        // Guards against a tap before the cameras are loaded and a pager index beyond the list.
        if (mAdapter != null && mPager.getCurrentItem() < mAdapter.getCameras().size()) {
            final Camera camera = mAdapter.getCameras().get(
                    mPager.getCurrentItem());

            getApi().startRecording(mHelper.getToken(), mSiteId, camera.getDeviceId(), new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (baseResponse.isOk()) {
                        UtilsMessage.showConfirm(CamerasFragment.this.getActivity(),
                                R.string.cameras_confirm_recordStart,
                                camera.getLabel());
                        // The icon switches immediately, and loadVideoInProgress then fetches the
                        // new recording so the timer can start.
                        mIbRecord.setImageResource(R.drawable.ic_toolbar_stop);
                        loadVideoInProgress();
                    } else {
                        failure(null);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    UtilsMessage.showError(
                            CamerasFragment.this.getActivity(),
                            R.string.cameras_error_recordStart);
                }
            });
        }
    }

    public void cameraStopRecord() {
        // The timer stops before the request is sent, so the duration stays frozen even if
        // stopping fails.
        if (myTimer != null) myTimer.cancel();
        // Reached only while mVideoInRecord is set, which requires a loaded adapter, so there is
        // no adapter check here.
        final Camera camera = mAdapter.getCameras().get(mPager.getCurrentItem());
        getApi().stopRecording(mHelper.getToken(), mSiteId, camera.getDeviceId(), new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (baseResponse.isOk()) {
                    UtilsMessage.showConfirm(CamerasFragment.this.getActivity(),
                            R.string.cameras_confirm_recordStop,
                            camera.getLabel());
                    mIbRecord.setImageResource(R.drawable.ic_toolbar_rec);
                    mRecordInProgressContainer.setVisibility(View.GONE);
                    // Clearing this makes the next record tap start a new recording.
                    mVideoInRecord = null;
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                UtilsMessage.showError(CamerasFragment.this.getActivity(),
                        R.string.cameras_error_recordEnd);
            }
        });
    }

    public void cameraPicture() {
        // Uses the same guard as cameraRecord: the cameras must be loaded and the page index
        // within the list.
        if (mAdapter != null && mPager.getCurrentItem() < mAdapter.getCameras().size()) {
            Camera camera = mAdapter.getCameras().get(mPager.getCurrentItem());

            // mPreviewCallback reports the outcome to the user.
            getApi().takeCameraSnapshot(mHelper.getToken(), mSiteId,
                    camera.getDeviceId(), mPreviewCallback);
        }
    }
}
