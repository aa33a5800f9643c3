/*
 * Sets up process-wide services once at start: crash reporting, remote debug logging, the default
 * font, the device SDK and the REST API client. onCreate builds the API interface, registers the
 * SDK against an environment chosen from BuildConfig.ENV, installs an SDK event delegate and
 * creates the AccountManager. INSTANCE is assigned last, so get() returns null until onCreate has
 * run to its end. The REST client carries an interceptor that answers a 401 by asking
 * AccountManager for a new token and retrying the request once with that token placed in the URL.
 */
package com.galtalor.homecontrol;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galtalor.android.mss.sdk.EnvironmentPreProd;
import com.galtalor.android.mss.sdk.EnvironmentProd;
import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.GaltalorEventsDelegate;
import com.galtalor.android.mss.sdk.GaltalorVideoDevice;
import com.galtalor.homecontrol.api.Constants;
import com.galtalor.homecontrol.api.GaltaLorApiInterface;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.FlurryRemoteDebuggingHelper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GaltaLorHomecontrol extends MultiDexApplication {

    /**
     * Passed unchanged to Galtalor.register in every branch of the environment switch in onCreate,
     * so PROD and PREPROD use the same client credentials.
     */
    private static final String SECRET_ID_DEV = "YOUR_CLIENT_SECRET"; // PROD & PREPROD
    private static final String CLIENT_ID_DEV = "YOUR_CLIENT_ID"; // PROD & PREPROD


    static final String TAG = GaltaLorHomecontrol.class.getSimpleName();
    /**
     * Static handle returned by get(); it stays null until the last line of onCreate.
     */
    private static GaltaLorHomecontrol INSTANCE = null;

    public static GaltaLorHomecontrol get() {
        return INSTANCE;
    }

    private AccountManager accountManager;

    public AccountManager getAccountManager() {
        return accountManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting and remote debug logging start before anything else in onCreate, so
        // failures in the later setup steps can still be reported.
        Fabric.with(this, new Crashlytics());
        FlurryRemoteDebuggingHelper.init(this);

        mApiInterface = createApiInterface();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Gotham-Book.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());


        Galtalor.setSDKLogLevel(Log.VERBOSE);

        // Only "PREPROD" selects EnvironmentPreProd; "PROD" and any other value register against
        // EnvironmentProd, and with ENV set to "PROD" the first case is taken.
        switch (BuildConfig.ENV) {
            case "PROD":
                Galtalor.register(this, GaltaLorHomecontrol.CLIENT_ID_DEV, GaltaLorHomecontrol.SECRET_ID_DEV, new EnvironmentProd());
                break;

            case "PREPROD":
                Galtalor.register(this, GaltaLorHomecontrol.CLIENT_ID_DEV, GaltaLorHomecontrol.SECRET_ID_DEV, new EnvironmentPreProd());
                break;

            default:
                Galtalor.register(this, GaltaLorHomecontrol.CLIENT_ID_DEV, GaltaLorHomecontrol.SECRET_ID_DEV, new EnvironmentProd());
        }

        // None of the three callbacks acts on SDK events: privacy changes are dropped silently,
        // and the other two only log a warning.
        Galtalor.setDelegate(new GaltalorEventsDelegate() {
            @Override
            public void privacyHasChanged(String siteId) {

            }

            @Override
            public void deviceSettingChange(String siteId, String deviceId, int settingName, Object settingValue) {
                Log.w(TAG, "deviceSettingChange ignored");
            }

            @Override
            public void cameraStatusHasChanged(String siteId, String deviceId, GaltalorVideoDevice.GaltalorVideoDeviceState status) {
                Log.w(TAG, "cameraStatusHasChanged ignored");
            }
        });

        accountManager = new AccountManager(this);

        INSTANCE = this;
    }

    /**
     * Package-private and filled in by onCreate; getApi returns null if it is called before that.
     */
    GaltaLorApiInterface mApiInterface;

    public GaltaLorApiInterface getApi() {
        return mApiInterface;
    }

    /**
     * Builds an OkHttp client with 45-second read and connect timeouts, adds the 401 retry
     * interceptor, and wraps the client in a Retrofit RestAdapter pointed at the API endpoint. The
     * returned proxy is the only API client; onCreate stores it in mApiInterface.
     */
    private GaltaLorApiInterface createApiInterface() {
        final OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(45, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(45, TimeUnit.SECONDS);
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();

                Response response = chain.proceed(request);
                // Only a 401 is handled here; every other response, including other error codes,
                // is returned unchanged.
                if (!response.isSuccessful() && response.code() == 401) {
                    AccountManager accountManager = AccountManager.Companion.get();
                    String currentToken = accountManager.getToken();
                    String loggedUrl = request.urlString();
                    // The empty check matters: String.replace with an empty target inserts "***"
                    // between every character of the URL. For example, with token "abc", a URL
                    // containing "abc" is logged with "***" in its place.
                    if (!TextUtils.isEmpty(currentToken)) {
                        loggedUrl = loggedUrl.replace(currentToken, "***");
                    }
                    FlurryRemoteDebuggingHelper.logApi("401", loggedUrl);
                    // The first response is closed and dropped. If no new token arrives or the
                    // retry throws, null is what this interceptor returns.
                    response.body().close();
                    response = null;

                    Log.e(TAG, "401 - need refresh token");
                    // The value returned by invalidateToken is the one handed to refreshToken to
                    // obtain the replacement token.
                    String refreshToken = accountManager.invalidateToken();
                    // getToken is read right after this call, so the retry only uses a token that
                    // refreshToken() has stored by the time it returns.
                    accountManager.refreshToken(refreshToken);
                    String newToken = accountManager.getToken();
                    Log.w(TAG, "new token received : " + !TextUtils.isEmpty(newToken));
                    // When no token came back, no retry is made.
                    if (!TextUtils.isEmpty(newToken)) {

                        FlurryRemoteDebuggingHelper.logApi("token refreshed", loggedUrl);

                        // The token is part of the url, so swap the old one for the new one
                        String currentUrl = request.urlString();
                        currentUrl = currentUrl.replace(currentToken, newToken);
                        request = request.newBuilder().url(currentUrl).build();
                        Log.w(TAG, "new request : " + request.method());

                        // chain.proceed hands the request to the next link in the chain and does
                        // not run this interceptor again, so a second 401 comes back as is and
                        // there is at most one retry per call.
                        try {
                            Log.w(TAG, "proceed new token's request");
                            response = chain.proceed(request);

                            Log.w(TAG, "updated response : " + response);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                Log.d(TAG, "proceed response : " + response);
                return response;
            }
        });

        // Logging is off, so request URLs, which carry the token, are not written out by Retrofit.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.GALTALOR_API_ENDPOINT_URL)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        return restAdapter.create(GaltaLorApiInterface.class);
    }


}
