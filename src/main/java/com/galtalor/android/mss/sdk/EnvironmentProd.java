/*
 * Endpoints for the production target, shaped like the pre-production set: HTTPS API, sign-in and
 * video servers, the API base as sign-in redirect, a full-API scope and a wss event socket host.
 */
package com.galtalor.android.mss.sdk;

public class EnvironmentProd extends Environment {
    @Override
    String getApiUrl() {
        return "https://api.vendor.example";
    }

    @Override
    String getSsoUrl() {
        return "https://sso.vendor.example/oauth";
    }

    @Override
    String getRedirectUrlSso() {
        return "https://api.vendor.example";
    }

    @Override
    String getSSoScope() {
        return "api.full";
    }

    @Override
    String getWebsocketUrl() {
        return "wss://websocket.vendor.example/events/websocket";
    }

    @Override
    String getVideoServerURL() {
        return "https://video.vendor.example";
    }
}
