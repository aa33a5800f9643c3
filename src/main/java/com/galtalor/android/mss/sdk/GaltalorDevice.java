/*
 * Holds one device record as parsed from JSON: ids, firmware version, flags, a display label, and
 * nested definition, status and settings objects. The package-private fields are filled directly
 * by the generated mapper and by copy. getAllStatuses and getAllSettings turn the version and the
 * label into GaltalorStatus and GaltalorSetting entries, with display names taken from getLabel.
 */
package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@JsonObject
public class GaltalorDevice {
    @JsonField
    String device_id;

    @JsonField
    String site_id;

    @JsonField
    String version;

    @JsonField
    boolean update_available;

    @JsonField
    String mac;

    @JsonField
    String provider_id;

    @JsonField
    boolean push_to_talk_available = false;

    @JsonField
    boolean into_subscription = false;

    /**
     * Defaults to -1 when the JSON carries no cvr_span key; a JSON null replaces it with null.
     */
    @JsonField
    Integer cvr_span = -1;

    /**
     * Not part of the JSON; it is set by copy or lazily by getTimeZone.
     */
    TimeZone timeZone;

    @JsonField
    String label;

    @JsonField
    GaltalorDeviceDefinition device_definition;

    @JsonField
    GaltalorDeviceStatus status;

    @JsonField
    GaltalorDeviceSettings settings;

    public interface SettingsUpdateResult {
        void onResult(GaltalorError error);
    }

    /**
     * Updates device settings.
     *
     * @param result receives the outcome of the update
     */
    public void updateSettings(@NonNull GaltalorDevice.SettingsUpdateResult result) {
    }

    public interface DeviceRemovingResult {
        void onResult(GaltalorError error);
    }

    /**
     * Removes the device.
     *
     * @param result receives the outcome of the removal
     */
    public void remove(@NonNull DeviceRemovingResult result) {
    }

    public GaltalorDevice() {
        super();
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getSiteId() {
        return site_id;
    }

    public String getVersion() {
        return version;
    }

    public TimeZone getTimeZone(){
        // The system default zone is fetched on the first call and cached, so later changes to the
        // default zone are not seen.
        if(timeZone == null)
            timeZone = TimeZone.getDefault();

        return timeZone;
    }


    /**
     * Yields fallback, turning null into an empty string; for example, getLabel(0, "Version")
     * gives Version.
     */
    protected String getLabel(int resId, String fallback) {
        if (fallback == null) {
            fallback = "";
        }

        return fallback;
    }

    public String getLabel() {
        return this.label;
    }


    public List<GaltalorStatus> getAllStatuses() {
        ArrayList<GaltalorStatus> array = new ArrayList<>();

        // The version string goes under VERSION with the name from getLabel, and a null version
        // still makes an entry.
        GaltalorStatus deviceStatusVersion = new GaltalorStatus(GaltalorStatus.GaltalorDeviceStatusKey.VERSION, getLabel(0, "Version"), version);
        array.add(deviceStatusVersion);

        return array;
    }

    public List<GaltalorSetting> getAllSettings() {
        ArrayList<GaltalorSetting> array = new ArrayList<>();

        String localizedName = getLabel(0, "Name");


        // Pairs the current label with its JSON key label and the STRING type.
        GaltalorSetting deviceSettingName = new GaltalorSetting(
                GaltalorSetting.GaltalorDeviceSettingKey.Name,
                localizedName,
                label,
                "label",
                GaltalorSetting.GaltalorDeviceSettingType.STRING);

        array.add(deviceSettingName);


        return array;
    }

    /**
     * Shallow copy: the nested definition, status and settings objects and the time zone are
     * shared with other, not cloned.
     */
    protected void copy(GaltalorDevice other) {
        this.device_id = other.device_id;
        this.site_id = other.site_id;
        this.version = other.version;
        this.update_available = other.update_available;
        this.mac = other.mac;
        this.provider_id = other.provider_id;
        this.into_subscription = other.into_subscription;
        this.timeZone = other.timeZone;
        this.label = other.label;
        this.device_definition = other.device_definition;
        this.status = other.status;
        this.settings = other.settings;
        this.cvr_span = other.cvr_span;
        this.push_to_talk_available = other.push_to_talk_available;
    }
}
