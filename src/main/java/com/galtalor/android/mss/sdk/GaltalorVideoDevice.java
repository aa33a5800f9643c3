package com.galtalor.android.mss.sdk;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@JsonObject
public abstract class GaltalorVideoDevice extends GaltalorDevice {

    static final String TAG = "GaltalorVideoDevice";

    public static final String QUALITY_FHD = "FHD";
    public static final String QUALITY_HD = "HD";
    public static final String QUALITY_SD = "SD";

    private static final long ONEDAY_SECONDS = 24 * 3600;

    // Restrict maximum CVR span to 7 days.
    private static final int MAX_CVR_DURATION = 7;

    private static final String FOLDER_DOWNLOAD_VIDEOS = "Galtalor Videos";

    public interface GetSnapshotCallback {
        /**
         * The order in which to expect the callback calls of onPreviewResult and onSnapshotResult is undefined.
         * If your implementation does not need a fresh snapshot, you can safely return "false ".
         * @return True to also fetch a fresh snapshot, false to always retrieve the current preview only.
         */
        boolean shouldRefreshSnapshot();

        void onPreviewResult(GaltalorError error, Bitmap res);

        /**
         * The order in which to expect the callback calls of onPreviewResult and onSnapshotResult is undefined.
         * This method will be called only if shouldRefreshSnapshot returned true.
         */
        void onSnapshotResult(GaltalorError error, Bitmap res);
    }

    /**
     * The key string, not the enum name, is what getAllStatuses reports as the current state
     * value.
     */
    public enum GaltalorVideoDeviceState {
        ONLINE("Online"), OFFLINE("Offline"), PRIVACY("Privacy"), UNKNOWN("Unknown");
        String key;

        GaltalorVideoDeviceState(String pKey) {
            key = pKey;
        }
    }

    public String getMacAddress() {
        return mac;
    }

    public String getWifiSSID() {
        // Null-safe on both levels, unlike getAllSettings, which assumes settings.global is
        // present.
        return settings != null && settings.global != null ? settings.global.wifi_ssid : null;
    }

    public Integer getWifiLevel() {
        return status != null ? status.wifi_level_percent : null;
    }

    public String getShutterStatus() {
        return status != null ? status.shutter_state : null;
    }

    String getVideoDownloadFolder() {
        return FOLDER_DOWNLOAD_VIDEOS;
    }

    public int getCVRSpan() {
        return cvr_span;
    }

    /**
     * Values of 0 or below become 1, so timeline code never works with an empty or negative span.
     */
    int getCVRTimelineSpan() {
        // Ensure a span of at least 1 if it happens to be 0 for some reason
        return Math.max(1, cvr_span);
    }

    @Override
    public List<GaltalorStatus> getAllStatuses() {
        List<GaltalorStatus> result = new ArrayList<>(super.getAllStatuses());

        // The camera state entry is always added. The entries below are added only when their
        // value is known.
        GaltalorStatus cameraStatus = new GaltalorStatus(GaltalorStatus.GaltalorDeviceStatusKey.CURRENT_STATE, getLabel(0, "Camera Status"), getCameraStatus().key);
        result.add(cameraStatus);

        if (getMacAddress() != null) {
            GaltalorStatus galtalorStatus = new GaltalorStatus(GaltalorStatus.GaltalorDeviceStatusKey.MAC_ADDRESS, getLabel(0, "MAC"), getMacAddress());
            result.add(galtalorStatus);
        }
        if (getWifiSSID() != null) {
            GaltalorStatus galtalorStatus = new GaltalorStatus(GaltalorStatus.GaltalorDeviceStatusKey.WIFI_SSID, getLabel(0, "WiFi network"), getWifiSSID());
            result.add(galtalorStatus);
        }
        if (getWifiLevel() != null) {
            GaltalorStatus galtalorStatus = new GaltalorStatus(GaltalorStatus.GaltalorDeviceStatusKey.WIFI_LEVEL, getLabel(0, "WiFi Level"), getWifiLevel() + "");
            result.add(galtalorStatus);
        }
        if (getShutterStatus() != null) {
            GaltalorStatus galtalorStatus = new GaltalorStatus(GaltalorStatus.GaltalorDeviceStatusKey.SHUTTER_STATE, getLabel(0, "Shutter"), getShutterStatus());
            result.add(galtalorStatus);
        }
        // A span of 0 is still reported. Only negative spans are left out.
        if (getCVRSpan() >= 0) {
            GaltalorStatus galtalorStatus = new GaltalorStatus(GaltalorStatus.GaltalorDeviceStatusKey.CVR_SPAN, getLabel(0, "CVR SPAN"), getCVRSpan()+"");
            result.add(galtalorStatus);
        }

        return result;
    }

    @Override
    public List<GaltalorSetting> getAllSettings() {
        // Requires settings and settings.global to be non-null. Only sensitivity is optional; the
        // booleans are always listed.
        List<GaltalorSetting> result = new ArrayList<>(super.getAllSettings());

        if (settings.global.sensitivity != null) {
            GaltalorSetting mySettings = new GaltalorSetting(GaltalorSetting.GaltalorDeviceSettingKey.Sensitivity, "Sensitivity", settings.global.sensitivity+"", "sensitivity", GaltalorSetting.GaltalorDeviceSettingType.NUMBER);
            result.add(mySettings);
        }

        GaltalorSetting isNightModeEnabledSettings = new GaltalorSetting(GaltalorSetting.GaltalorDeviceSettingKey.NightMode, "Night mode",  String.valueOf(settings.global.night_mode_enabled), "night_mode_enabled", GaltalorSetting.GaltalorDeviceSettingType.BOOLEAN);
        result.add(isNightModeEnabledSettings);
        GaltalorSetting isLedEnabledSettings = new GaltalorSetting(GaltalorSetting.GaltalorDeviceSettingKey.Led, "LED", String.valueOf(settings.global.led_enabled), "led_enabled", GaltalorSetting.GaltalorDeviceSettingType.BOOLEAN);
        result.add(isLedEnabledSettings);
        GaltalorSetting isHDVideoEnabledSettings = new GaltalorSetting(GaltalorSetting.GaltalorDeviceSettingKey.HDVideo, "HD-Video", String.valueOf(settings.global.hdvideo_enabled), "hdvideo_enabled", GaltalorSetting.GaltalorDeviceSettingType.BOOLEAN);
        result.add(isHDVideoEnabledSettings);
        GaltalorSetting isSoundRecordingEnabledSettings = new GaltalorSetting(GaltalorSetting.GaltalorDeviceSettingKey.SoundRecording, "Microphone", String.valueOf(settings.global.sound_recording_enabled), "sound_recording_enabled", GaltalorSetting.GaltalorDeviceSettingType.BOOLEAN);
        result.add(isSoundRecordingEnabledSettings);
        GaltalorSetting isZoneDetectionEnabledSettings = new GaltalorSetting(GaltalorSetting.GaltalorDeviceSettingKey.ZoneDetection, "Motion detection", String.valueOf(settings.global.detection_enabled), "detection_enabled", GaltalorSetting.GaltalorDeviceSettingType.BOOLEAN);
        result.add(isZoneDetectionEnabledSettings);
        return result;
    }

    /**
     * Updates the shutter status.
     *
     * @param pIsShutterOpened a boolean indicating if the shutter is open or closed.
     */
    void updateModelShutter(boolean pIsShutterOpened) {
        // The timestamps set here feed the open/closed comparison in getCameraStatus, so each
        // branch must update its own timestamp.
        if (pIsShutterOpened) {
            status.shutter_state = "opened";
            status.last_shutter_opened_at = new Date();
        } else {
            status.shutter_state = "closed";
            status.last_shutter_closed_at = new Date();
        }
        // Each model update posts an invalidation so the player view redraws with the new state.
        EventBus.getDefault().post(new CameraManagerFragment.InvalidateCameraPlayerView());
    }

    /**
     * Updates the sound enabled status.
     *
     * @param pIsSoundRecordingEnabled a boolean indicating if the sound is enabled or disabled.
     */
    void updateModelSoundRecording(boolean pIsSoundRecordingEnabled) {
        settings.global.sound_recording_enabled = pIsSoundRecordingEnabled;
        EventBus.getDefault().post(new CameraManagerFragment.InvalidateCameraPlayerView());
    }

    /**
     * Updates the video HD enabled status.
     *
     * @param pIsVideoHdEnabled a boolean indicating if the video hd is enabled or disabled.
     */
    void updateModelVideoHd(boolean pIsVideoHdEnabled) {
        settings.global.hdvideo_enabled = pIsVideoHdEnabled;
        EventBus.getDefault().post(new CameraManagerFragment.InvalidateCameraPlayerView());
    }

    /**
     * Updates the video mode status.
     *
     * @param pVideoMode a String indicating the video mode
     */
    void updateModelVideoMode(String pVideoMode) {
        settings.global.video_mode = pVideoMode;
        EventBus.getDefault().post(new CameraManagerFragment.InvalidateCameraPlayerView());
    }

    /**
     * Get the camera snapshot into the callback.
     * The current preview is always delivered through onPreviewResult.
     * When shouldRefreshSnapshot returns true, a fresh snapshot is also
     * requested and delivered through onSnapshotResult once the camera
     * notifies it is ready, or with a timeout error.
     *
     * @param callback the callback that gets the bitmap preview or snapshot.
     */
    public void getSnapshot(final GetSnapshotCallback callback) {

        // The websocket wait is registered before the snapshot request so an early "snapshotready"
        // notification is not missed.
        if (callback.shouldRefreshSnapshot()) {
            // Force preview update by waiting for websocket notification.
            final CommandManager.PendingCommand cmd = Galtalor.getCommandManager().waitFor(site_id, device_id, "snapshotready", new CommandManager.CommandCallback() {
                @Override
                public void onSuccess(JSONObject websocket_json) {
                    // Passes false so this fetch reads the already refreshed image and does not
                    // trigger another refresh.
                    CameraApi.getCameraSnapshot(GaltalorVideoDevice.this, false, new ApiCallback<Bitmap>() {
                        @Override
                        void onResult(@Nullable Bitmap ret, @Nullable GaltalorError error) {
                            super.onResult(ret, error);
                            callback.onSnapshotResult(error, ret);
                        }
                    });
                }

                @Override
                public void onTimeout() {
                    callback.onSnapshotResult(GaltalorError.ERROR_COMMAND_TIMEOUT, null);
                }
            }, CameraApi.WS_DEFAULT_TIMEOUT);

            // shouldRefreshSnapshot is called a second time here, so implementations should return
            // the same value on each call.
            CameraApi.getCameraSnapshot(this, callback.shouldRefreshSnapshot(), new ApiCallback<Bitmap>() {
                @Override
                void onResult(@Nullable Bitmap ret, @Nullable GaltalorError error) {
                    super.onResult(ret, error);

                    // If the preview request fails, the pending snapshot wait is removed, so
                    // onSnapshotResult is not awaited after this failure.
                    if (ret == null || error != null) {
                        cmd.remove();

                    }
                    callback.onPreviewResult(error, ret);
                }
            });
        }
        else {
            CameraApi.getCameraSnapshot(this, callback.shouldRefreshSnapshot(), new ApiCallback<Bitmap>() {
                @Override
                void onResult(@Nullable Bitmap ret, @Nullable GaltalorError error) {
                    super.onResult(ret, error);

                    callback.onPreviewResult(error, ret);
                }
            });
        }
    }

    public interface ShutterChangeCallback {
        void onShutterChangeFailure(GaltalorError error);

        void onShutterChangeSuccess();
    }

    /**
     * A successful HTTP response reports nothing. Success comes only from the websocket message;
     * failure comes from the request or from the timeout.
     */
    private void changeShutter(String pFuncName, String pWebsocketMessage, final ShutterChangeCallback callback) {
        // Registered before the request is sent so a fast websocket confirmation cannot arrive
        // before anyone waits for it.
        final CommandManager.PendingCommand cmd = Galtalor.getCommandManager().waitFor(site_id, device_id, pWebsocketMessage, new CommandManager.CommandCallback() {
            @Override
            public void onSuccess(JSONObject websocket_json) {
                callback.onShutterChangeSuccess();
            }

            @Override
            public void onTimeout() {
                callback.onShutterChangeFailure(GaltalorError.ERROR_COMMAND_TIMEOUT);
            }
        }, CameraApi.WS_DEFAULT_TIMEOUT);

        Api.requireDeviceAction(this, pFuncName, new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);
                // A null body counts as failure even when no error is given, so the callback may
                // receive a null error.
                if (ret == null || error != null) {
                    // request has failed, remove timeout action if any
                    cmd.remove();
                    callback.onShutterChangeFailure(error);
                }
            }
        });
    }

    /**
     * Close the shutter of the device. We wait for a command with timeout
     * from the WebSocket to answer the callback
     *
     * @param callback ShutterChangeCallback to get the success or failure result of the change shutter command. While waiting the response from the server you can show a spinner.
     */
    public void closeCameraShutter(final ShutterChangeCallback callback) {
        changeShutter(CameraApi.CameraAction.CLOSE_SHUTTER.action, "camerastatus.shutter.close", callback);
    }

    /**
     * Open the shutter of the device. We wait for a command with timeout
     * from the WebSocket to answer the callback
     *
     * @param callback ShutterChangeCallback to get the success or failure result of the change shutter command. While waiting the response from the server you can show a spinner.
     */
    public void openCameraShutter(final ShutterChangeCallback callback) {
        changeShutter(CameraApi.CameraAction.OPEN_SHUTTER.action, "camerastatus.shutter.open", callback);
    }

    /**
     * get a Enum that defines the status of the camera (Online, Offline, Privacy or Unknown)
     */
    public GaltalorVideoDeviceState getCameraStatus() {

        GaltalorVideoDeviceState state;


        // A null status gives UNKNOWN. A device that was never online gives OFFLINE, whatever the
        // shutter state is.
        if (status == null)  state = GaltalorVideoDeviceState.UNKNOWN;
        else if (status.last_online_at == null ) {
            state =  GaltalorVideoDeviceState.OFFLINE;
        }
        else if (status.last_shutter_opened_at == null) state = (status.last_offline_at != null && status.last_offline_at.after(status.last_online_at)) ? GaltalorVideoDeviceState.OFFLINE : GaltalorVideoDeviceState.PRIVACY;
        else if (status.last_shutter_closed_at == null) state = (status.last_offline_at != null && status.last_offline_at.after(status.last_online_at)) ? GaltalorVideoDeviceState.OFFLINE : GaltalorVideoDeviceState.ONLINE;
        else {
            // When both shutter times exist, a missing offline time is written back into status as
            // the online time. This mutates the model and makes the offline test below false.
            if (status.last_offline_at == null) {
                status.last_offline_at = status.last_online_at;
            }
            state = GaltalorVideoDeviceState.ONLINE;
            if (status.last_offline_at.after(status.last_online_at)) {
                state = GaltalorVideoDeviceState.OFFLINE;
            } else {
                // Last event was shutter
                if (status.last_shutter_closed_at.after(status.last_shutter_opened_at)) {
                    state = GaltalorVideoDeviceState.PRIVACY;
                }
            }
        }

        return state;
    }

    public boolean isMotionDetectionEnabled() {
        // Requires settings and settings.global to be non-null.
        return settings.global.detection_enabled;
    }

    public boolean isCameraMicEnabled() {
        return settings.global.sound_recording_enabled;
    }

    public interface MicChangeCallback {
        void onMicChangeFailure(GaltalorError error);

        void onMicChangeSuccess();
    }

    /**
     * Enable or disable microphone of the device. We wait for a command with timeout
     * from the WebSocket to answer the callback
     *
     * @param callback MicChangeCallback to get the success or failure result of the enable microphone command. While waiting the response from the server you can show a spinner.
     */
    public void enableCameraMic(boolean pEnable, final MicChangeCallback callback) {
        // The wait matches the generic "device.setting.change" message, not a microphone-specific
        // one.
        changeMic(pEnable ? CameraApi.CameraAction.ENABLE_MIC.action : CameraApi.CameraAction.DISABLE_MIC.action, "device.setting.change", CameraApi.WS_DEFAULT_TIMEOUT, callback);
    }

    /**
     * Change the microphone of the camera. We wait for a command with timeout
     * from the WebSocket to answer the callback
     *
     * @param pFuncName         the name of the action to change microphone
     * @param pWebsocketMessage the message to wait from websocket to sent notification
     * @param pWebsocketTimeout the timeout during which the application wait to receive the websocket command
     * @param callback          MicChangeCallback to get the success or failure result of change microphone command.
     */
    private void changeMic(final String pFuncName, String pWebsocketMessage, long pWebsocketTimeout, final MicChangeCallback callback) {
        final CommandManager.PendingCommand cmd = Galtalor.getCommandManager().waitFor(site_id, device_id, pWebsocketMessage, new CommandManager.CommandCallback() {
            @Override
            public void onSuccess(JSONObject websocket_json) {
                callback.onMicChangeSuccess();
            }

            @Override
            public void onTimeout() {
                callback.onMicChangeFailure(GaltalorError.ERROR_COMMAND_TIMEOUT);
            }
        }, pWebsocketTimeout);

        // pFuncName only selects the boolean. Any value other than the ENABLE_MIC action means
        // disable.
        CameraApi.changeSoundRecordingSetting(site_id, device_id, CameraApi.CameraAction.ENABLE_MIC.action.equals(pFuncName), new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);
                if (ret == null || error != null) {
                    // request has failed, remove timeout action if any
                    cmd.remove();
                    callback.onMicChangeFailure(error);
                }
            }
        });
    }


    /***TIMELINE***/

    /**
     * Load the list of recording sequences available on the camera
     * between 2 dates.
     * The start date is limited to one week before now and the end
     * date to now.
     *
     * @param lStartDate The date at which starting the sequence
     * @param lEndDate   The date at which ending the sequence
     * @param cb         LoadSequencesCallback to get the callback on success and failure of the loading
     */
    public void getCameraSequences(long lStartDate, long lEndDate, final GaltalorTimelineSequence.LoadSequencesCallback cb) {
        // All bounds are in epoch seconds. 604800 is 7 × 86400. Example: with now = 1,000,000, any
        // start before 395,200 becomes 395,200.
        long now = new Date().getTime()/1000;

        long startDate = lStartDate;
        long endDate = lEndDate;
        endDate = Math.min(endDate, now);
        // One week in seconds
        startDate = Math.max(startDate, now - MAX_CVR_DURATION * ONEDAY_SECONDS);

        CameraApi.requireTimelineSequencesLoading(this, startDate, endDate, new ApiCallback<List<GaltalorTimelineSequence>>() {
            @Override
            void onResult(@Nullable List<GaltalorTimelineSequence> ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);

                // A null result gives an empty list, still passed along with the error. Sequences
                // with zero or negative duration are dropped.
                List<GaltalorTimelineSequence> listSeq = new ArrayList<>();
                if (ret != null) {
                    for (GaltalorTimelineSequence sequence : ret) {
                        if (sequence.duration > 0) {
                            listSeq.add(sequence);
                        }
                    }
                }
                // Sorted by ascending date before delivery.
                Collections.sort(listSeq, GaltalorTimelineSequence.DATE_ASC_COMPARATOR);

                cb.onSequencesLoaded(listSeq, error);
            }
        });
    }

    /**
     * Load the list of events available on the camera between 2 dates.
     * The start date is limited to one week before now and the end
     * date to now.
     *
     * @param lStartDate The date at which starting the event list
     * @param lEndDate   The date at which ending the event list
     * @param cb         LoadEventsCallback to get the callback on success and failure of the loading.
     */
    public void getCameraEvents(long lStartDate, long lEndDate, final GaltalorTimelineEvent.LoadEventsCallback cb) {
        long now = new Date().getTime()/1000;

        long startDate = lStartDate;
        long endDate = lEndDate;
        endDate = Math.min(endDate, now);
        // One week in seconds
        startDate = Math.max(startDate, now - MAX_CVR_DURATION * ONEDAY_SECONDS);

        CameraApi.requireTimelineEventsLoading(this, startDate, endDate, GaltalorTimelineEvent.MFXTimelineEventType.EVENT_TYPE_ALL, new ApiCallback<List<GaltalorTimelineEvent>>() {
            @Override
            void onResult(@Nullable List<GaltalorTimelineEvent> ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);

                // A null result is replaced by an empty list, so the callback never receives null.
                if (ret == null) {
                    ret = new ArrayList<>();
                }
                // Example: occurred_at 1000 and end_at 1003 become end_at 1010. Longer events keep
                // their end.
                for (GaltalorTimelineEvent event : ret) {
                    // Events last at least 10 seconds
                    event.end_at = Math.max(event.occurred_at + GaltalorTimelineEvent.MINIMAL_EVENT_DURATION, event.end_at);
                }

                // Sorts the returned list in place by start time.
                Collections.sort(ret, GaltalorTimelineEvent.CHRONOLOGICAL_START_CMP);
                // Return to up layers the list of found timeline events
                cb.onEventsLoaded(ret, error);
            }
        });
    }

    /**
     * Get the event url for this camera and this event (media_id)
     *
     * @param event      The event you want the media URL
     * @param mediaFormat The initial format provided
     * @return return the event URL
     */
    public String getEventMedia(GaltalorTimelineEvent event, GaltalorTimelineEvent.GaltalorTimelineEventMediaFormat mediaFormat) {
        // Uses the event's camera_event_u_u_i_d as the media id. Returns the URI as a string
        // without fetching anything.
        return CameraApi.getEventMediaUri(this, event.camera_event_u_u_i_d, mediaFormat).toString();

    }

    /**
     * Get the replay sequence url for this camera and this sequence (sequenceId)
     *
     * @param sequence  The sequence you want the URL
     * @param lStartDate the beginning date of the request
     * @param lEndDate   the end date of the requets
     * @return return the sequence replay URL
     */
    public String getCameraSequenceStream(GaltalorTimelineSequence sequence, long lStartDate, long lEndDate) {

        // The window is clamped to both the last week and the sequence bounds. When the requested
        // window lies outside the sequence, startDate can end up after endDate and is passed on
        // unchanged.
        long now = new Date().getTime()/1000;

        long startDate = lStartDate;
        long endDate = lEndDate;
        endDate = Math.min(endDate, now); // Set endDate to max now
        endDate = Math.min(endDate, sequence.endTime()); // Set endDate to max sequence endTime
        startDate = Math.max(startDate, now - MAX_CVR_DURATION * ONEDAY_SECONDS); // Set startDate to at most 1 week before now
        startDate = Math.max(startDate, sequence.start_time); // Set startDate to min sequence start time

        return CameraApi.getSequenceStreamUri(this, sequence.sequence_id, startDate, endDate).toString();
    }


    // Send the "stop stream" action to the camera
    void stopLiveStream() {
        // Fire and forget: no websocket wait and no callback. Failures are only logged.
        Api.requireDeviceAction(this, CameraApi.CameraAction.STOP_STREAM.action, new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);
                if (error != null) {
                    GaltalorLog.e(TAG, "Failed to stop live stream " + error);
                }
            }
        });
    }

    interface StreamStartCallback {
        void onStreamStart(GaltalorError error, String url);
    }

    /**
     * Activate the stream on the device, and wait for the websocket answer to start the stream.
     */
    void startLiveStream(final StreamStartCallback cb) {
        startLiveStream(cb, true);
    }

    /**
     * With pOverwrite false and a "video.stream.ready" wait already registered, nothing is sent
     * and cb is never called by this method.
     */
    void startLiveStream(final StreamStartCallback cb, boolean pOverwrite) {
        // Register for the stream start confirmation with a timeout.
        if (!Galtalor.getCommandManager().exists(site_id, device_id, "video.stream.ready") || pOverwrite) {
            final CommandManager.PendingCommand pendingCommand = Galtalor.getCommandManager().waitFor(site_id, device_id, "video.stream.ready", new CommandManager.CommandCallback() {
                @Override
                public void onSuccess(JSONObject websocket_json) {
                    // The stream URL comes only from the websocket payload. It is an empty string
                    // if the payload has no "stream_url".
                    cb.onStreamStart(null, websocket_json.optString("stream_url"));
                }

                @Override
                public void onTimeout() {
                    cb.onStreamStart(GaltalorError.ERROR_COMMAND_TIMEOUT, null);
                }
            }, CameraApi.WS_DEFAULT_TIMEOUT);

            Api.requireDeviceAction(this, CameraApi.CameraAction.START_STREAM.action, new ApiCallback<JSONObject>() {
                @Override
                void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                    super.onResult(ret, error);
                    // Request failure cancels the wait so cb is not also called through the
                    // timeout.
                    if (ret == null || error != null) {
                        pendingCommand.remove();
                        cb.onStreamStart(error, null);
                    }
                }
            });
        }
        //else: A stream start is already pending
    }


    /***CAMERA MODE SWITCHING***/

    public abstract String getVideoMode();

    public abstract void setCameraVideoMode(String pQuality, final VideoModeChangeCallback callback);

    interface VideoModeChangeCallback {
        void onVideoModeChangeFailure(GaltalorError error);

        void onVideoModeChangeSuccess();
    }

    /**
     * Requests a camera reboot. No websocket answer is awaited,
     * failures are only logged.
     */
    public void requestCameraReboot() {
        Api.requireDeviceAction(this, CameraApi.CameraAction.REBOOT.action, new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);
                if (error != null) {
                    GaltalorLog.e(TAG, "Failed to reboot camera " + error);
                }
            }
        });
    }

    /**
     * Requests a camera shutdown. No websocket answer is awaited,
     * failures are only logged.
     */
    public void requestCameraShutdown() {
        Api.requireDeviceAction(this, CameraApi.CameraAction.SHUTDOWN.action, new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                super.onResult(ret, error);
                if (error != null) {
                    GaltalorLog.e(TAG, "Failed to shutdown camera " + error);
                }
            }
        });
    }

    interface VideoDownloadCallback {
        void onDownloadURLReady(GaltalorError error, String url);
    }

    /** Start the request for a video downloading stream of recorded video*/
    void getVideoDownload(long pStartSecondsAgo, int pDuration, @NonNull final VideoDownloadCallback callback) {
        // The download URL arrives only through the "videoexportready" websocket message. The HTTP
        // response only signals failure.
        final CommandManager.PendingCommand cmd = Galtalor.getCommandManager().waitFor(site_id, device_id, "videoexportready", new CommandManager.CommandCallback() {
            @Override
            public void onSuccess(JSONObject websocket_json) {
                String url = websocket_json.optString("export_download_url", "");
                // A notification without a URL is reported as ERROR_SERVER_UNAVAILABLE instead of
                // passing on an empty URL.
                if (url.isEmpty()) {
                    callback.onDownloadURLReady(GaltalorError.ERROR_SERVER_UNAVAILABLE, null);
                } else {
                    callback.onDownloadURLReady(null, url);
                }
            }

            @Override
            public void onTimeout() {
                callback.onDownloadURLReady(GaltalorError.ERROR_COMMAND_TIMEOUT, null);
            }
        }, CameraApi.WS_DEFAULT_TIMEOUT);

        CameraApi.requestVideoExport(site_id, getDeviceId(), pStartSecondsAgo, pDuration, new ApiCallback<JSONObject>() {
            @Override
            void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                // Unlike the other request callbacks in this class, super.onResult is not called
                // here.
                if (ret == null || error != null) {
                    cmd.remove();
                    callback.onDownloadURLReady(error, null);
                }
            }
        });
    }
}
