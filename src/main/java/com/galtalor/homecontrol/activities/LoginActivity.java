/*
 * Collects a login and password and authenticates in two stages. The SDK first generates a token
 * and fetches the account, then the app API is called with the same credentials, with this
 * activity as that call's callback. On success the account manager stores the login with the
 * response, and the activity finishes with RESULT_OK. Any SDK error, error field or network
 * failure dismisses the progress dialog and shows a connection error, leaving the activity open.
 */
package com.galtalor.homecontrol.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.GaltalorAccount;
import com.galtalor.android.mss.sdk.GaltalorError;
import com.galtalor.android.mss.sdk.GaltalorImpl;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.bean.AuthenticateResponse;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.FlurryRemoteDebuggingHelper;
import com.galtalor.homecontrol.utils.Logger;
import com.galtalor.homecontrol.utils.UtilsMessage;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends SecureActivity implements View.OnClickListener, retrofit.Callback<AuthenticateResponse> {

	@InjectView(R.id.edit_login) EditText mEditLogin;
    @InjectView(R.id.edit_password) EditText mEditPassword;

    /**
     * Copied from the fields at submit time because authentication runs later, from inside the SDK
     * callbacks.
     */
    private String mLogin;
    private String mPassword;

	/**
	 * Shown once the token request is sent, and dismissed by either processLogin or failure.
	 */
	private ProgressDialog mProgressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        
        ButterKnife.inject(this);

        findViewById(R.id.submit).setOnClickListener(this);

        findViewById(R.id.assistance_button).setOnClickListener(this);

        // Pre-fills the last stored login.
        mEditLogin.setText(AccountManager.Companion.get().getLogin());

        FlurryRemoteDebuggingHelper.loginStep("display login process " + mEditLogin.getText().toString());
    }

    /**
     * Both empty checks run so each empty field gets its own error message; nothing is sent unless
     * both fields are filled.
     */
    private void submitLogin() {
    	boolean hasError = false;
    	if (TextUtils.isEmpty(mEditLogin.getText())) {
    		hasError = true;
    		mEditLogin.setError(getString(R.string.wrong_login));
    	}
    	if (TextUtils.isEmpty(mEditPassword.getText())) {
    		hasError = true;
    		mEditPassword.setError(getString(R.string.wrong_password));
    	}
    	if (!hasError) {
    		mLogin = mEditLogin.getText().toString();
    		mPassword = mEditPassword.getText().toString();

            Galtalor.generateToken(mEditLogin.getText().toString(), mEditPassword.getText().toString(), new Galtalor.OnGeneratedToken() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The account result and its error are not inspected; the app API call follows
                    // either way.
                    Galtalor.getAccount(new GaltalorImpl.GetAccountResult() {
                        @Override
                        public void onResult(GaltalorAccount account, GaltalorError error) {
                            HCSAuthenticate();
                        }
                    });
                }

                @Override
                public void onError(JSONObject content, GaltalorError error) {
                    // SDK errors reuse the Retrofit failure path with a null error, so the user
                    // sees the same message.
                    LoginActivity.this.failure(null);
                }
            });

            // Make progress dialog visible
    		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.login_loading_connect), true);

            FlurryRemoteDebuggingHelper.splashLoginStep("attempt login " + (mPassword.length() + 3)) ;

    	}
    }

    private void HCSAuthenticate() {
        // Sends the OAuth client credentials plus the user's login and password with the password
        // grant type; the result arrives in success or failure below.
        getApi().authenticate("YOUR_OAUTH_CLIENT_ID", "YOUR_OAUTH_CLIENT_SECRET", mLogin, mPassword, "password", this );
    }

    private void processLogin(AuthenticateResponse response) {
        AccountManager accountManager = AccountManager.Companion.get();
        accountManager.login(mLogin, response);

        FlurryRemoteDebuggingHelper.loginStep("success saving login: " + accountManager.getLogin());

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        mProgressDialog.dismiss();
        finish();
	}

	/**
	 * An HTTP success can still carry an error field, which is handled as a failure.
	 */
	@Override 
    public void success(AuthenticateResponse authenticateResponse, Response response) {
        if(authenticateResponse.getError() == null) {
            FlurryRemoteDebuggingHelper.loginStep("success login");
            processLogin(authenticateResponse);
        } else {
            FlurryRemoteDebuggingHelper.loginStep("failure login");
            failure(null);
        }
		
    }

	/**
	 * Called with null for SDK and API-level errors. The activity stays open so the user can try
	 * again.
	 */
	@Override
    public void failure(RetrofitError error) {
		Logger.e("Error : ", error);
		mProgressDialog.dismiss();
        FlurryRemoteDebuggingHelper.loginStep("failure login error");
		UtilsMessage.showError(LoginActivity.this, R.string.login_error_connect);
	}

    private void launchAssistance() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

	/**
	 * Reports RESULT_CANCELED so the caller can tell an abandoned login from a completed one.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.assistance_button:
				launchAssistance();
				break;
			case R.id.submit:
				submitLogin();
				break;
		}
		
		
	}
}
