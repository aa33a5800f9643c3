/*
 * Implements the SDK events interface by posting each callback to the UI thread, where it is
 * forwarded to whatever delegate Galtalor.getEventsDelegate returns at that moment. The lookup
 * happens inside each Runnable, so a delegate set or cleared between posting and running is
 * honoured, and with no delegate the event is dropped.
 */
package com.galtalor.android.mss.sdk;

class WebSocketEventsDelegate implements GaltalorEventsDelegate {

    @Override
    public void privacyHasChanged(final String siteId) {
        Galtalor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaltalorEventsDelegate eventsDelegate = Galtalor.getEventsDelegate();
                if (eventsDelegate != null) {
                    eventsDelegate.privacyHasChanged(siteId);
                }
            }
        });
    }

    @Override
    public void deviceSettingChange(final String siteId, final String deviceId, final int settingName, final Object newValue) {
        Galtalor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaltalorEventsDelegate eventsDelegate = Galtalor.getEventsDelegate();
                if (eventsDelegate != null) {
                    // settingName and newValue pass through unchanged, so the receiver sees the
                    // same codes and value types that the websocket handler chose.
                    eventsDelegate.deviceSettingChange(siteId, deviceId, settingName, newValue);
                }
            }
        });
    }

    @Override
    public void cameraStatusHasChanged(final String siteId, final String deviceId, final GaltalorVideoDevice.GaltalorVideoDeviceState state) {
        Galtalor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaltalorEventsDelegate eventsDelegate = Galtalor.getEventsDelegate();
                if (eventsDelegate != null) {
                    eventsDelegate.cameraStatusHasChanged(siteId, deviceId, state);
                }
            }
        });
    }
}
