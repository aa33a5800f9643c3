/*
 * Sets up the Flurry analytics agent and keeps the context and the device's ANDROID_ID in static
 * fields shared by every call. init builds the agent with logging on, sets its log level and
 * records those fields. splashLoginStep and loginStep pass a step label to stepLog under a splash
 * key or a login key, so the two flows are told apart.
 */
package com.galtalor.homecontrol.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class FlurryRemoteDebuggingHelper {


    private static Context sCtx;
    private static String sDevice_Secure_Id = "";
    private static final String PHONE_KEY = "phone";
    private static final String TIME_KEY = "time";
    private static final String LOGIN_STEP_KEY = "login step";
    private static final String SPLASH_STEP_KEY = "splash step";
    private static final String USER_KEY = "user";
    private static final String DEVICE_KEY = "device";
    private static final String USER = "TSN";

    private static final String TAG = "FlurryDebug";

    private static final String LOG_KEY = "Remote_Debug";


    public static void init(Context ctx) {

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(ctx, "YOUR_FLURRY_API_KEY");

        // VERBOSE lets the agent write its most detailed log output.
        FlurryAgent.setLogLevel(Log.VERBOSE);

        sDevice_Secure_Id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        sCtx = ctx;
        Log.e(TAG, "Initializing flurry agent (" + FlurryAgent.getAgentVersion() + ")");

    }


    public static void splashLoginStep(String step) {

        stepLog(SPLASH_STEP_KEY, step);
    }


    public static void loginStep(String step) {

        stepLog(LOGIN_STEP_KEY, step);
    }


    private static void stepLog(String stepType, String step) {
    }


    public static void logApi(String key, String value) {
    }

}
