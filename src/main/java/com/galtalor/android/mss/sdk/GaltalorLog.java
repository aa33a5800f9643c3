/*
 * Wraps android.util.Log behind one static threshold. A message is printed only when its level is
 * at or above that threshold. Every message goes out under one fixed tag, with the caller's tag
 * prefixed to the text.
 */
package com.galtalor.android.mss.sdk;

import android.util.Log;

class GaltalorLog {
    private static final String TAG = "GaltalorSDK";

    /**
     * The default is ERROR, so only the e methods print until the level is lowered.
     */
    private static int SDK_LOG_LEVEL = Log.ERROR;

    public static void setSdkLogLevel(int sdkLogLevel) {
        // Accepts VERBOSE through ERROR. ASSERT and any other value are logged as a warning and
        // ignored, which keeps the previous level.
        if(sdkLogLevel < Log.VERBOSE || sdkLogLevel > Log.ERROR){
            Log.w(Galtalor.TAG, "Unsupported Galtalor SDK log level");
            return;
        }
        SDK_LOG_LEVEL = sdkLogLevel;
    }

    public static void v(String tag, String msg){
        if(Log.VERBOSE >= SDK_LOG_LEVEL) Log.v(TAG, tag+" "+msg);
    }

    public static void d(String tag, String msg) {
        // For example, with the level set to INFO, DEBUG is below it and this prints nothing,
        // while i, w and e print.
        if (Log.DEBUG >= SDK_LOG_LEVEL) Log.d(TAG,tag+" "+ msg);
    }

    public static void i(String tag, String msg) {
        if (Log.INFO >= SDK_LOG_LEVEL) Log.i(TAG, tag+" "+msg);
    }

    public static void w(String tag, String msg) {
        if (Log.WARN >= SDK_LOG_LEVEL) Log.w(TAG, tag+" "+msg);
    }

    public static void e(String tag, String msg) {
        if (Log.ERROR >= SDK_LOG_LEVEL) Log.e(TAG, tag+" "+msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Log.ERROR >= SDK_LOG_LEVEL) Log.e(TAG, tag+" "+msg, tr);
    }
}
