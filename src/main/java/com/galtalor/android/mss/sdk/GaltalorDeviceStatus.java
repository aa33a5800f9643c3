/*
 * A plain holder for one device status report, filled in by its JSON mapper. Each field name is
 * also its JSON key. Missing keys leave 0, false or null. Five timestamps are parsed into Date
 * through ISO8601Converter, while last_status_at stays a string.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

@JsonObject
class GaltalorDeviceStatus {
    @JsonField
    int battery_level;

    @JsonField
    String battery_level_state;

    @JsonField
    boolean device_lost;

    @JsonField(typeConverter = ISO8601Converter.class)
    Date last_offline_at;

    @JsonField(typeConverter = ISO8601Converter.class)
    Date last_online_at;

    @JsonField(typeConverter = ISO8601Converter.class)
    Date last_shutter_closed_at;

    @JsonField(typeConverter = ISO8601Converter.class)
    Date last_shutter_opened_at;

    @JsonField
    String last_status_at;

    @JsonField(typeConverter = ISO8601Converter.class)
    Date mfa_last_test_at;

    @JsonField
    int mfa_quality_percent;

    @JsonField
    String power_mode;

    @JsonField
    boolean recalibration_required;

    @JsonField
    int rlink_quality;

    @JsonField
    int rlink_quality_percent;

    @JsonField
    String shutter_state;

    @JsonField
    float temperature;

    @JsonField
    int wifi_level_percent;
}
