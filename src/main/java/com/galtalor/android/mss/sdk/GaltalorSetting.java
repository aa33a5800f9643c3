/*
 * Holds one device setting as a key, a display label, a text value and a value type. The nested
 * key enum gives each setting the property name returned by getPropertyName. Only code in this
 * package can build instances, and there are no setters.
 */
package com.galtalor.android.mss.sdk;

public class GaltalorSetting {

    private GaltalorDeviceSettingKey key;
    private String label;
    private String stringValue;
    private String jsonKey = "";
    private GaltalorDeviceSettingType type;

    // --- GaltalorDeviceSettingKey enum

    public enum GaltalorDeviceSettingKey {
        /**
         * Each constant carries its property string. NightMode, for example, maps to
         * "nightModeEnabled".
         */
        Name("name"),
        UserId("userId"),
        NightMode("nightModeEnabled"),
        InstantAlarm("instantAlarmEnabled"),
        Light("lightEnabled"),
        Sound("soundEnabled"),
        AutoProtect("autoProtectEnabled"),
        Sensitivity("sensitivity"),
        Led("ledEnabled"),
        SoundRecording("soundRecordingEnabled"),
        ZoneDetection("zoneDetectionEnabled"),
        HDVideo("hdVideoEnabled");

        private String property;

        GaltalorDeviceSettingKey(String prop) {
            property = prop;
        }
    }

    public enum GaltalorDeviceSettingType {
        STRING, BOOLEAN, NUMBER
    }

    /**
     * Stores the arguments as given. The value stays text for every type, so callers use getType
     * to decide how to read it.
     */
    GaltalorSetting(GaltalorDeviceSettingKey key, String label, String stringValue, String jsonKey, GaltalorDeviceSettingType type) {
        this.key = key;
        this.label = label;
        this.stringValue = stringValue;
        this.jsonKey = jsonKey;
        this.type = type;
    }

    public String getPropertyName() {
        // Returns the property string of this setting's key, so a Light setting returns
        // "lightEnabled".
        return key.property;
    }

    public GaltalorDeviceSettingKey getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getStringValue() {
        return stringValue;
    }

    public GaltalorDeviceSettingType getType() {
        return type;
    }

}
