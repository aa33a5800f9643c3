/*
 * Lets the user switch one heater between auto, away, boost and off and returns the changed heater
 * to the caller. A tap updates the local heater and the buttons right away, then sends the
 * request; a shared callback either returns the heater with RESULT_OK and closes, or restores the
 * state saved at creation and shows an error. The heater and site id come in through the intent
 * built by createIntent.
 */
package com.galtalor.homecontrol.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.ThermostatAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Heater;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.UtilsMessage;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ThermostatChangeActivity extends SecureActivity {

    public static final String HEATER_ARG = "heaterNameArg";
    private AccountManager mHelper;
    private String mSiteId;
    @InjectView(R.id.heater_label) TextView mLabel;
    @InjectView(R.id.heater_state) TextView mState;
    @InjectView(R.id.progress) View mProgress;
    /**
     * State label captured in onCreate; every failure rolls back to this value, not to the last
     * successful choice.
     */
    private String mInitialState;
    private Heater mHeater;
    /**
     * A single callback instance serves all four mode requests, so it reads mHeater as changed by
     * the latest tap.
     */
    private final retrofit.Callback<BaseResponse> mHeaterChangeCallback = new retrofit.Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    // A response that is null or not ok goes through the same rollback path as a
                    // network error.
                    if (baseResponse != null && baseResponse.isOk()) {
                        final Intent intent = new Intent();
                        intent.putExtra(ThermostatChangeActivity.HEATER_ARG, mHeater);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Passing null is safe here because failure never reads the error
                        // argument.
                        failure(null);
                    }
                    mProgress.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    UtilsMessage.showError(ThermostatChangeActivity.this, R.string.heatingChange_error_changeState);
                    // Restores both the model and the button highlighting, so the screen matches
                    // the heater state from before the tap.
                    mHeater.setStateLabel(mInitialState);
                    setStateActivation(mInitialState);
                    mProgress.setVisibility(View.GONE);
                }
            };


    /**
     * Heater goes under HEATER_ARG, the same key used to return it in the result intent.
     */
    public static Intent createIntent(final Context context, final Heater target, final String siteId) {
        final Intent intent = new Intent(context, ThermostatChangeActivity.class);
        intent.putExtra(ThermostatChangeActivity.HEATER_ARG, target);
        intent.putExtra("selected_site_position", siteId);
        return intent;
    }

    @OnClick({R.id.heater_off, R.id.heater_auto, R.id.heater_away, R.id.heater_boost})
    public void onHeaterChange(View v) {
        // The progress view stays visible until the callback hides it on success or failure.
        mProgress.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.heater_off:
                mHeater.setStateLabel("off");
                // Each case uses the same order: set the label locally, send the request with the
                // current token, site id and device id, then update the buttons from the new
                // label.
                getApi().setHeaterModeOnThermOff(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("off");
                break;
            case R.id.heater_auto:
                mHeater.setStateLabel("auto");
                getApi().setHeaterModeOnAuto(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("auto");
                break;
            case R.id.heater_away:
                mHeater.setStateLabel("away");
                getApi().setHeaterModeOnAway(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("away");
                break;
            case R.id.heater_boost:
                mHeater.setStateLabel("boost");
                getApi().setHeaterModeOnBoost(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("boost");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermostat_change);
        ButterKnife.inject(this);

        final Bundle bdle = getIntent().getExtras();
        if (bdle != null) {
            // mHeater is used without a null check in the next lines, so a heater extra is
            // required.
            mHeater = bdle.getParcelable(ThermostatChangeActivity.HEATER_ARG);
            mSiteId = bdle.getString("selected_site_position");
        }
        mLabel.setText(mHeater.getLabel());

        // The incoming state is saved before any tap, to be used for rollback on failure.
        mInitialState = mHeater.getStateLabel();
        setStateActivation(mInitialState);

        mHelper = AccountManager.Companion.get();
    }


    /**
     * Exactly one of the four buttons is activated when state matches one of the four labels; any
     * other value leaves all four inactive.
     */
    private void setStateActivation(String state) {
        ButterKnife.findById(this, R.id.heater_auto).setActivated("auto".equals(state));
        ButterKnife.findById(this, R.id.heater_away).setActivated("away".equals(state));
        ButterKnife.findById(this, R.id.heater_boost).setActivated("boost".equals(state));
        ButterKnife.findById(this, R.id.heater_off).setActivated("off".equals(state));
        // The index is looked up from mHeater, not from the state argument, so the model's label
        // must be set before this is called; -1 falls back to the unknown-state text.
        int idx = ApiUtils.getThermostatStateIdxFromValue(mHeater);
        if (idx > -1) {
            mState.setText(ThermostatAdapter.THERMOSTAT_STATE_LABELS[idx]);
        } else {
            mState.setText(R.string.heater_unknow_state);
        }
    }

}
