/*
 * Endpoints for the pre-production target: HTTPS API, sign-in and video servers, the API base
 * reused as sign-in redirect, a fixed full-API scope, and an encrypted wss event socket on its own
 * host.
 */
package com.galtalor.android.mss.sdk;

public class EnvironmentPreProd extends Environment {
    @Override
    String getApiUrl() {
        return "https://api-preprod.vendor.example";
    }

    @Override
    String getSsoUrl() {
        return "https://sso-preprod.vendor.example/oauth";
    }

    @Override
    String getRedirectUrlSso() {
        return "https://api-preprod.vendor.example";
    }

    @Override
    String getSSoScope() {
        return "api.full";
    }

    @Override
    String getWebsocketUrl() {
        return "wss://websocket-preprod.vendor.example/events/websocket";
    }

    @Override
    String getVideoServerURL() {
        return "https://video-preprod.vendor.example";
    }
}
