/*
 * Lists a site's scenarios and lets the user run, enable or disable each one through the API.
 * onCreate builds the adapter and starts the list request once per fragment instance. onCreateView
 * may run again, and each time it rebinds the list, a count header and the progress bar to that
 * same adapter. When the request succeeds, onScenariosLoaded fills the adapter and updates the
 * header. The fragment also listens for clicks on each row's buttons, and onClick picks the API
 * call from the button clicked.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.ScenarioAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Scenario;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.SharedPrefUtils;
import com.galtalor.homecontrol.utils.UtilsMessage;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScenarioFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True until the scenario list has loaded; onCreateView shows the progress bar only while it
     * holds.
     */
    private boolean mSetup = true;
    private String mSiteId;

    private ScenarioAdapter mAdapter;
    @InjectView(R.id.progress)
    ProgressBar mProgress;

    private TextView mScenarioCount;

    private AccountManager mAccountManager;

    public ScenarioFragment() {
        // Required empty public constructor
    }

    public static ScenarioFragment newInstance(String siteId) {
        ScenarioFragment fragment = new ScenarioFragment();
        Bundle args = new Bundle();

        // The site id is stored under this key and read back in onCreate.
        args.putString(SharedPrefUtils.STATE_SITE_POSITION, siteId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSiteId = getArguments().getString(SharedPrefUtils.STATE_SITE_POSITION);
        }
        mAdapter = new ScenarioAdapter(getActivity());
        // The fragment handles clicks on both row buttons, and onClick tells them apart by view
        // id.
        mAdapter.setUpAltButtons(this, this);

        mAccountManager = AccountManager.Companion.get();
        getApi().getScenariosList(mAccountManager.getToken(), mSiteId, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (baseResponse.isOk()) {
                    onScenariosLoaded(baseResponse.getPayload());
                }
                else {
                    // A non-OK reply goes through the same error path; the null error is not read
                    // there.
                    failure(null);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                UtilsMessage.showError(getActivity(), R.string.scenario_error_load);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_scenario);
        }
    }

    private void onScenariosLoaded(JsonObject payload) {
        // Cleared before the progress bar is hidden, so a later onCreateView does not show it
        // again.
        mSetup = false;
        mProgress.setVisibility(View.GONE);

        List<Scenario> items = ApiUtils.parsePayloadItems(payload, Scenario.class);
        // Items are appended, never replaced, since the request runs only once per onCreate.
        for (Scenario scenario : items) {
            mAdapter.add(scenario);
        }

        int scenarioCount = items.size();
        // getResources needs an attached fragment; when detached, the adapter is still filled but
        // the header text is left as it was.
        if (getActivity() != null)
            mScenarioCount.setText(getResources().getQuantityString(R.plurals.scenario_count, scenarioCount, scenarioCount));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scenario, container, false);
        ButterKnife.inject(this, v);

        View header = inflater.inflate(R.layout.device_header, null);
        // The root view of device_header is itself the TextView, so the inflated header is cast
        // directly.
        mScenarioCount = (TextView) header;
        if (mSetup) {
            mProgress.setVisibility(View.VISIBLE);
        }

        ListView list = ButterKnife.findById(v, android.R.id.list);
        // Added as a non-selectable header before setAdapter, which older platform versions
        // require.
        list.addHeaderView(header, null, false);
        list.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the header from the adapter so a recreated view shows the count of scenarios
        // already loaded, for example 0 before the reply arrives and 5 after it.
        int scenarioCount = mAdapter.getCount();
        mScenarioCount.setText(getResources().getQuantityString(R.plurals.scenario_count, scenarioCount, scenarioCount));
    }

    @Override
    public void onClick(final View v) {
        // Relies on each row button carrying its Scenario as the view tag.
        Scenario scenario = (Scenario) v.getTag();
        final String accessToken = mAccountManager.getToken();
        final Integer scenarioId = scenario.getScenarioId();

        // Only the toggle button yields a non-null button; any other view id means play.
        final ToggleButton button = (v.getId() == R.id.scenario_toggle_button) ? (ToggleButton) v : null;
        Callback<BaseResponse> cb = new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (baseResponse.isOk()) {
                    UtilsMessage.showConfirm(getActivity(), R.string.scenario_confirm_action);
                }
                else {
                    failure(null);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                UtilsMessage.showError(getActivity(), R.string.scenario_error_action);
                if (button != null) {
                    // The toggle flipped its state when clicked, so a failed call flips it back:
                    // switching it on sends enable, and on failure the button returns to off.
                    button.setChecked(!button.isChecked());
                }

            }
        };

        if (button == null) {
            getApi().playScenario(accessToken, mSiteId, scenarioId, cb);
        }
        else if (button.isChecked()) {
            getApi().enableScenario(accessToken, mSiteId, scenarioId, cb);
        }
        else {
            getApi().disableScenario(accessToken, mSiteId, scenarioId, cb);
        }
    }
}
