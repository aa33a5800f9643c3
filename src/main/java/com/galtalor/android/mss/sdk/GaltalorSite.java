package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Site model object.
 */
@JsonObject
public class GaltalorSite {

    private static final String TAG = "GaltalorSite";

    @JsonField
    public String site_id;

    @JsonField
    public String label;

    @JsonField
    public String timezone;

    /**
     * Devices in a site.
     * Populated after successfully calling {@link #getDevices(GetDevicesResult)} method
     */
    @JsonField
    public List<GaltalorDevice> devices;

    /**
     * Get a GaltalorDevice with a given device ID from a site.
     * It uses a list of devices of a site.
     * Be sure to successfully call {@link #getDevices(GetDevicesResult)} before otherwise there is no list of devices.
     */
    public GaltalorDevice getDevice(@NonNull String deviceId) {
        // Returns null when devices has not been loaded or holds no matching ID.
        GaltalorDevice device = null;
        if(devices != null) {
            // The loop does not stop at the first match, so with duplicate device IDs the last one
            // wins.
            for(GaltalorDevice galtalorDevice : devices) {
                if(deviceId.equals(galtalorDevice.device_id)) {
                    device = galtalorDevice;
                }
            }
        }
        return device;
    }

    /**
     * Get Devices in a site.
     * @param apiCallback callback receiving a list of devices.
     * In case of success, the list of devices, otherwise a GaltalorError.
     * Can return an empty list
     */
    public void getDevices(@NonNull final GaltalorSite.GetDevicesResult apiCallback) {
        Api.getDevices(site_id, new ApiCallback<GaltalorDevicesList>() {
            @Override
            void onResult(@Nullable GaltalorDevicesList ret, @Nullable GaltalorError error) {
                // On failure or an empty reply devices becomes an empty list, so after any
                // callback it is never null.
                if(ret != null && ret.items != null) {
                  // Each device gets the site's time zone, or the default one when the site has none.
                  for (GaltalorDevice item : ret.items) {
                    if(TextUtils.isEmpty(timezone)) {
                      item.timeZone = TimeZone.getDefault();
                    } else {
                      // An ID that TimeZone does not recognise gives GMT rather than an error.
                      item.timeZone = TimeZone.getTimeZone(timezone);
                    }
                  }
                    devices= ret.items;
                } else {
                    devices = new ArrayList<>();
                }
                // The error is passed along as received, even when devices were set.
                apiCallback.onResult(devices, error);
            }
        });
    }

    /**
     * Callback  for {@link #getDevices(GetDevicesResult)} method.
     */
    public interface GetDevicesResult {
        void onResult(List<GaltalorDevice> devices, GaltalorError error);
    }
}
