/*
 * Keeps the access token, refresh token, lifetime in seconds and creation time in milliseconds.
 * When Galtalor returns a token delegate, every read and write goes to it. Otherwise the values
 * are cached in fields, loaded lazily from a private SharedPreferences file, and each write
 * updates both. A local write also posts WebSocketForceDisconnect on the default EventBus. A token
 * counts as expired once the creation time plus its lifetime has passed.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

class TokenStore {

    private static final String SHARED_PREFS = "galtalor.TOKEN_FILE";
    private static final String KEY_CURRENT_TOKEN = "CURRENT_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String KEY_EXPIRE_IN = "EXPIRE_IN";
    private static final String KEY_CREATED_AT = "CREATED_AT";

    /**
     * A null or 0 value means the field has not been loaded yet; a stored lifetime or creation
     * time of 0 is read from preferences again on each call.
     */
    private String sToken;

    // Token de rafraichissement
    private String sRefreshToken;
    private int sExpireIn = 0;
    private long sCreatedAt = 0;

    String getToken(Context context) {
        String token;
        GaltalorTokenDelegate tokenDelegate = Galtalor.getTokenDelegate();
        if (tokenDelegate != null) {
            token = tokenDelegate.getToken();
        } else {
            if (sToken == null && context != null) {
                // A missing key gives "", so after one load with a context the token is not read
                // again. Without a context and with nothing cached, the result is null.
                sToken = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(KEY_CURRENT_TOKEN, "");
            }
            token = sToken;
        }
        return token;
    }

    String getRefreshToken(Context context) {
        String refreshToken;
        GaltalorTokenDelegate tokenDelegate = Galtalor.getTokenDelegate();
        if (tokenDelegate != null) {
            refreshToken = tokenDelegate.getRefreshToken();
        } else {
            if (sRefreshToken == null && context != null) {
                sRefreshToken = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(KEY_REFRESH_TOKEN, "");
            }
            refreshToken = sRefreshToken;
        }
        return refreshToken;
    }

    private int getExpireIn(Context context) {
        int expireIn;
        GaltalorTokenDelegate tokenDelegate = Galtalor.getTokenDelegate();
        if (tokenDelegate != null) {
            expireIn = tokenDelegate.getExpireIn();
        } else {
            if (sExpireIn == 0 && context != null) {
                sExpireIn = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getInt(KEY_EXPIRE_IN, 0);
            }
            expireIn = sExpireIn;
        }
        return expireIn;
    }

    private long getCreatedAt(Context context) {
        long createdAt;
        GaltalorTokenDelegate tokenDelegate = Galtalor.getTokenDelegate();
        if (tokenDelegate != null) {
            createdAt = tokenDelegate.getCreatedAt();
        } else {
            if (sCreatedAt == 0 && context != null) {
                sCreatedAt = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getLong(KEY_CREATED_AT, 0);
            }
            createdAt = sCreatedAt;
        }
        return createdAt;
    }

    void setTokens(String token, String refreshToken, int expire_in, Context context) {
        GaltalorTokenDelegate tokenDelegate = Galtalor.getTokenDelegate();
        if (tokenDelegate != null) {
            // On the delegate path the creation time is not stamped and no disconnect event is
            // posted; the delegate supplies getCreatedAt itself.
            tokenDelegate.setNewTokens(token, refreshToken, expire_in);
        } else {
            sToken = token;
            sRefreshToken = refreshToken;
            sExpireIn = expire_in;
            sCreatedAt = System.currentTimeMillis();

            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
                editor.putString(KEY_CURRENT_TOKEN, sToken);
                editor.putString(KEY_REFRESH_TOKEN, sRefreshToken);
                editor.putInt(KEY_EXPIRE_IN, sExpireIn);
                editor.putLong(KEY_CREATED_AT, sCreatedAt);
                // apply() writes in the background, but the fields were set first, so reads in
                // this process see the new values at once.
                editor.apply();
            }

            // Posted on every local write, including clearTokens, so listeners react to any change
            // of tokens.
            EventBus.getDefault().post(new WebSocketClient.WebSocketForceDisconnect());
            GaltalorLog.d("Galtalor", "Set new tokens, expires_in=" + expire_in);

        }
    }

    void clearTokens(Context context) {
        // Clearing stores empty strings and a lifetime of 0, yet the creation time still becomes
        // now.
        setTokens("", "", 0, context);
    }

    boolean isTokenEmpty(Context context) {
        return getToken(context).isEmpty();
    }

    boolean isRefreshTokenEmpty(Context context) {
        return getRefreshToken(context).isEmpty();
    }

    boolean isTokenExpired(Context context) {
        // Seconds become milliseconds: a lifetime of 3600 created at 1,000,000 ms expires once now
        // passes 4,600,000. With no stored values, expireAt is 0, which counts as expired.
        long expireInMs = TimeUnit.MILLISECONDS.convert(getExpireIn(context), TimeUnit.SECONDS);
        long expireAt = getCreatedAt(context) + expireInMs;
        return System.currentTimeMillis() > expireAt;
    }
}
