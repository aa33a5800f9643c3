package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A device's settings; the camera settings are all under "global".
 */
@JsonObject
class GaltalorDeviceSettings {

    @JsonField(name = "global")
    DeviceSettingsGlobal global;
}
