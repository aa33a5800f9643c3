package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The devices of a site, as returned by GET /v3/site/{site}/device. Cameras come out as
 * GaltalorCamera.
 */
@JsonObject
class GaltalorDevicesList {

    @JsonField
    List<GaltalorDevice> items;
}
