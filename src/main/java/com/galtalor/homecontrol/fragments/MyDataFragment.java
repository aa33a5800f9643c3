/*
 * Shows a site's devices split into tag, detector and sensor sections. onCreate reads the site id
 * and builds one adapter per section, onCreateView injects the views and attaches the adapters,
 * and onActivityCreated starts a loader that fetches the device data. When data arrives, each
 * device goes to the adapter for its type. Each section and its title appear only when the section
 * has items, and an empty-state view appears when none has.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.linearlistview.LinearListView;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.DetectorAdapter;
import com.galtalor.homecontrol.adapters.SensorAdapter;
import com.galtalor.homecontrol.adapters.TagAdapter;
import com.galtalor.homecontrol.api.bean.DeviceData;
import com.galtalor.homecontrol.api.loaders.LoaderDeviceData;
import com.galtalor.homecontrol.authenticator.AccountManager;

import java.util.ArrayList;

public class MyDataFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<DeviceData>> {

    /**
     * Identifies the loader in this fragment's LoaderManager. initLoader with an existing id
     * reuses that loader and its data instead of fetching again.
     */
    private static final int LOADER_ID = 5478;

    private String mSiteId;

    @InjectView(R.id.progress)
    ProgressBar mProgress;

    @InjectView(R.id.tags_list)
    LinearListView mTagList;

    @InjectView(R.id.sensors_list)
    LinearListView mSensorsList;

    @InjectView(R.id.detectors_list)
    LinearListView mDetectorsList;

    @InjectView(R.id.title_tag)
    View mTvTitleTag;

    @InjectView(R.id.title_sensors)
    View mTvTitleSensor;

    @InjectView(R.id.title_detectors)
    View mTvTitleDetectors;

    @InjectView(R.id.empty)
    View mTvEmpty;

    private TagAdapter mTagAdapter;
    private SensorAdapter mSensorAdapter;
    private DetectorAdapter mDetectorAdapter;

    private boolean mTagSetup = true;
    private boolean mDeviceSetup = true;

    /**
     * The site id is stored under the "selected_site_position" key, which onCreate reads.
     */
    public static MyDataFragment newInstance(String selectedSite) {
        MyDataFragment fragment = new MyDataFragment();
        Bundle args = new Bundle();
        args.putString("selected_site_position", selectedSite);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSiteId = getArguments().getString(
                    "selected_site_position");

        }
        // mSiteId is null when no arguments were set, and the sensor and tag adapters receive it
        // as is.
        mSensorAdapter = new SensorAdapter(getActivity(), mSiteId);
        mTagAdapter = new TagAdapter(getActivity(), mSiteId);
        mDetectorAdapter = new DetectorAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_my_data, container, false);
        ButterKnife.inject(this, layout);
        mTagList.setAdapter(mTagAdapter);
        mDetectorsList.setAdapter(mDetectorAdapter);
        mSensorsList.setAdapter(mSensorAdapter);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, because onCreateLoader uses mTvEmpty and mProgress,
        // which exist only once the views are injected.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_data);
        }
    }

    @Override
    public Loader<ArrayList<DeviceData>> onCreateLoader(int id, Bundle args) {
        // Runs only when a new loader is created. It hides the empty view and shows progress until
        // onLoadFinished hides it.
        mTvEmpty.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // The loader receives the API, the account manager and the site id it uses to fetch the
        // device data.
        return new LoaderDeviceData(getActivity(), getApi(),
                AccountManager.Companion.get(), mSiteId);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<DeviceData>> loader,
                               ArrayList<DeviceData> data) {
        mProgress.setVisibility(View.GONE);
        // Each delivery replaces what the adapters held. Devices of any other type are ignored.
        mTagAdapter.clear();
        mDetectorAdapter.clear();
        mSensorAdapter.clear();
        for (DeviceData d : data) {
            if (d.Type == DeviceData.DeviceType.Tag) {
                mTagAdapter.add(d);
            } else if (d.Type == DeviceData.DeviceType.Detector) {
                mDetectorAdapter.add(d);
            } else if (d.Type == DeviceData.DeviceType.Sensor) {
                mSensorAdapter.add(d);
            }
        }
        // Set when any section has items. For example, two tags and nothing else show the tag
        // section, hide the other two sections and hide the empty view.
        boolean hasElement = false;
        if (mTagAdapter.isEmpty()) {
            mTvTitleTag.setVisibility(View.GONE);
            mTagList.setVisibility(View.GONE);
        } else {
            hasElement = true;
            mTvTitleTag.setVisibility(View.VISIBLE);
            mTagList.setVisibility(View.VISIBLE);
        }
        if (mDetectorAdapter.isEmpty()) {
            mTvTitleDetectors.setVisibility(View.GONE);
            mDetectorsList.setVisibility(View.GONE);
        } else {
            hasElement = true;
            mTvTitleDetectors.setVisibility(View.VISIBLE);
            mDetectorsList.setVisibility(View.VISIBLE);
        }
        if (mSensorAdapter.isEmpty()) {
            mTvTitleSensor.setVisibility(View.GONE);
            mSensorsList.setVisibility(View.GONE);
        } else {
            hasElement = true;
            mTvTitleSensor.setVisibility(View.VISIBLE);
            mSensorsList.setVisibility(View.VISIBLE);
        }
        if (!hasElement) {
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is released here, so the adapters keep the last delivered devices.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<DeviceData>> loader) {
    }
}
