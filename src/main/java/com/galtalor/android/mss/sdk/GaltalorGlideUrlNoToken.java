package com.galtalor.android.mss.sdk;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Loads the URL as given, but caches it without its access_token, so an image stays cached after
 * the token changes.
 */
class GaltalorGlideUrlNoToken extends GlideUrl {

    private static final String ACCESS_TOKEN = "access_token";

    GaltalorGlideUrlNoToken(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        Uri uri = Uri.parse(toStringUrl());
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!ACCESS_TOKEN.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }
}
