package com.galtalor.android.mss.sdk;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * A GaltaLor camera. It offers SD and HD only: its video mode is its HD video setting.
 */
public class GaltalorCamera extends GaltalorVideoDevice {

    public GaltalorCamera() {
        super();
    }

    @Override
    public String getVideoMode() {
        return settings != null && settings.global != null && settings.global.hdvideo_enabled ? QUALITY_HD : QUALITY_SD;
    }

    /**
     * Sends the HD setting, then waits for the websocket's setting change, which also updates the
     * model.
     */
    @Override
    public void setCameraVideoMode(String pQuality, final VideoModeChangeCallback callback) {
        final CommandManager.PendingCommand cmd = Galtalor.getCommandManager().waitFor(site_id, device_id, CameraApi.CAMERA_SETTINGS_CHANGED, new CommandManager.CommandCallback() {
            @Override
            public void onSuccess(JSONObject websocket_json) {
                callback.onVideoModeChangeSuccess();
            }

            @Override
            public void onTimeout() {
                callback.onVideoModeChangeFailure(GaltalorError.ERROR_COMMAND_TIMEOUT);
            }
        }, CameraApi.WS_DEFAULT_TIMEOUT);

        CameraApi.updateVideoHdSetting(site_id, device_id, QUALITY_HD.equals(pQuality), new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);
                if (ret == null || error != null) {
                    cmd.remove();
                    callback.onVideoModeChangeFailure(error);
                }
            }
        });
    }
}
