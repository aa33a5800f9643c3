package com.galtalor.android.mss.sdk;

/**
 * Receives the camera events pushed by the websocket. Set it with {@link Galtalor#setDelegate};
 * its methods are called on the UI thread.
 */
public interface GaltalorEventsDelegate {

    void privacyHasChanged(String siteId);

    /**
     * @param settingName 900 sound recording, 901 HD video, 902 video mode
     */
    void deviceSettingChange(String siteId, String deviceId, int settingName, Object value);

    void cameraStatusHasChanged(String siteId, String deviceId, GaltalorVideoDevice.GaltalorVideoDeviceState state);
}
