/*
 * Lists a site's heaters in three sections, boiler, wired and thermostat, chosen from each
 * heater's mode label. onCreate builds the three adapters and starts the heater list request
 * before any view exists; the reply fills the adapters, and onCreateView only binds the lists to
 * them, so the data outlives view recreation. Boiler rows switch on and off directly through the
 * API, with mHeaterInAction remembering which heater the pending reply belongs to. Wired and
 * thermostat rows open an editing screen for a result, and onActivityResult puts the returned
 * heater back into its adapter at the same position.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.linearlistview.LinearListView;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.activities.HeatingChangeActivity;
import com.galtalor.homecontrol.activities.ThermostatChangeActivity;
import com.galtalor.homecontrol.adapters.BoilerAdapter;
import com.galtalor.homecontrol.adapters.ThermostatAdapter;
import com.galtalor.homecontrol.adapters.WiredAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Heater;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.UtilsMessage;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Display all the heaters
 */
public class HeatingFragment extends BaseFragment {

    private AccountManager mHelper;
    private ThermostatAdapter mThermostatAdapter;
    private BoilerAdapter mBoilerAdapter;
    private WiredAdapter mWiredAdapter;


    @InjectView(R.id.boiler_list)
    LinearListView mBoilerList;
    @InjectView(R.id.wired_list)
    LinearListView mWiredList;
    @InjectView(R.id.thermostat_list)
    LinearListView mThermostatList;
    @InjectView(R.id.progress)
    View mProgress;
    @InjectView(R.id.empty)
    View mEmpty;
    @InjectView(R.id.title_wired)
    View mTitleWired;
    @InjectView(R.id.title_boiler)
    View mTitleBoiler;
    @InjectView(R.id.title_thermostat)
    View mTitleThermostat;


    /**
     * Site id from the arguments, sent with every heater request.
     */
    private String mSiteId;
    /**
     * Heater whose boiler switch request is in flight: the switch listener sets it, success flips
     * its state and failure clears it. Only one heater is tracked, so a second switch before the
     * first reply overwrites it.
     */
    private Heater mHeaterInAction;

    /**
     * True until the heater list arrives; onCreateView shows the progress view only while it is
     * still true.
     */
    private boolean mSetup = true;

    /**
     * These request codes tell onActivityResult which adapter the returned heater belongs to.
     */
    private static final int REQUESTCODE_THERM = 4242;
    private static final int REQUESTCODE_WIRED = 4243;


    public HeatingFragment() {
    }

    public static HeatingFragment newInstance(String siteId) {
        HeatingFragment fragment = new HeatingFragment();
        Bundle args = new Bundle();
        args.putString("selected_site_position", siteId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled. The adapter is picked from the request code, and any other
        // code leaves it null, so nothing changes.
        if (resultCode == Activity.RESULT_OK) {
            ArrayAdapter<Heater> arrayAdapter = null;
            if (requestCode == REQUESTCODE_WIRED) {
                arrayAdapter = mWiredAdapter;
            } else if (requestCode == REQUESTCODE_THERM) {
                arrayAdapter = mThermostatAdapter;
            }
            // The editing screens return the changed heater under this extra key.
            Heater heater = data.getParcelableExtra("heaterNameArg");
            if (heater != null && arrayAdapter != null) {
                // Items are matched by device id, not by object. Example: with items A, B, C and a
                // result for B's device, B at index 1 is removed to give A, C, and the returned
                // heater is inserted back at 1, keeping the order. The loop stops at the first
                // match.
                for (int i = 0; i < arrayAdapter.getCount(); i++) {
                    Heater item = arrayAdapter.getItem(i);
                    if (item.getDeviceId().equals(heater.getDeviceId())) {
                        arrayAdapter.remove(item);
                        arrayAdapter.insert(heater, i);
                        arrayAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSiteId = getArguments().getString("selected_site_position");
        }
        mHelper = AccountManager.Companion.get();

        mBoilerAdapter = new BoilerAdapter(getActivity());
        // The switch state decides the call: checked sends setHeaterModeOnOn and unchecked sends
        // setHeaterModeOnOff, and mBoilerCallback answers both. The heater is read from the
        // button's tag.
        mBoilerAdapter.setUpAltButtons(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Heater heater = (Heater) compoundButton.getTag();
                mHeaterInAction = heater;
                if (isChecked) {
                    // 0x33000000 is black at alpha 0x33 out of 0xFF, a light dim over the screen
                    // while the request runs; the callback sets it back to transparent.
                    mProgress.setBackgroundColor(0x33000000);
                    mProgress.setVisibility(View.VISIBLE);
                    getApi().setHeaterModeOnOn(mHelper.getToken(),mSiteId, heater.getDeviceId(), mBoilerCallback);

                } else {

                    mProgress.setBackgroundColor(0x33000000);
                    mProgress.setVisibility(View.VISIBLE);
                    getApi().setHeaterModeOnOff(mHelper.getToken(),mSiteId, heater.getDeviceId(), mBoilerCallback);

                }
            }
        });
        mWiredAdapter = new WiredAdapter(getActivity());
        // Tapping a wired or thermostat row's button opens its editing screen for a result, with
        // the heater taken from the view's tag; the request code routes the result back to the
        // matching adapter.
        mWiredAdapter.setUpAltButtons(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Heater heater = (Heater) view.getTag();
                startActivityForResult(HeatingChangeActivity.createIntent(getActivity(), heater, mSiteId), REQUESTCODE_WIRED);
            }
        });
        mThermostatAdapter = new ThermostatAdapter(getActivity());
        mThermostatAdapter.setUpAltButtons(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Heater heater = (Heater) view.getTag();
                startActivityForResult(ThermostatChangeActivity.createIntent(getActivity(), heater, mSiteId), REQUESTCODE_THERM);
            }
        });
        // Started in onCreate, so the reply can come before or after onCreateView; mSetup and the
        // null check in onHeaterLoaded handle the progress view in either order.
        getApi().getHeaterList(mHelper.getToken(), mSiteId, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // A reply that is not ok is treated like a network failure and shows the same load
                // error.
                if (baseResponse.isOk()) {
                    onHeaterLoaded(baseResponse.getPayload());
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UtilsMessage.showError(getActivity(), R.string.heating_error_loadTherm);
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heating, container, false);
        ButterKnife.inject(this, view);
        mWiredList.setAdapter(mWiredAdapter);
        mBoilerList.setAdapter(mBoilerAdapter);
        mThermostatList.setAdapter(mThermostatAdapter);
        // If the list has already arrived, the progress view is left as the layout set it.
        if (mSetup) {
            mProgress.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_heating);
        }
    }

    /**
     * Sorts heaters into the adapters by mode label, compared case-insensitively; a label other
     * than boiler, wired or thermostat drops the heater. Items are appended to whatever the
     * adapters already hold.
     */
    private void onHeaterLoaded(JsonObject jsonObject) {
        mSetup = false;
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        List<Heater> heaters = ApiUtils.parsePayloadItems(jsonObject, Heater.class);
        for (Heater h : heaters) {
            if ("boiler".equalsIgnoreCase(h.getModeLabel())) {
                mBoilerAdapter.add(h);
            } else if ("wired".equalsIgnoreCase(h.getModeLabel())) {
                mWiredAdapter.add(h);
            } else if ("thermostat".equalsIgnoreCase(h.getModeLabel())) {
                mThermostatAdapter.add(h);
            }
        }
        // Each section's title and list are shown only when its adapter holds at least one heater,
        // and the empty view only when all three are empty. For example, two boilers and nothing
        // else show only the boiler section.
        boolean boiler = mBoilerAdapter.getCount() > 0;
        boolean wired = mWiredAdapter.getCount() > 0;
        boolean thermostat = mThermostatAdapter.getCount() > 0;
        if (boiler) {
            mTitleBoiler.setVisibility(View.VISIBLE);
            mBoilerList.setVisibility(View.VISIBLE);
        } else {
            mTitleBoiler.setVisibility(View.GONE);
            mBoilerList.setVisibility(View.GONE);
        }
        if (wired) {
            mTitleWired.setVisibility(View.VISIBLE);
            mWiredList.setVisibility(View.VISIBLE);
        } else {
            mTitleWired.setVisibility(View.GONE);
            mWiredList.setVisibility(View.GONE);
        }
        if (thermostat) {
            mTitleThermostat.setVisibility(View.VISIBLE);
            mThermostatList.setVisibility(View.VISIBLE);
        } else {
            mTitleThermostat.setVisibility(View.GONE);
            mThermostatList.setVisibility(View.GONE);
        }
        if (!boiler && !wired && !thermostat) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }

    }

    /**
     * One callback is shared by every boiler switch; it relies on mHeaterInAction to know which
     * heater changed.
     */
    private Callback<BaseResponse> mBoilerCallback = new Callback<BaseResponse>() {
        @Override
        public void success(BaseResponse baseResponse, Response response) {
            if (baseResponse.isOk()) {
                UtilsMessage.showConfirm(getActivity(), R.string.heating_confirm_action);
                // On success the local state label is flipped, "on" to "off" and any other value
                // to "on", so the row updates without reloading the list.
                if (mHeaterInAction != null) {
                    if ("on".equals(mHeaterInAction.getStateLabel())) {
                        mHeaterInAction.setStateLabel("off");
                    } else {
                        mHeaterInAction.setStateLabel("on");
                    }

                }
            } else {
                // A reply that is not ok runs failure, which shows the error and clears
                // mHeaterInAction. The lines below then run as well, hiding the progress view
                // again and redrawing the boiler list.
                failure(null);
            }
            mProgress.setBackgroundColor(Color.TRANSPARENT);
            mProgress.setVisibility(View.GONE);
            mBoilerAdapter.notifyDataSetChanged();
        }

        @Override
        public void failure(RetrofitError error) {
            // Removes the dim, hides the progress view and forgets the pending heater, so its
            // state label is left unchanged.
            UtilsMessage.showError(getActivity(), R.string.heating_error_action);
            mProgress.setBackgroundColor(Color.TRANSPARENT);
            mProgress.setVisibility(View.GONE);
            mHeaterInAction = null;
        }
    };
}
