/*
 * Abstract set of endpoint and OAuth settings that each deployment target supplies; the
 * package-private constructor keeps subclasses inside this package.
 */
package com.galtalor.android.mss.sdk;

public abstract class Environment {
    final static String API_AUTH = "/oauth/v2/auth";
    final static String API_TOKEN = "/oauth/v2/token";

    Environment() {
    }

    abstract String getApiUrl();

    abstract String getSsoUrl();

    abstract String getRedirectUrlSso();

    abstract String getSSoScope();

    abstract String getWebsocketUrl();

    abstract String getVideoServerURL();
}
