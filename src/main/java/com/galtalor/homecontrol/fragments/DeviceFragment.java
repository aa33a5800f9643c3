/*
 * Shows the gate, shutter and socket devices of one site in a single list and sends commands to
 * them. onCreate starts three asynchronous list requests that all report to this fragment's
 * success and failure. success derives each batch's device type from the request URL, stamps it on
 * every device and adds the devices to the shared adapter, putting gates at the front. Button
 * clicks from the adapter arrive in onClick, which picks the API command from the device type and
 * button id and reports through mCallback. The progress view is the loading spinner until the
 * first list arrives and a dimmed overlay while a command runs.
 */
package com.galtalor.homecontrol.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.DeviceAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Device;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.Logger;
import com.galtalor.homecontrol.utils.UtilsMessage;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The different devices adapter fragment.
 */
public class DeviceFragment extends BaseFragment implements Callback<BaseResponse>, View.OnClickListener {
    @InjectView(R.id.progress)
    View mProgress;

    /* Types of devices */
    public static final int GATE_DEVICE_TYPE    = 0;
    /**
     * These values are stored on each Device by onDevicesLoaded and switched on in onClick, so
     * they must stay distinct.
     */
    public static final int SOCKET_DEVICE_TYPE  = 1;
    public static final int SHUTTER_DEVICE_TYPE = 2;

    TextView                 mDeviceCount;
    private DeviceAdapter    mAdapter;
    private String           mSiteId;
    /**
     * True until the first device list has been added; onCreateView shows the spinner only while
     * it is set, so a view rebuilt later starts without it.
     */
    private boolean          mSetup = true;
    private AccountManager   mAccountManager;

    public static DeviceFragment newInstance(String siteId) {
        DeviceFragment f = new DeviceFragment();

        Bundle b = new Bundle();
        b.putString("selected_site_position", siteId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        /* Take Id of site selected */
        if (getArguments() != null) {
            mSiteId = getArguments().getString("selected_site_position");
        }
        mAccountManager =  AccountManager.Companion.get();
        final String accessToken = mAccountManager.getToken();
        /* Get list of in/outdoor gate devices - asynchron */
        mAdapter = new DeviceAdapter(getActivity());
        // The fragment itself receives all three extra button listeners; onClick tells the buttons
        // apart by view id.
        mAdapter.setUpAltExtraButtons(this, this, this);
        // The three requests share this fragment as callback and may complete in any order;
        // success tells their replies apart by URL.
        getApi().getGateDevicesList(accessToken, mSiteId, this);

        /* Get list of shutter devices - asynchron */
        getApi().getShutterDevicesList(accessToken, mSiteId, this);

        /* Get list of plug devices - asynchron */
        getApi().getSocketDevicesList(accessToken, mSiteId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device, container, false);
        ButterKnife.inject(this, v);

        // The header is a TextView holding the device count; passing false to addHeaderView makes
        // the header row not selectable.
        View header = inflater.inflate(R.layout.device_header, null);
        mDeviceCount = (TextView) header;
        if (mSetup) mProgress.setVisibility(View.VISIBLE);

        ListView listview = (ListView) ButterKnife.findById(v, android.R.id.list);
        listview.addHeaderView(header, null, false);
        listview.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter may already hold devices when the view is rebuilt, so the count is written
        // from its current size instead of waiting for a new load.
        int deviceCount = mAdapter.getCount();
        mDeviceCount.setText(getResources().getQuantityString(R.plurals.device_count, deviceCount, deviceCount));
    }

    /** ******** **/
    /* Listeners  */
    /** ******** **/
    @Override
    public void success(BaseResponse baseResponse, Response response) {
        // Replies that arrive after the fragment has left its activity are dropped before any view
        // or resource is touched.
        if(getActivity()!=null && isAdded()) {
            if (baseResponse.isOk()) {
                onDevicesLoaded(baseResponse.getPayload(), getDevicesTypeFromUrl(response.getUrl()));
            } else {
                failure(null);
            }
        }
    }

    /**
     * Picks the type by substring of the request URL: one containing gate gives GATE_DEVICE_TYPE,
     * otherwise one containing shutter gives SHUTTER_DEVICE_TYPE, and any other URL gives
     * SOCKET_DEVICE_TYPE. Because gate is checked first, a URL holding both words counts as gate.
     */
    private static int getDevicesTypeFromUrl(String url) {
        return url.contains("gate") ? GATE_DEVICE_TYPE
                : url.contains("shutter")
                ? SHUTTER_DEVICE_TYPE
                : SOCKET_DEVICE_TYPE;
    }

    private void onDevicesLoaded(JsonObject payload, int type) {
        mSetup = false;
        mProgress.setVisibility(View.GONE);
        // The lock serializes the parse-and-add steps of the three list callbacks on this
        // fragment.
        synchronized (this) {
            List<Device> items = ApiUtils.parsePayloadItems(payload, Device.class);

            for (final Device device : items) {
                device.setDeviceType(type);
                // Gate devices go to position 0 unless the adapter is empty, so they come before
                // other types in reverse arrival order: with [S1] loaded, gates G1 then G2 give
                // [G1, S1] and then [G2, G1, S1].
                if(mAdapter.isEmpty() || type != GATE_DEVICE_TYPE) mAdapter.add(device);
                else mAdapter.insert(device, 0);
            }
            mAdapter.notifyDataSetChanged();
            // The header count is refreshed after every batch, so it grows as each of the three
            // replies arrives.
            if(getActivity() != null) {
                int deviceCount = mAdapter.getCount();
                mDeviceCount.setText(getResources().getQuantityString(R.plurals.device_count, deviceCount, deviceCount));
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if(getActivity() != null && isAdded()) UtilsMessage.showError(getActivity(), R.string.devices_error_load);
    }

    /* Command callback */
    private Callback<BaseResponse> mCallback = new Callback<BaseResponse>() {
        @Override
        public void success(BaseResponse genericResponseWrapper, Response response) {
            // Shared by every device command: it shows a confirmation or an error and clears the
            // overlay set up by onClick, but only while the fragment is still attached.
            if(getActivity() != null && isAdded()) {
                if (genericResponseWrapper.isOk()) {
                    UtilsMessage.showConfirm(getActivity(), R.string.devices_confirm_action);
                } else {
                    // A reply that is not ok goes to failure with a null error, which logs it,
                    // shows the action error and clears the overlay.
                    failure(null);
                }
                mProgress.setBackgroundColor(Color.TRANSPARENT);
                mProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if(getActivity() != null && isAdded()){
                Logger.e(retrofitError);
                UtilsMessage.showError(getActivity(), R.string.devices_error_action);
                mProgress.setBackgroundColor(Color.TRANSPARENT);
                mProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        final Device device = (Device) view.getTag();
        // Only device_button1 counts as the first command; every other button sends the second
        // command unless the shutter middle-button case below applies.
        final boolean cmd = view.getId() == R.id.device_button1;

        // Shows the progress view as a translucent black overlay (alpha 0x33) while the command
        // runs; mCallback restores the transparent background and hides it.
        mProgress.setBackgroundColor(0x33000000);
        mProgress.setVisibility(View.VISIBLE);
        final String accessToken = mAccountManager.getToken();
        final Integer deviceId = device.getDeviceId();

        // Types come from onDevicesLoaded: gate buttons map to gateDeviceOne and gateDeviceTwo,
        // and socket buttons to on and off.
        switch (device.getDeviceType()) {
            case GATE_DEVICE_TYPE:
                if(cmd) getApi().gateDeviceOne(accessToken, mSiteId, deviceId, mCallback);
                else getApi().gateDeviceTwo(accessToken, mSiteId, deviceId, mCallback);
                break;
            case SOCKET_DEVICE_TYPE:
                if(cmd) getApi().socketDeviceOn(accessToken, mSiteId, deviceId, mCallback);
                else getApi().socketDeviceOff(accessToken, mSiteId, deviceId, mCallback);
                break;
            case SHUTTER_DEVICE_TYPE:
                // The middle button sends shutterDeviceMy only when the device's flag checked here
                // is set; for any other shutter a middle-button click has cmd false and so sends
                // close.
                if(device.isSomfyShutter() && (view.getId() == R.id.device_buttonMiddle)) {
                    getApi().shutterDeviceMy(accessToken, mSiteId, deviceId, mCallback);
                }else {
                    if (cmd) getApi().shutterDeviceOpen(accessToken, mSiteId, deviceId, mCallback);
                    else getApi().shutterDeviceClose(accessToken, mSiteId, deviceId, mCallback);
                }
                break;
        }
    }
}
