package com.galtalor.android.mss.sdk;

import android.support.annotation.Nullable;

/**
 * Callback for async API requests. Give to an {@link ApiCore.Request}
 * @param <T> the type of the callback's response. onResult() response parameter will either be null if the request was an error
 *            or will be a parsed object of the expected response.
 */
abstract class ApiCallback<T> {

	/**
	 * callback() and bitmapCallback() set jsonObjectClass; arrayCallback() sets
	 * listItemObjectClass and arrayParsing.
	 */
	Class<T> jsonObjectClass;
    Class listItemObjectClass;
	boolean arrayParsing = false;

	@SuppressWarnings("unused")
	void onResult(@Nullable T response, @Nullable GaltalorError error) {
		GaltalorLog.d("Galtalor", "API. response=" + response + ", error=" + error);
	}

	final void onResult(@Nullable GaltalorError error) {
		onResult(null, error);
	}

	/**
	 * The cast throws if response is not a T, so check isCompatible first, as call() does.
	 */
	final void onResult(Object response) {
		onResult(jsonObjectClass.cast(response), null);
	}

	/**
	 * False for null, so a missing cache entry is never delivered as a result.
	 */
	final boolean isCompatible(@Nullable Object response) {
		return response != null && jsonObjectClass.isInstance(response);
	}

	void setJsonObjectClass(Class<T> jsonObjectClass) {
		this.jsonObjectClass = jsonObjectClass;
	}

	void setListItemObjectClass(Class listItemObjectClass) {
		this.listItemObjectClass = listItemObjectClass;
	}

}
