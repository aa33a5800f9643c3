/*
 * Lets the user switch one heater between on, off, eco and frost. createIntent packs the heater
 * and site id. onCreate unpacks them, remembers the starting mode and highlights the matching
 * button. A tap updates the heater and buttons right away, shows the progress view and sends the
 * matching API call. The shared callback then either returns the changed heater with RESULT_OK and
 * finishes, or shows an error and restores the starting mode. Back returns RESULT_CANCELED.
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
import com.galtalor.homecontrol.adapters.WiredAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Heater;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.UtilsMessage;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HeatingChangeActivity extends SecureActivity {

    /**
     * Used both as the extra key for the heater passed in and as the key for the updated heater in
     * the result intent.
     */
    public static final String HEATER_ARG = "heaterNameArg";

    @InjectView(R.id.heater_label)
    TextView mLabel;

    @InjectView(R.id.heater_state)
    TextView mState;

    @InjectView(R.id.progress)
    View mProgress;

    private Heater mHeater;
    private String mSiteId;

    @OnClick({R.id.heater_on, R.id.heater_off, R.id.heater_eco, R.id.heater_frost})
    public void onHeaterChange(final View v) {
        // Hidden again by both branches of mHeaterChangeCallback.
        mProgress.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.heater_on:
                // The label is set before the call because setStateActivation reads the state from
                // mHeater, and the success path returns this same object. failure() puts
                // mInitialState back.
                mHeater.setStateLabel("on");
                getApi().setHeaterModeOnOn(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("on");
                break;
            case R.id.heater_off:
                mHeater.setStateLabel("off");
                getApi().setHeaterModeOnOff(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("off");
                break;
            case R.id.heater_eco:
                mHeater.setStateLabel("eco");
                getApi().setHeaterModeOnEco(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("eco");
                break;
            case R.id.heater_frost:
                mHeater.setStateLabel("frost");
                getApi().setHeaterModeOnFrost(mHelper.getToken(), mSiteId, mHeater.getDeviceId(), mHeaterChangeCallback);
                setStateActivation("frost");
                break;
            default:
                break;

        }
    }

    /**
     * Set once in onCreate; no update is needed after a success because that path finishes the
     * activity.
     */
    private String mInitialState;

    private retrofit.Callback<BaseResponse> mHeaterChangeCallback = new retrofit.Callback<BaseResponse>() {
        @Override
        public void success(BaseResponse baseResponse, Response response) {
            // A null body or one that is not ok goes through failure(null), so it is handled
            // exactly like a network error; failure never reads its argument.
            if (baseResponse == null || !baseResponse.isOk()) {
                failure(null);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(HEATER_ARG, mHeater);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            UtilsMessage.showError(HeatingChangeActivity.this, R.string.heatingChange_error_changeState);
            mHeater.setStateLabel(mInitialState);
            setStateActivation(mInitialState);
            mProgress.setVisibility(View.GONE);
        }
    };
    private AccountManager mHelper;

    /**
     * The site id travels under "selected_site_position", the same key onCreate reads it back
     * from.
     */
    public static Intent createIntent(Context context, Heater target, String siteId) {
        Intent intent = new Intent(context, HeatingChangeActivity.class);
        intent.putExtra(HEATER_ARG, target);
        intent.putExtra("selected_site_position", siteId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heating_change);
        ButterKnife.inject(this);
        // The extras are read with the same keys that createIntent writes.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mHeater = b.getParcelable(HEATER_ARG);
            mSiteId = b.getString("selected_site_position");
        }

        mLabel.setText(mHeater.getLabel());
        // Recorded so a failed change can restore both the heater's label and the highlighted
        // button.
        mInitialState = mHeater.getStateLabel();
        setStateActivation(mInitialState);

        // Supplies the token for each heater API call made in onHeaterChange.
        mHelper = AccountManager.Companion.get();
    }

    /**
     * Activates only the button whose mode string equals state; null or any other value leaves all
     * four inactive. The status text ignores the argument and is derived from mHeater through
     * ApiUtils, so callers update mHeater first. An index of -1 or below shows the unknown-state
     * string.
     */
    private void setStateActivation(String state) {
        ButterKnife.findById(this, R.id.heater_frost).setActivated("frost".equals(state));
        ButterKnife.findById(this, R.id.heater_eco).setActivated("eco".equals(state));
        ButterKnife.findById(this, R.id.heater_on).setActivated("on".equals(state));
        ButterKnife.findById(this, R.id.heater_off).setActivated("off".equals(state));

        int idx = ApiUtils.getWiredStateIdxFromValue(mHeater);
        if (idx > -1) {
            mState.setText(WiredAdapter.WIRED_STATE_LABELS[idx]);
        } else {
            mState.setText(R.string.heater_unknow_state);
        }

    }
}
