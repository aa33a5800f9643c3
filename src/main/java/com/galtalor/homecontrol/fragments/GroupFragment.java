/*
 * Lists the electric and shutter groups of one site and sends group-wide on/off or open/close
 * commands. onCreate starts two list requests that both report to this fragment. Each successful
 * batch is appended to the adapter and the header count is updated, while a failure shows an
 * error. Button clicks from the adapter reach onClick, which chooses the shutter or electric
 * endpoint from the group's type string and reports through mCallback. The progress view is the
 * initial loading spinner and, with a dim background, the overlay shown during a command.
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
import com.galtalor.homecontrol.adapters.GroupAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Group;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.UtilsMessage;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The different group adapter fragment.
 */
public class GroupFragment extends BaseFragment implements Callback<BaseResponse>, View.OnClickListener {
    @InjectView(R.id.progress)
    View mProgress;

    private GroupAdapter   mAdapter;
    /**
     * True until the first group list arrives or fails. A view recreated afterwards shows no spinner.
     */
    private boolean        mSetup = true;
    private String         mSiteId;
    private AccountManager mAccountManager;
    private TextView mGroupCount;

    public static GroupFragment newInstance(String siteId) {
        GroupFragment f = new GroupFragment();

        Bundle b = new Bundle();
        b.putString("selected_site_position", siteId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mSiteId = getArguments().getString("selected_site_position");
        }
        mAccountManager =  AccountManager.Companion.get();
        final String accessToken    = mAccountManager.getToken();
        /* Get list of electric group devices - asynchron */
        mAdapter = new GroupAdapter(getActivity());
        // Both button listeners are this fragment; onClick tells them apart by view id.
        mAdapter.setUpAltButtons(this, this);
        // The two requests may finish in either order, and groups are appended in arrival order
        // without any type stamped on them.
        getApi().getElectricGroupList(accessToken, mSiteId, this);

        /* Get list of shutter group devices - asynchron */
        getApi().getShutterGroupList(accessToken, mSiteId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the device layout and header, so the progress id and the list id must exist in
        // fragment_device.
        View v = inflater.inflate(R.layout.fragment_device, container, false);
        ButterKnife.inject(this, v);

        View header = inflater.inflate(R.layout.device_header, null);
        mGroupCount = (TextView) header;
        if (mSetup) mProgress.setVisibility(View.VISIBLE);

        ListView listview = (ListView) ButterKnife.findById(v, android.R.id.list);
        listview.addHeaderView(header, null, false);
        listview.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The count comes from the adapter's current size, because a rebuilt view gets a new
        // header while the adapter keeps its groups.
        int groupCount = mAdapter.getCount();
        mGroupCount.setText(getResources().getQuantityString(R.plurals.group_count, groupCount, groupCount));
    }
    /** ********* **/
    /* Listeners   */
    /** ********* **/
    @Override
    public void success(BaseResponse baseResponse, Response response) {
        // Replies that arrive after the fragment has detached are ignored before any view or
        // resource is touched.
        if(getActivity() != null && isAdded()){
            if(baseResponse.isOk()){
                onGroupesLoaded(baseResponse.getPayload());
            }else {
                failure(null);
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if(getActivity() != null && isAdded()) {
            UtilsMessage.showError(getActivity(),R.string.group_error_loadGroup);
            // Clearing mSetup on error as well means a view rebuilt later will not show the
            // spinner again.
            mSetup = false;
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Whichever batch arrives first hides the spinner; the second batch is appended after it.
     */
    private void onGroupesLoaded(JsonObject payload) {
        mSetup = false;
        mProgress.setVisibility(View.GONE);
        synchronized (this) {
            List<Group> items = ApiUtils.parsePayloadItems(payload, Group.class);

            mAdapter.addAll(items);
            mAdapter.notifyDataSetChanged();
            if(getActivity() != null) {
                int groupCount = mAdapter.getCount();
                mGroupCount.setText(getResources().getQuantityString(R.plurals.group_count, groupCount, groupCount));
            }
        }
    }

    private Callback<BaseResponse> mCallback = new Callback<BaseResponse>() {
        @Override
        public void success(BaseResponse baseResponse, Response response) {
            if(getActivity() != null && isAdded()) {
                // A reply that is not ok runs failure with null, which shows the action error; the
                // overlay is cleared on both paths.
                if (baseResponse.isOk())  UtilsMessage.showConfirm(getActivity(), R.string.group_confirm_action);
                else failure(null);

                mProgress.setBackgroundColor(Color.TRANSPARENT);
                mProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if(getActivity() != null && isAdded()){
                UtilsMessage.showError(getActivity(), R.string.group_error_action);
                mProgress.setBackgroundColor(Color.TRANSPARENT);
                mProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        Group group = (Group) view.getTag();
        // Only device_button1 sends open or on; any other button sends close or off.
        boolean cmd = view.getId() == R.id.device_button1;
        // Dims the screen with a translucent black overlay until mCallback hides it.
        mProgress.setBackgroundColor(0x33000000);
        mProgress.setVisibility(View.VISIBLE);
        // The type is compared case-insensitively to the two shutter labels, so Shutters, VOLETS
        // or volets all take the shutter endpoints; any other label is treated as an electric
        // group.
        if(group.getType().equalsIgnoreCase("Shutters") || group.getType().equalsIgnoreCase("Volets")){
            if(cmd) getApi().groupShutterOpen(mAccountManager.getToken(), mSiteId, group.getGroupId(), mCallback);
            else getApi().groupShutterClose(mAccountManager.getToken(), mSiteId, group.getGroupId(), mCallback);
        }else {
            if (cmd) getApi().groupElectricOn(mAccountManager.getToken(), mSiteId, group.getGroupId(), mCallback);
            else getApi().groupElectricOff(mAccountManager.getToken(), mSiteId, group.getGroupId(), mCallback);
        }
    }
}
