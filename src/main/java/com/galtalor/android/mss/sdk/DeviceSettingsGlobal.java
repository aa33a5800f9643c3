/*
 * Holds one device's global settings as plain fields that the generated mapper reads and writes
 * under the same names. Every field is package-visible and annotated, so the mapper assigns them
 * directly.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
class DeviceSettingsGlobal {

    @JsonField
    boolean detection_enabled = false;

    @JsonField
    String sensitivity_level = "";

    @JsonField
    boolean auto_protect_enabled;
    /**
     * Read and written only through RegionsConverter, not by the mapper's built-in handling.
     */
    @JsonField(typeConverter = RegionsConverter.class)
    ArrayList<ArrayList<Boolean>> detection_regions;
    @JsonField
    boolean hdvideo_enabled;
    @JsonField
    boolean led_enabled;
    @JsonField
    boolean light_enabled;
    @JsonField
    boolean night_mode_enabled;
    @JsonField
    String night_vision;
    @JsonField
    boolean prealarm_enabled;
    /**
     * Boxed Integer and Boolean let a JSON null or a missing value stay null, and such fields are
     * left out when serializing.
     */
    @JsonField
    Integer sensitivity;
    @JsonField
    Boolean smoke_alarm_listening_enabled;
    @JsonField
    boolean sound_enabled;
    @JsonField
    boolean sound_recording_enabled;
    @JsonField
    String support_type;
    @JsonField
    String user_id;
    @JsonField
    String video_mode;
    @JsonField
    String wifi_ssid;

}
