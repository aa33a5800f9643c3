/*
 * Loads all device data for one site by firing four asynchronous API requests (temperature, state,
 * light, other) and merging their answers into one list keyed by device id. Each callback adds its
 * items under the loader's lock and then raises its own done flag. The background thread polls
 * those flags every 500 ms and returns once all four are set, whether the requests succeeded or
 * failed. The finished list is cached and handed back on later starts until the loader is reset or
 * a content change is signalled.
 */
package com.galtalor.homecontrol.api.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.GaltaLorApiInterface;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.DeviceData;
import com.galtalor.homecontrol.authenticator.AccountManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoaderDeviceData extends AsyncTaskLoader<ArrayList<DeviceData>> {

    private final AccountManager mHelper;
    private ArrayList<DeviceData>mResult;
    /**
     * Set only by checkAllIsLoaded, once all four per-request flags are true; volatile so the
     * polling loop sees writes made from the callbacks.
     */
    private volatile boolean mAllIsLoaded = false;
    private volatile boolean mDeviceTempLoaded = false;
    private volatile boolean mDeviceStateLoaded = false;
    private volatile boolean mDeviceLightLoaded = false;
    private volatile boolean mDeviceOtherLoaded = false;
    private final Context mContext;
    private final String mSiteId;
    private final GaltaLorApiInterface mApi;

    public LoaderDeviceData(Context context, GaltaLorApiInterface api, AccountManager helper, String siteId) {
        super(context);
        mApi = api;
        mSiteId = siteId;
        mContext = context;
        mHelper = helper;
    }


    @Override
    public ArrayList<DeviceData> loadInBackground() {
        final ArrayList<DeviceData> finalList = new ArrayList<>();
        // Cleared first because the same loader runs again on reload; flags left true from a
        // previous run would end the wait before the new requests answer.
        mAllIsLoaded = mDeviceTempLoaded = mDeviceStateLoaded = mDeviceLightLoaded = mDeviceOtherLoaded = false;

        mApi.getDeviceTemperatureList(mHelper.getToken(), mSiteId, new retrofit.Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // A missing or not-OK response is treated as a failure, and the flag is set either
                // way, so one bad request still lets the wait finish.
                if(baseResponse != null && baseResponse.isOk()) {
                    addItems(finalList, ApiUtils.parsePayloadItems(baseResponse.getPayload(), DeviceData.class));
                } else {
                    failure(null);
                }
                mDeviceTempLoaded = true;
            }

            @Override
            public void failure(RetrofitError error) {
                mDeviceTempLoaded = true;
            }
        });

        mApi.getDeviceStateList(mHelper.getToken(), mSiteId, new retrofit.Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if(baseResponse != null && baseResponse.isOk()) {
                    addItems(finalList, ApiUtils.parsePayloadItems(baseResponse.getPayload(), DeviceData.class));
                } else {
                    failure(null);
                }
                mDeviceStateLoaded = true;
            }

            @Override
            public void failure(RetrofitError error) {
               mDeviceStateLoaded = true;
            }
        });

        mApi.getDeviceLightList(mHelper.getToken(), mSiteId, new retrofit.Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if(baseResponse != null && baseResponse.isOk()) {
                    addItems(finalList, ApiUtils.parsePayloadItems(baseResponse.getPayload(), DeviceData.class));
                } else {
                    failure(null);
                }
                mDeviceLightLoaded = true;
            }

            @Override
            public void failure(RetrofitError error) {
                mDeviceLightLoaded = true;
            }
        });

        mApi.getDeviceOtherList(mHelper.getToken(), mSiteId, new retrofit.Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if(baseResponse != null && baseResponse.isOk()) {
                    addItems(finalList, ApiUtils.parsePayloadItems(baseResponse.getPayload(), DeviceData.class));
                } else {
                    failure(null);
                }
                mDeviceOtherLoaded = true;
            }

            @Override
            public void failure(RetrofitError error) {
                mDeviceOtherLoaded = true;
            }
        });

        // wait until all four requests have answered
        while(!mAllIsLoaded) {
            try {
                // Recomputes the combined flag under the same lock addItems takes, then waits up
                // to 500 ms; nothing calls notify, so each pass times out and checks again. An
                // interrupt is only printed, and the loop keeps waiting.
                synchronized (this) {
                    checkAllIsLoaded();
                    wait(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return finalList;
    }

    @Override
    public void deliverResult(ArrayList<DeviceData> result) {
        // Cached so onStartLoading can hand it back at once without new requests.
        mResult = result;
        if(isStarted()) {
            super.deliverResult(mResult);
        }
    }

    @Override
    protected void onStartLoading() {
        if(mResult != null) {
            deliverResult(mResult);
        }

        // Reloads when a content change was signalled or nothing is cached; a cached list is
        // delivered first either way.
        if(takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if(mResult != null) {
            mResult = null;
        }
    }

    private synchronized void checkAllIsLoaded() {
        mAllIsLoaded = (mDeviceTempLoaded && mDeviceLightLoaded && mDeviceOtherLoaded && mDeviceStateLoaded);
    }

    /**
     * Synchronized so callbacks arriving at the same time cannot interleave their reads and writes
     * of the shared list.
     */
    private synchronized void addItems(ArrayList<DeviceData> finalList, List<DeviceData> listToAdd) {
        for(DeviceData device : listToAdd) {

            device.setTypeDevice();
            // indexOf relies on equals comparing DeviceId only, so a device returned by two
            // requests is merged rather than added twice; setTypeDevice runs first so each entry
            // has its Type.
            int indexFind = finalList.indexOf(device);
            if(indexFind > -1) {
                DeviceData devFind = finalList.get(indexFind);
                devFind.merge(device);

            } else {
                finalList.add(device);
            }
        }
    }
}
