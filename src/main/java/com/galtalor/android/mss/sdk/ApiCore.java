/*
 * Wraps the async HTTP client with a fluent Request builder, a JSON response handler and an
 * in-memory response cache. A Request collects the verb, endpoint, params, server, token use and
 * callback. call() then tries the cache, checks the stored token, and sends the request on either
 * this async client or a SyncHttpClient. GaltalorJsonHttpResponseHandler parses success bodies
 * with org.json or LoganSquare and caches them. On a token error it starts
 * refreshTokenFromRequest, which saves new tokens and runs the same Request again. The cache map
 * and the token store are shared by all requests through Galtalor.getApi() and
 * Galtalor.getTokenStore().
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.NoSuchMapperException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ApiCore extends AsyncHttpClient {

	private static final String TAG = "ApiCore";

	private SyncHttpClient mSyncClient;
	/**
	 * Keys are an endpoint key joined with the current access token (see getCacheKey). Values are
	 * the parsed JSONObject, list or model objects.
	 */
	private final HashMap<String, Object> apiCache;

	ApiCore() {
		// Two retries and a 5000 ms timeout, applied to both the async and the sync client so the
		// two behave alike.
		setMaxRetriesAndTimeout(2, 5000);
		mSyncClient = new SyncHttpClient();
		mSyncClient.setMaxRetriesAndTimeout(2, 5000);
		apiCache = new HashMap<>();
	}

	private SyncHttpClient getSyncClient() {
		return mSyncClient;
	}

    @Nullable
	Object getCache(@Nullable String key) {
		return key == null ? null : apiCache.get(getCacheKey(key));
	}

	@Nullable
	<T> T getCache(@Nullable String key, Class<T> clazz) {
		Object response = key == null ? null : apiCache.get(getCacheKey(key));
		// Returns null when nothing is cached or the cached value is of another class, so callers
		// never get a ClassCastException here.
		return clazz.isInstance(response) ? clazz.cast(response) : null;
	}

	private void putCache(@Nullable String key, Object response) {
		if (key != null) {
			apiCache.put(getCacheKey(key), response);
		}
	}

	/**
	 * Because the access token is appended, entries written under one token are not found once the
	 * token changes. For example, "/v3/site" with token "abc" is stored as "/v3/siteabc".
	 */
	private String getCacheKey(String key) {
		String accessToken = Galtalor.getTokenStore().getToken(Galtalor.getAppContext());
		return key + accessToken;
	}

	/**
	 * Removes every entry, whatever token it was stored under.
	 */
	void clearCache() {
		apiCache.clear();
	}
	
	// ==================== API PUBLIC ENDPOINTS ==================== //

	public void generateToken(String login, String password, final ApiCallback<JSONObject> callback) {
		GaltalorLog.d("Galtalor", "Call generate token");
		Request.post("/oauth/v2/token").server(Galtalor.getEnv().getSsoUrl())
				.param("client_id", Galtalor.getClientId())
				.param("client_secret", Galtalor.getSecretCode())
				.param("grant_type", "password")
				.param("username", login)
				.param("password", password)
				.callback(new ApiCallback<JSONObject>() {
					@Override
					public void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
						super.onResult(ret, error);
						if (ret != null && error == null) {
							final Context context = Galtalor.getAppContext();
							final TokenStore tokenStore = Galtalor.getTokenStore();
							tokenStore.setTokens(
									ret.optString("access_token"),
									ret.optString("refresh_token"),
									ret.optInt("expires_in"),
									context
							);
							// Even a successful response counts as a failure when the stored token
							// is empty after saving. The caller then gets ERROR_UNAUTHORIZED
							// instead of the JSON.
							if (tokenStore.isTokenEmpty(context)) {
								GaltalorLog.e("Galtalor", "generated token is empty !");
								callback.onResult(GaltalorError.ERROR_UNAUTHORIZED);
								return;
							}
						}
						callback.onResult(ret, error);
					}
				}, JSONObject.class).call();
	}

	void accessToken(@NonNull String authorization_code, @NonNull final ApiCallback<JSONObject> apiCallback) {
		GaltalorLog.d("Galtalor", "Call authorization_code");
		// The authorization_code grant also sends scope and redirect_uri from the environment. As
		// in generateToken, tokens are saved before the caller is notified.
		Request.post("/oauth/v2/token").server(Galtalor.getEnv().getSsoUrl())
				.param("client_id", Galtalor.getClientId())
				.param("client_secret", Galtalor.getSecretCode())
				.param("grant_type", "authorization_code")
				.param("scope", Galtalor.getEnv().getSSoScope())
				.param("redirect_uri", Galtalor.getEnv().getRedirectUrlSso())
				.param("code", authorization_code)
				.callback(new ApiCallback<JSONObject>() {
							@Override
							public void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
								super.onResult(ret, error);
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
						}, JSONObject.class
				).call();
	}

	/**
	 * Both callers set mHasDoneRefreshToken on the calling request before calling this, so when
	 * callingRequest.call() runs again it cannot start a second refresh.
	 */
	private void refreshTokenFromRequest(@NonNull final Request callingRequest) {
		final String refreshToken = Galtalor.getTokenStore().getRefreshToken(Galtalor.getAppContext());
		GaltalorLog.d("Galtalor", "Call refresh_token");
		// Refresh is disabled on the refresh request itself, so its own token error is reported
		// instead of refreshing again.
		Request.post("/oauth/v2/token").server(Galtalor.getEnv().getSsoUrl())
				.disableAutomaticRefreshToken()
				.param("client_id", Galtalor.getClientId())
				.param("client_secret", Galtalor.getSecretCode())
				.param("grant_type", "refresh_token")
				.param("refresh_token", refreshToken)
				.callback(new ApiCallback<JSONObject>() {
					@Override
					public void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
						super.onResult(ret, error);
						if (ret != null && error == null) {
							Galtalor.getTokenStore().setTokens(
									ret.optString("access_token"),
									ret.optString("refresh_token"),
									ret.optInt("expires_in"),
									Galtalor.getAppContext()
							);
							GaltalorLog.d("Galtalor", "refresh_token succeed, re-execute request.");
							// Running the same Request again reuses its handler and callback.
							// getUrl is evaluated again, so the new access token is appended.
							callingRequest.call();
						} else {
							// On failure the stored tokens are cleared, and the error goes to the
							// original request's callback, not to this refresh callback.
							Galtalor.getTokenStore().clearTokens(Galtalor.getAppContext());
							if (callingRequest.mApiCallback != null) {
								callingRequest.mApiCallback.onResult(error);
							}
						}
					}
				}, JSONObject.class).call();
	}

	// ==================== GALTALOR JSON RESPONSE HANDLER ==================== //

	private static class GaltalorJsonHttpResponseHandler<T> extends TextHttpResponseHandler {

		/**
		 * The request that produced this response. Its cache key and refresh flag are read here.
		 */
		private final Request sourceRequest;
		private final ApiCallback<T> apiCallback;

		private GaltalorJsonHttpResponseHandler(@Nullable ApiCallback<T> apiCallback, @NonNull Request request) {
			sourceRequest = request;
			this.apiCallback = apiCallback;
		}

		/**
		 * Used when a request has no callback; onSuccess and onFailure then do nothing.
		 */
		private GaltalorJsonHttpResponseHandler(@NonNull Request request) {
			sourceRequest = request;
			this.apiCallback = null;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (apiCallback != null) {
				// If neither class is set, nothing is parsed and the callback is never called.
				if (apiCallback.jsonObjectClass != null || apiCallback.listItemObjectClass != null) {
					// Parse the JSON response
					if (apiCallback.jsonObjectClass == JSONObject.class) {
						try {
							JSONObject jsonResponse = new JSONObject(responseString);
							// putCache ignores a null key, so only requests that called
							// useMemoryCache are cached.
							Galtalor.getApi().putCache(sourceRequest.mMemoryCacheKey, jsonResponse);
							apiCallback.onResult(jsonResponse);
						} catch (JSONException e) {
							apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
						}
					} else {
						// arrayParsing is set by arrayCallback. The body is then parsed as a list
						// of listItemObjectClass.
						if (apiCallback.arrayParsing) {
							try {
								List model = LoganSquare.parseList(responseString, apiCallback.listItemObjectClass);
								if (model == null) {
									apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
								} else {
									Galtalor.getApi().putCache(sourceRequest.mMemoryCacheKey, model);
									apiCallback.onResult((T) model, null);
								}
							} catch (IOException | NoSuchMapperException e) {
								apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
							}
						} else {
							try {
								// LoganSquare needs a generated mapper for the class. A missing
								// mapper throws NoSuchMapperException, which is reported as
								// ERROR_SERVER_UNAVAILABLE like a parse failure.
								T model = LoganSquare.parse(responseString, apiCallback.jsonObjectClass);
								if (model == null) {
									apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
								} else {
									Galtalor.getApi().putCache(sourceRequest.mMemoryCacheKey, model);
									apiCallback.onResult(model, null);
								}
							} catch (IOException | NoSuchMapperException e) {
								apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
							}
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			if (apiCallback != null) {
				// Connection-level failures are reported as network errors, before the body is
				// looked at. The library passes them with no status code.
				if (statusCode == 0 || throwable.getCause() instanceof IOException) {
					apiCallback.onResult(GaltalorError.ERROR_NETWORK);
				} else if (responseString == null) {
					// A non-zero status with no body cannot be parsed into an error, so it is
					// reported generically.
					apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
				} else {
					try {
						// The GaltalorError constructor parses the body. Its errorType is then
						// compared with the two token error codes.
						GaltalorError error = new GaltalorError(responseString);
						boolean isTokenError = TextUtils.equals(error.errorType, "invalid_grant") || TextUtils.equals(error.errorType, "error.unauthorized");
						// A refresh is tried at most once per Request, and only when a refresh
						// token is stored. For example, a first "error.unauthorized" sets the flag
						// and refreshes. If the retried request fails the same way, the flag is
						// already true and the error reaches the callback.
						if (!sourceRequest.mHasDoneRefreshToken && isTokenError && !Galtalor.getTokenStore().isRefreshTokenEmpty(Galtalor.getAppContext())) {
							GaltalorLog.d("Galtalor", "Token used to call API is invalid. Perform refresh token.");
							sourceRequest.mHasDoneRefreshToken = true;
						    Galtalor.getApi().refreshTokenFromRequest(sourceRequest);
						} else {
							apiCallback.onResult(error);
						}
					} catch (JSONException e) {
						// A body that is not JSON cannot be turned into a GaltalorError.
						apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
					}
				}
			}
		}

	}

	// ==================== REQUEST WRAPPER ==================== //

	static class Request {

		/**
		 * These codes only choose the HTTP verb in the switch in call().
		 */
		private static final int GET = 10, POST = 20, JSON_POST = 30, PUT=40;

		private final int mType;
		private final String mEndpoint;
		private ApiCallback mApiCallback;
		private ResponseHandlerInterface mHttpCallback;
		private String mServer;
		private boolean mUseToken = false;
		private RequestParams mParams = new RequestParams();
		private boolean mSyncMode = false;
		private String mMemoryCacheKey = null;
		/**
		 * True once this request has refreshed, or when refresh was disabled. call() and onFailure
		 * check it to stop refresh loops.
		 */
		private boolean mHasDoneRefreshToken = false;

		private Request(String endpoint, int type) {
			mEndpoint = endpoint;
			mType = type;
		}

		static Request get(String endpoint) {
			return new Request(endpoint, GET);
		}
		
		static Request put(String endpoint) {
			return new Request(endpoint, PUT);
		}

		static Request post(String endpoint) {
			return new Request(endpoint, POST);
		}

		static Request jsonpost(String endpoint) {
			return new Request(endpoint, JSON_POST);
		}

		<E> Request callback(ApiCallback<E> apiCallback, Class<E> jsonObjectClass) {
			// The class is stored on the callback object, where the response handler reads it to
			// choose how to parse.
			apiCallback.setJsonObjectClass(jsonObjectClass);
			mApiCallback = apiCallback;
			mHttpCallback = new GaltalorJsonHttpResponseHandler<>(apiCallback, this);
			return this;
		}

		<E> Request arrayCallback(ApiCallback<List<E>> apiCallback, Class<E> jsonObjectClass) {
			apiCallback.setListItemObjectClass(jsonObjectClass);
			mApiCallback = apiCallback;
			// jsonObjectClass stays unset here, so the handler's check on listItemObjectClass is
			// what turns parsing on.
			mApiCallback.arrayParsing = true;
			mHttpCallback = new GaltalorJsonHttpResponseHandler<>(apiCallback, this);
			return this;
		}

		<E> Request bitmapCallback(final ApiCallback<E> apiCallback, Class<E> jsonObjectClass) {
			apiCallback.setJsonObjectClass(jsonObjectClass);
			mApiCallback = apiCallback;
			// BinaryHttpResponseHandler accepts only these content types; responses of any other
			// type go to onFailure.
			String[] allowTypes = new String[] {"image/jpeg", "image/png"};
			mHttpCallback = new BinaryHttpResponseHandler(allowTypes) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					if (statusCode == 200 && binaryData != null && binaryData.length > 0) {
						GaltalorLog.v(TAG, "received image of size " + binaryData.length);
						// decodeByteArray returns null when the bytes are not a decodable image,
						// and that case is reported as a business error.
						Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
						if (bitmap != null) {
							//noinspection unchecked
							apiCallback.onResult(bitmap);
						} else {
							apiCallback.onResult(null, new GaltalorError("error.business", "could not decode image"));
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					//noinspection unchecked
					apiCallback.onResult(GaltalorError.ERROR_SERVER_UNAVAILABLE);
				}
			};
			return this;
		}

		Request withToken() {
			mUseToken = true;
			return this;
		}

		Request param(@NonNull String key, @NonNull String value) {
			mParams.put(key, value);
			return this;
		}

		Request param(@NonNull String key, @NonNull File value) {
			try {
				// If the file cannot be found, the exception is printed and the request is still
				// built and returned.
				mParams.put(key, value);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return this;
		}

		Request params(@NonNull RequestParams params) {
			// Replaces every param set before this call.
			mParams = params;
			return this;
		}

		Request server(String server) {
			mServer = server;
			return this;
		}

		Request syncMode() {
			mSyncMode = true;
			return this;
		}
		
		Request disableAutomaticRefreshToken() {
			mHasDoneRefreshToken = true;
			return this;
		}

		Request useMemoryCache(String key) {
			mMemoryCacheKey = key;
			return this;
		}

		void call() {
			// A compatible cache hit delivers the result on the calling thread and skips the
			// network. isCompatible lets a cached object of another class fall through to a real
			// request.
			if (!TextUtils.isEmpty(mMemoryCacheKey)) {
				Object response = Galtalor.getApi().getCache(mMemoryCacheKey);
				if (mApiCallback != null && mApiCallback.isCompatible(response)) {
					mApiCallback.onResult(response);
					return;
				}
			}
			if (mHttpCallback == null) {
				// The HTTP client needs a handler even when the request has no callback.
				mHttpCallback = new GaltalorJsonHttpResponseHandler<>(this);
			}
			if (mServer == null) {
				// The default server is the API URL; the token calls set the SSO URL explicitly.
				mServer = Galtalor.getEnv().getApiUrl();
			}
			// Checks run in this order. An empty token fails at once. An expired token with a
			// refresh token refreshes first. An expired token with no refresh token falls to the
			// else branch and is sent as is.
			if (mUseToken && Galtalor.getTokenStore().isTokenEmpty(Galtalor.getAppContext())) {
				GaltalorLog.w("Galtalor", "No token nor refresh token found when trying to call API.");
				if (mApiCallback != null) {
					mApiCallback.onResult(GaltalorError.ERROR_UNAUTHORIZED);
				}
			} else if (mUseToken
					&& Galtalor.getTokenStore().isTokenExpired(Galtalor.getAppContext())
					&& !Galtalor.getTokenStore().isRefreshTokenEmpty(Galtalor.getAppContext())) {
				GaltalorLog.d("Galtalor", "Access token has expired.");
				if (!mHasDoneRefreshToken) {
					mHasDoneRefreshToken = true;
					Galtalor.getApi().refreshTokenFromRequest(this);
				} else if (mApiCallback != null) { //To avoid looping
					mApiCallback.onResult(GaltalorError.ERROR_UNAUTHORIZED);
				}
			} else {
				AsyncHttpClient cli;
				// The sync client blocks the calling thread until the handler has run.
				if (mSyncMode) {
					cli = Galtalor.getApi().getSyncClient();
				} else {
					cli = Galtalor.getApi();
				}
				switch (mType) {
					case GET:
						GaltalorLog.d("Galtalor", "API GET " + mServer + mEndpoint);
						GaltalorLog.d("Galtalor", "API GET PARAMS " + mParams);
						cli.get(getUrl(), mParams, mHttpCallback);
						break;
					case POST:
						GaltalorLog.d("Galtalor", "API POST " + mServer + mEndpoint);
						cli.post(getUrl(), mParams, mHttpCallback);
						break;
					case JSON_POST:
						GaltalorLog.d("Galtalor", "API POST " + mServer + mEndpoint);
						// The params are sent as a JSON body instead of form encoding.
						mParams.setUseJsonStreamer(true);
						GaltalorLog.d("Galtalor", "API JSON POST PARAMS " + mParams);
						cli.post(getUrl(), mParams, mHttpCallback);
						break;
					case PUT:
						GaltalorLog.d("Galtalor", "API PUT " + mServer + mEndpoint);
						mParams.setUseJsonStreamer(true);
						GaltalorLog.d("Galtalor", "API PUT PARAMS " + mParams);
						cli.put(getUrl(), mParams, mHttpCallback);
						break;
				}
			}
		}

		private String getUrl() {
			if (mUseToken) {
				String accessTokenArg = "access_token=" + Galtalor.getTokenStore().getToken(Galtalor.getAppContext());
				// With endpoint "/v3/site" and token T, the URL is server +
				// "/v3/site?access_token=T". An endpoint that already contains "?" gets
				// "&access_token=T" instead.
				return mServer + mEndpoint + (mEndpoint.contains("?") ? "&" : "?") + accessTokenArg;
			} else {
				return mServer + mEndpoint;
			}
		}

	}
}
