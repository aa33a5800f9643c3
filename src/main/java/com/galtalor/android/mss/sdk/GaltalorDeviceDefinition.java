package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * What kind of device this is. The device list turns devices of type "camera" into GaltalorCamera.
 */
@JsonObject
class GaltalorDeviceDefinition {

    static final String TYPE_CAMERA = "camera";

    @JsonField
    String type;

    boolean isCamera() {
        return TYPE_CAMERA.equals(type);
    }
}
