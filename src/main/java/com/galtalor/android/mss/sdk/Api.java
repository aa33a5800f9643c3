/*
 * Builds the SDK's server calls on top of ApiCore.Request. Each static method assembles an
 * endpoint path, marks whether the stored access token is appended, and passes a typed callback so
 * the response is parsed into the expected class. The site and device list calls also store their
 * parsed results in ApiCore's in-memory cache under their path, and getDeviceCache and
 * getCameraCache read those results back without a network call. refreshTokenSync posts the
 * refresh grant to the SSO server and saves the returned tokens before passing the result on.
 */
package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

class Api {
	static void getDictionary(@NonNull String dico_id, @NonNull String lang, ApiCallback<JSONObject> apiCallback) {
		ApiCore.Request.get("/v3/dictionary/" + dico_id + "/" + lang).callback(apiCallback,
				JSONObject.class).call();
	}


	static void getAccount(ApiCallback<GaltalorAccount> apiCallback) {
		ApiCore.Request.get("/v3/user").withToken().callback(apiCallback, GaltalorAccount.class).call();
	}

	static void getSites(@NonNull ApiCallback<GaltalorSites> apiCallback) {
		// The cache key is the endpoint path, so a repeat call under the same access token returns
		// the stored GaltalorSites without a new request.
		ApiCore.Request.get("/v3/site").withToken()
				.useMemoryCache("/v3/site")
				.callback(apiCallback, GaltalorSites.class).call();
	}

	static void getDevices(@NonNull String siteId, @NonNull ApiCallback<GaltalorDevicesList>
			apiCallback) {
		// The device list is cached per site, and getDeviceCache rebuilds this same path to look
		// it up, so the two strings must stay identical.
		ApiCore.Request.get("/v3/site/" + siteId + "/device").withToken()
				.useMemoryCache("/v3/site/" + siteId + "/device")
				.callback(apiCallback, GaltalorDevicesList.class).call();
	}

	static void requireDeviceAction(@NonNull GaltalorDevice device, @NonNull String action,
									@NonNull ApiCallback<JSONObject> apiCallback) {
		ApiCore.Request.jsonpost("/v3/site/" + device.getSiteId() + "/device/"
				+ device.getDeviceId() + "/action").param("action", action)
				.callback(apiCallback, JSONObject.class).withToken().call();
	}

	static void refreshTokenSync(@NonNull final ApiCallback<JSONObject> apiCallback) {
		final String refreshToken = Galtalor.getTokenStore().getRefreshToken(Galtalor.getAppContext());
		// syncMode sends the request on the blocking client. disableAutomaticRefreshToken keeps a
		// token error on this request from starting another refresh of itself.
		ApiCore.Request.post("/oauth/v2/token").server(Galtalor.getEnv().getSsoUrl()).syncMode().disableAutomaticRefreshToken()
				.param("client_id", Galtalor.getClientId())
				.param("client_secret", Galtalor.getSecretCode())
				.param("grant_type", "refresh_token")
				.param("refresh_token", refreshToken)
				.callback(new ApiCallback<JSONObject>() {
					@Override
					void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
						super.onResult(ret, error);
						// Tokens are saved only on success. On failure the stored tokens are left
						// as they were, and the error goes straight to the caller.
						if (ret != null && error == null) {
							Galtalor.getTokenStore().setTokens(
									ret.optString("access_token"),
									ret.optString("refresh_token"),
									ret.optInt("expires_in"),
									Galtalor.getAppContext()
							);
						}
						apiCallback.onResult(ret, error);
					}
				}, JSONObject.class).call();
	}

	//   CACHE LOOKUP
	@Nullable
	private static GaltalorDevice getDeviceCache(@NonNull String siteId, @NonNull String deviceId) {
		// Reads the memory cache only. It returns null if getDevices has not run for this site
		// under the current access token, because the cache key includes the token.
		GaltalorDevicesList devices = Galtalor.getApi().getCache("/v3/site/" + siteId + "/device",
				GaltalorDevicesList.class);
		if (devices != null) {
			for (GaltalorDevice device : devices.items) {
				if (device.getDeviceId().equals(deviceId)) {
					return device;
				}
			}
		}
		return null;
	}

	@Nullable
	static GaltalorVideoDevice getCameraCache(@NonNull String siteId, @NonNull String deviceId) {
		GaltalorDevice device = getDeviceCache(siteId, deviceId);
		// Returns null both when the device is not in the cache and when it is not a
		// GaltalorVideoDevice.
		return (GaltalorVideoDevice) ((device instanceof GaltalorVideoDevice) ? device : null);
	}
}
