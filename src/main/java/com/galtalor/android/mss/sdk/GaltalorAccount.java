package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The signed-in user, as returned by GET /v3/user.
 */
@JsonObject
public class GaltalorAccount extends GaltalorUser {
}
