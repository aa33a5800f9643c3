/*
 * Endpoints for the development target: HTTPS for the API, sign-in and video, the API base
 * doubling as sign-in redirect, a fixed full-API scope, and an unencrypted ws event socket on port
 * 8001.
 */
package com.galtalor.android.mss.sdk;

public class EnvironmentDev extends Environment {
    @Override
    String getApiUrl() {
        return "https://api-dev.vendor.example";
    }

    @Override
    String getSsoUrl() {
        return "https://sso-dev.vendor.example/oauth";
    }

    @Override
    String getRedirectUrlSso() {
        return "https://api-dev.vendor.example";
    }

    @Override
    String getSSoScope() {
        return "api.full";
    }

    @Override
    String getWebsocketUrl() {
        return "ws://api-dev.vendor.example:8001/events/websocket";
    }

    @Override
    String getVideoServerURL() {
        return "https://video-dev.vendor.example";
    }
}
