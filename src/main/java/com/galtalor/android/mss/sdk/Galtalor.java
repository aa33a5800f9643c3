/*
 * Static entry point of the SDK: callers set the environment and credentials, register the
 * application, then request tokens and check token state. The setters only write static fields
 * held in GaltalorImpl. The other methods reach the API, the token store and the app context
 * through that parent's getters. Token generation runs through the shared API object and reports
 * to an OnGeneratedToken listener.
 */
package com.galtalor.android.mss.sdk;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class Galtalor extends GaltalorImpl {

    /*
     * 1/ Set the environment
     */
    public static void setEnv(Environment env) {
        sEnvironment = env;
    }

    /**
     * Stores the client id, secret and environment in the shared static fields. Unlike register,
     * it touches no Application.
     */
    public static void setEnv(String clientId, String secretCode, Environment env){
        sEnvironment = env;
        sClientId = clientId;
        sSecretCode = secretCode;
    }

    public static void setWebsocketEnabled(boolean websocketEnabled) {
        sWebsocketEnabled = websocketEnabled;
    }

    /**
     * The raw text is passed unchanged to the SDK's websocket message handler.
     */
    public static void passWebsocketMessageToSdk(@NonNull String data) {
        WebSocketClient.handle(data);
    }

    public static void register(@NonNull Application application,
                                @NonNull String clientId,
                                @NonNull String secretCode,
                                @NonNull Environment environment) {


        // The environment is stored first so it is already set when the three-argument register
        // runs.
        setEnv(environment);
        register(application, clientId, secretCode);
    }

    /*
     * 2/ Generate a token.
     */
    public static void generateToken(String userName, String password, final OnGeneratedToken callback) {
        // When the error or the object is set, exactly one callback method runs, and an error wins
        // even if an object came with it. When both are null, only a warning is logged and the
        // callback is never called.
        getApi().generateToken(userName, password, new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject object, @Nullable GaltalorError error) {
                // The base ApiCallback handling runs before the result is routed to the caller.
                super.onResult(object, error);
                if (error != null) {
                    callback.onError(object, error);
                } else if (object != null) {
                    callback.onSuccess(object);
                }else{
                    GaltalorLog.w("Galtalor", "generateToken return empty result !");
                }
            }
        });
    }
    /*
     * Check the state of the token.
     * return false when ready.
     */
    public static boolean isTokenEmpty() {
        Context context = getAppContext();
        TokenStore tokenStore = getTokenStore();
        // True when no token is stored or the stored one has expired, so an expired token counts
        // the same as a missing one.
        return tokenStore.isTokenEmpty(context) || tokenStore.isTokenExpired(context);
    }

    public static boolean isRefreshTokenEmpty() {
        Context context = getAppContext();
        TokenStore tokenStore = getTokenStore();
        // Checks only that a refresh token is present; unlike isTokenEmpty, there is no expiry
        // test.
        return tokenStore.isRefreshTokenEmpty(context);
    }

    public static void clearApiCache() {
        getApi().clearCache();
    }

    public static void setTokenDelegate(GaltalorTokenDelegate delegate) {
        // Kept in a static field, so one delegate serves the whole process and a later call
        // replaces the earlier one.
        sTokenDelegate = delegate;
    }

    /*
     * Listen for generate token results.
     */
    public interface OnGeneratedToken {

        void onSuccess(JSONObject json);

        /**
         * The JSON body is passed alongside the error and may be null.
         */
        void onError(JSONObject json, GaltalorError error);
    }


}
