/*
 * Entry screen that checks for a network connection off the main thread, then decides between
 * login and home. With no connection it waits 800 ms, opens the no-internet screen and closes.
 * With a connection it asks the account manager whether login is needed: if so, it invalidates the
 * token and opens login for a result after 1.5 seconds; otherwise it goes straight to home. A
 * successful login result leads to home, and any other result closes the app.
 */
package com.galtalor.homecontrol.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.TokenAlarmReceiver;

import java.util.Date;

public class SplashActivity extends BaseActivity {

    final String TAG = SplashActivity.class.getSimpleName();
    private static final int LOGIN_REQUEST_CODE = 0x10;
    private static final int SPLASH_TIME_OUT = 1500;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled; other codes fall through and do nothing.
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    launchHomeActivityAndFinish();
                } else {
                    // Cancelling or failing login closes the splash screen instead of continuing
                    // without a session.
                    finish();
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        new CheckConnection().execute();
    }

    private void startSessionCheck() {
        final AccountManager mHelper = AccountManager.Companion.get();

        // needLogin decides the path: true clears the stored token before login, false skips login
        // entirely.
        final boolean needLogin = mHelper.needLogin();
        if (needLogin) {
            Log.i(TAG, "startSessionCheck - re log");
            mHelper.invalidateToken();
            // The delay keeps the splash screen visible for SPLASH_TIME_OUT milliseconds before
            // login opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), LOGIN_REQUEST_CODE);
                }
            }, SPLASH_TIME_OUT);
        } else {
            Log.i(TAG, "startSessionCheck - refreshToken");
            launchHomeActivityAndFinish();
        }
    }

    private void startTokenRetrieverService(int tokenRefreshing) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, TokenAlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 2, i, 0);
        long now = new Date().getTime();
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, now, tokenRefreshing * 1000, pending);
    }

    private void launchHomeActivityAndFinish(){
        final Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void error() {
        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), LOGIN_REQUEST_CODE);
    }

    /**
     * The connectivity check runs in doInBackground, and its boolean result is delivered on the
     * main thread in onPostExecute, where navigation happens.
     */
    private class CheckConnection extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return NoInternetActivity.isInternetAvailable(SplashActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean isInternetOnline) {
            // The Boolean is unboxed here, so a null result from the check would throw.
            if (isInternetOnline) {
                startSessionCheck();
            } else {
                // The no-internet screen opens after 800 ms and the splash finishes, so Back from
                // it does not come back here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, NoInternetActivity.class));
                        finish();
                    }
                }, 800);
            }
        }
    }
}
