package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the OAuth2 token endpoint. AccountStore also saves it inside the account JSON, under
 * the same keys.
 */
public class AuthenticateResponse {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * In seconds.
     */
    @Expose
    @SerializedName("expires_in")
    private Long expiresIn;
    /**
     * Null on success.
     */
    @Expose
    private String error;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public String getError() {
        return error;
    }
}
