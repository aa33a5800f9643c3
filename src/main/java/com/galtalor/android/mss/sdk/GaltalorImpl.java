/*
 * Static entry point that holds all SDK state. register must run first, on the main thread. It
 * stores the application context and the credentials, creates the main-thread handler and the
 * shared error constants, and hooks activity lifecycle callbacks. Those callbacks bind a
 * WebSocketService when an activity starts and unbind it when the activity stops. Every other
 * method checks registration before it runs. Account and site lookups set sCurrentUserHasSite, and
 * that flag, together with sWebsocketEnabled, decides whether binding happens.
 */
package com.galtalor.android.mss.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.WeakHashMap;

public class GaltalorImpl {

    static final String TAG = "Galtalor";


    /**
     * Not final, so code in this package can replace the production environment.
     */
    static Environment sEnvironment = new EnvironmentProd();

    static String sClientId;
    static String sSecretCode;

    /**
     * Holds only the application context taken in register, so no activity is kept alive by this
     * static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    /**
     * Created in register after the main-thread check, so it is bound to the main looper.
     */
    private static Handler sHandler;

    static @Nullable
    GaltalorTokenDelegate sTokenDelegate;
    private static @Nullable
    GaltalorEventsDelegate sEventsDelegate;
    /**
     * Created eagerly, so getWebSocketEventsDelegate never returns null.
     */
    private static @NonNull
    WebSocketEventsDelegate sWebSocketEventsDelegate = new WebSocketEventsDelegate();

    /**
     * These four helpers are created lazily by their getters on first use after registration.
     */
    private static ApiCore sApiCore;
    private static TokenStore sTokenStore;
    private static DictionaryManager sDictionary;
    private static CommandManager sCommandManager;

    /**
     * Maps each started activity to the connection it bound, so stopping it can unbind that same
     * connection. Weak keys let an entry vanish once its activity is collected.
     */
    private static WeakHashMap<Activity, ServiceConnection> sWsServiceConnections;

    /**
     * Set to true by getAccount, getSites and getSite on success, and reset only by disconnect. A
     * failed request leaves it unchanged.
     */
    private static boolean sCurrentUserHasSite = false;
    static boolean sWebsocketEnabled = true;


    public interface GetAccountResult {
        void onResult(@Nullable GaltalorAccount account, @Nullable GaltalorError error);
    }

    public interface GetSitesResult {
        void onResult(@Nullable GaltalorSites sites, @Nullable GaltalorError error);
    }

    public interface GetSiteResult {
        void onResult(@Nullable GaltalorSite site, @Nullable GaltalorError error);
    }


    /**
     * Later calls return early, so the first call's client id and secret remain in use.
     */
    public static void register(@NonNull Application app, @NonNull String clientId, @NonNull String secretCode) {

        if (Looper.myLooper() != Looper.getMainLooper()) {   // Registration must be performed on UI thread
            throw new RuntimeException("You must register GaltalorSDK on the main thread.");
        }

        // Only the first call takes effect. Later calls keep the first client id and secret.
        if (sContext != null) {
            GaltalorLog.i(TAG, "SDK already registered.");
            return;
        }
        // sContext is set before the credentials are checked. If clientId or secretCode is empty,
        // later calls return at the guard above, and every checked method throws.
        sContext = app.getApplicationContext();

        sClientId = clientId;
        sSecretCode = secretCode;


        sHandler = new Handler();

        GaltalorError.ERROR_NETWORK = new GaltalorError("error.network", sContext.getString(R.string.api_error_network));
        GaltalorError.ERROR_UNAUTHORIZED = new GaltalorError("error.unauthorized", sContext.getString(R.string.error_unauthorized));
        GaltalorError.ERROR_SERVER_UNAVAILABLE = new GaltalorError("error.", sContext.getString(R.string.api_error_server));
        GaltalorError.ERROR_COMMAND_TIMEOUT = new GaltalorError("error.technical", "The request timed out");

        GaltalorLog.d(TAG, "Register Galtalor clientID=" + sClientId);

        // This map must exist before the lifecycle callbacks are registered, because
        // onActivityStarted writes to it.
        sWsServiceConnections = new WeakHashMap<>();

        // Activities that started before register ran are not bound until they are started again.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                GaltalorLog.d(TAG, " activity  created " + activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                GaltalorLog.d(TAG, "Activity started " + activity);
                bindWebSocket(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GaltalorLog.d(TAG, " activity  resumed " + activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                GaltalorLog.d(TAG, "Activity stopped " + activity);
                unbindWebSocket(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Creates the DictionaryManager now. This runs after the credentials are set, so the
        // registration check inside it can pass.
        getDictionary();
    }


    /**
     * A single delegate slot, so each call replaces the previous delegate.
     */
    public static void setDelegate(@NonNull GaltalorEventsDelegate delegate) {
        sEventsDelegate = delegate;
    }


    /**
     * Returns true when WebLoginActivity was launched because no token is stored; the caller then
     * receives the outcome in onActivityResult with requestCode. Returns false when a token
     * already exists.
     */
    public static boolean authenticate(@NonNull Activity activity, int requestCode) {

        checkAppIsRegistered();

        if (getTokenStore().isTokenEmpty(sContext)) {
            Intent i = new Intent(activity, WebLoginActivity.class);
            activity.startActivityForResult(i, requestCode);
            return true;
        }
        return false;
    }


    /**
     * Clearing the flag stops future activity starts from binding. Connections that are already
     * bound stay in place until their activity stops.
     */
    public static void disconnect() {
        checkAppIsRegistered();
        sCurrentUserHasSite = false;
        getTokenStore().clearTokens(sContext);
    }


    /**
     * clearCache runs on the ApiCore before the request. Any non-null account sets the site flag,
     * whether or not the account has sites.
     */
    public static void getAccount(@NonNull final GetAccountResult callback) {
        checkAppIsRegistered();
        getApi().clearCache();
        Api.getAccount(new ApiCallback<GaltalorAccount>() {
            @Override
            void onResult(@Nullable GaltalorAccount ret, @Nullable GaltalorError error) {
                if (ret != null) {
                    sCurrentUserHasSite = true;
                }
                callback.onResult(ret, error);
            }
        });
    }


    /**
     * The flag is set only when the result reports at least one site.
     */
    public static void getSites(@NonNull final GetSitesResult callback) {
        checkAppIsRegistered();
        Api.getSites(new ApiCallback<GaltalorSites>() {
            @Override
            void onResult(@Nullable GaltalorSites ret, @Nullable GaltalorError error) {
                if (ret != null && ret.hasSites()) {
                    sCurrentUserHasSite = true;
                }
                callback.onResult(ret, error);
            }
        });
    }


    /**
     * Fetches the whole site list and picks the first site whose site_id equals siteId exactly. An
     * API error is passed through unchanged. An empty list and a list without a match both give an
     * "error.business" error, so for siteId "b" with sites "a" and "c" the callback gets a null
     * site and that error.
     */
    public static void getSite(@NonNull final String siteId, @NonNull final GetSiteResult callback) {
        checkAppIsRegistered();
        Api.getSites(new ApiCallback<GaltalorSites>() {
            @Override
            void onResult(@Nullable GaltalorSites ret, @Nullable GaltalorError error) {
                GaltalorSite foundSite = null;
                if (error != null) {
                    callback.onResult(null, error);
                    return;
                } else if (ret != null && ret.hasSites()) {
                    sCurrentUserHasSite = true;
                    for (GaltalorSite site : ret.sites) {
                        if (site.site_id.equals(siteId)) {
                            foundSite = site;
                            break;
                        }
                    }
                }
                if (foundSite != null) {
                    callback.onResult(foundSite, null);
                } else {
                    callback.onResult(null, new GaltalorError("error.business", "site with siteId not found"));
                }
            }
        });
    }

    /**
     * Needs no registration, so it can run before register.
     */
    public static void setSDKLogLevel(int logLevel) {
        GaltalorLog.setSdkLogLevel(logLevel);
    }


    // --- Internal interface ---

    
    private static void checkAppIsRegistered() {
        // Registration counts as complete only when the context is set and both credentials are
        // non-empty.
        if (sContext == null || TextUtils.isEmpty(sClientId) || TextUtils.isEmpty(sSecretCode)) {
            throw new RuntimeException("You must register application before to use Galtalor SDK.");
        }
    }

    static Environment getEnv() {
        return sEnvironment;
    }

    static String getClientId() {
        return sClientId;
    }

    static String getSecretCode() {
        return sSecretCode;
    }

    static Context getAppContext() {
        return sContext;
    }

    /**
     * Like the other lazy getters, this throws before registration and otherwise returns the same
     * instance on every call.
     */
    static ApiCore getApi() {
        checkAppIsRegistered();
        if (sApiCore == null) {
            sApiCore = new ApiCore();
        }
        return sApiCore;
    }

    static DictionaryManager getDictionary() {
        checkAppIsRegistered();
        if (sDictionary == null) {
            sDictionary = new DictionaryManager();
        }
        return sDictionary;
    }

    static TokenStore getTokenStore() {
        checkAppIsRegistered();
        if (sTokenStore == null) {
            sTokenStore = new TokenStore();
        }
        return sTokenStore;
    }

    static CommandManager getCommandManager() {
        checkAppIsRegistered();
        if (sCommandManager == null) {
            sCommandManager = new CommandManager();
        }
        return sCommandManager;
    }


    // --- UI ---


    static void runOnUiThread(@NonNull Runnable runnable) {
        checkAppIsRegistered();
        // The runnable is always posted, so it runs later even when the caller is already on the
        // main thread.
        sHandler.post(runnable);
    }


    // --- Delegates ---


    static @Nullable
    GaltalorTokenDelegate getTokenDelegate() {
        return sTokenDelegate;
    }

    static @Nullable
    GaltalorEventsDelegate getEventsDelegate() {
        return sEventsDelegate;
    }

    static @NonNull WebSocketEventsDelegate getWebSocketEventsDelegate() {
        return sWebSocketEventsDelegate;
    }

    private static void bindWebSocket(@NonNull Activity activity) {
        checkAppIsRegistered();
        // Both flags must be true. Otherwise the activity is not bound, and unbindWebSocket finds
        // no entry for it.
        if (sWebsocketEnabled && sCurrentUserHasSite) {
            // The callbacks are empty, so the binding serves only to keep the service running
            // while the activity is started. BIND_AUTO_CREATE creates the service if it is not
            // running.
            ServiceConnection sc = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            sWsServiceConnections.put(activity, sc);
            activity.bindService(new Intent(activity, WebSocketService.class), sc,
                    Context.BIND_AUTO_CREATE
            );
        }
    }

    private static void unbindWebSocket(@NonNull Activity activity) {
        checkAppIsRegistered();
        // Removing the entry first means a second stop for the same activity finds nothing and
        // does nothing.
        ServiceConnection sc = sWsServiceConnections.remove(activity);
        if (sc != null) {
            try {
                activity.unbindService(sc);
            } catch (IllegalArgumentException e) {
                GaltalorLog.e(TAG, "unbindWebSocket error", e);
            }
        }
    }


}
