package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;

/**
 * Contract for storing an access token and a refresh token with an expiry in seconds, and for
 * reading them back with a creation time.
 */
public interface GaltalorTokenDelegate {
    void setNewTokens(@NonNull String accessToken, @NonNull String refreshToken, int expiresInSeconds);

    @NonNull
    String getToken();

    @NonNull
    String getRefreshToken();

    long getCreatedAt();

    int getExpireIn();
}
