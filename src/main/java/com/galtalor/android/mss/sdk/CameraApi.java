/*
 * Wraps the server calls for one camera: snapshot loading, timeline sequence and event queries,
 * playback and media URI building, device setting updates, video export and push-to-talk upload.
 * Each request is built through ApiCore.Request, gets the stored token via withToken(), and
 * reports through the supplied ApiCallback, parsed as a Bitmap, a list or a JSONObject. Timeline,
 * stream and push-to-talk calls go to the environment's video server URL; the other requests use
 * the default server. The class keeps no state, so the static methods can be called in any order.
 */
package com.galtalor.android.mss.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

class CameraApi extends Api {


    /**
     * Package-visible string constants, so classes in this package share one spelling of each name
     * instead of repeating the literals.
     */
    static final String CAMERA_SETTINGS_CHANGED = "device.setting.change";
    static final String CAMERA_SHUTTER_CLOSE_WS = "camerastatus.shutter.close";
    static final String CAMERA_SHUTTER_OPEN_WS = "camerastatus.shutter.open";
    static final String CAMERA_VIDEO_DOWNLOAD_READY_WS = "videoexportready";
    static final String SNAPSHOT_READY_WS = "snapshotready";
    static final String STREAM_READY_WS = "video.stream.ready";
    /**
     * Evaluates to 30000; the unit is whatever the code reading this constant applies.
     */
    static final int WS_DEFAULT_TIMEOUT = 1000 * 30;

    /**
     * Each constant carries its request string in action, set once by the constructor, so renaming
     * a constant in Java does not change the string it stands for.
     */
    enum CameraAction {
        OPEN_SHUTTER ("shutter_open"),
        CLOSE_SHUTTER ("shutter_close"),
        ENABLE_MIC ("enable_mic"),
        DISABLE_MIC ("disable_mic"),
        START_STREAM ("stream_start"),
        STOP_STREAM ("stream_stop"),
        PUSH_TO_TALK ("prepare_push_to_talk"),
        SHUTDOWN ("halt"),

        REBOOT ("reboot"),
        DOWNLOAD ("download");

        String action;

        CameraAction(String key) {
            action = key;
        }

    }


    /**
     * Load a camera snapshot.
     * @param camera the camera device
     */
    static void getCameraSnapshot(@NonNull GaltalorVideoDevice camera, boolean refreshSnapshot, @NonNull ApiCallback<Bitmap> apiCallback) {
        // The two branches build the same POST to the snapshot path and differ only in the extra
        // refresh=1 parameter; either way the response body is decoded into a Bitmap for
        // apiCallback.
        if (refreshSnapshot) {
            ApiCore.Request.jsonpost("/video/site/" + camera.getSiteId() + "/device/" + camera.getDeviceId() + "/snapshot")
                    .param("refresh", "1")
                    .bitmapCallback(apiCallback, Bitmap.class)
                    .withToken()
                    .call();
        } else {
            ApiCore.Request.jsonpost("/video/site/" + camera.getSiteId() + "/device/" + camera.getDeviceId() + "/snapshot")
                .bitmapCallback(apiCallback, Bitmap.class)
                .withToken()
                .call();
        }
    }
    /**
     * Load the camera timeline sequence availability for a time period.
     * @param camera the camera device
     * @param apiCallback will be called on success, with a list of timeline sequences
     */
   static void requireTimelineSequencesLoading(@NonNull GaltalorVideoDevice camera, long windowStart, long windowEnd, ApiCallback<List<GaltalorTimelineSequence>> apiCallback) {
       // Swaps a reversed window so starttime is never after endtime; for example (2000, 1000) is
       // sent as starttime=1000 and endtime=2000.
       if (windowStart > windowEnd) {
           long tmp = windowStart;
           windowStart = windowEnd;
           windowEnd = tmp;
       }
       // Sent to the video server rather than the default server; both bounds go out as plain
       // decimal strings, and arrayCallback parses the response into a list of
       // GaltalorTimelineSequence.
       ApiCore.Request.get("/site/" + camera.site_id + "/timeline/" + camera.getDeviceId())
                .server(Galtalor.getEnv().getVideoServerURL())
                .param("starttime", String.valueOf(windowStart))
                .param("endtime", String.valueOf(windowEnd))
                .arrayCallback(apiCallback, GaltalorTimelineSequence.class)
                .withToken()
                .call();
    }

    /**
     * Load the camera timeline events data for a time period.
     * @param camera the camera device
     * @param windowStart the time window first timestamp (ms)
     * @param windowEnd the time window last timestamp (ms)
     * @param eventType the event type
     * @param apiCallback will be called on success, with a list of timeline events
     */
    static void requireTimelineEventsLoading(@NonNull GaltalorVideoDevice camera, long windowStart, long windowEnd, GaltalorTimelineEvent.MFXTimelineEventType eventType, ApiCallback<List<GaltalorTimelineEvent>> apiCallback) {
        // Same swap as for sequences, so a reversed window still makes a valid query.
        if (windowStart > windowEnd) {
            long tmp = windowStart;
            windowStart = windowEnd;
            windowEnd = tmp;
        }
        // The event type's getValue() is the last path segment, so each event type needs its own
        // request.
        ApiCore.Request.get("/site/" + camera.site_id + "/device/" + camera.getDeviceId() + "/timeline/events/"+ eventType.getValue())
                .server(Galtalor.getEnv().getVideoServerURL())
                .param("starttime", String.valueOf(windowStart))
                .param("endtime", String.valueOf(windowEnd))
                .arrayCallback(apiCallback, GaltalorTimelineEvent.class)
                .withToken()
                .call();
    }

    /**
     * Construct the URI of the video stream for a sequence.
     * @param camera the camera device
     * @param sequenceId the timeline sequence ID
     * @param start the load window first timestamp (ms)
     * @param end the load window last timestamp (ms)
     * @return the URI to play the sequence
     */
    static Uri getSequenceStreamUri(@NonNull GaltalorVideoDevice camera, @NonNull String sequenceId, long start, long end) {
        // Builds the HLS playlist address
        // site/{siteId}/timeline/{deviceId}/sequence/{sequenceId}/master.m3u8 with starttime,
        // endtime and access_token query parameters; appendPath encodes each segment, so IDs are
        // not split on special characters.
        final Uri.Builder builder = new Uri.Builder();
        final String schemeLessVideoServerURL = Galtalor.getEnv().getVideoServerURL().replace("https://", "");
        builder.scheme("https")
                .authority(schemeLessVideoServerURL)
                .appendPath("site")
                .appendPath(camera.getSiteId())
                .appendPath("timeline")
                .appendPath(camera.getDeviceId())
                .appendPath("sequence")
                .appendPath(sequenceId)
                .appendPath("master.m3u8")
                .appendQueryParameter("starttime", String.valueOf(start))
                .appendQueryParameter("endtime", String.valueOf(end))
                .appendQueryParameter("access_token", Galtalor.getTokenStore().getToken(Galtalor.getAppContext()));
        // The token is read when the URI is built, so a URI kept after the token changes still
        // carries the old value.
        return builder.build();
    }

    /**
     * Construct the URI of the video or image stream for an event.
     * @param camera the camera device
     * @param eventId the timeline event id
     * @param format will determine the format of the media feed (image/video)
     * @return the URI of the video image with the requested format
     */
    static Uri getEventMediaUri(@NonNull GaltalorVideoDevice camera, @NonNull String eventId, @NonNull GaltalorTimelineEvent.GaltalorTimelineEventMediaFormat format) {
        final Uri.Builder builder = new Uri.Builder();
        // Unlike getSequenceStreamUri, this uses the API URL and a
        // video/site/.../timeline/events/{eventId}/{format} path; the format value picks whether
        // the image or the video is returned.
        final String schemeLessServerURL = Galtalor.getEnv().getApiUrl().replace("https://", "");
        builder.scheme("https")
                .authority(schemeLessServerURL)
                .appendPath("video")
                .appendPath("site")
                .appendPath(camera.getSiteId())
                .appendPath("device")
                .appendPath(camera.getDeviceId())
                .appendPath("timeline")
                .appendPath("events")
                .appendPath(eventId)
                .appendPath(format.getValue())
                .appendQueryParameter("access_token", Galtalor.getTokenStore().getToken(Galtalor.getAppContext()));
        return builder.build();
    }

    /**
     * Each setting method sends a PUT to /v3/site/{siteId}/device/{deviceId} with a body shaped as
     * settings -> global -> {key: value}; here the key is sound_recording_enabled.
     */
    static void changeSoundRecordingSetting(@NonNull String siteId,@NonNull String deviceId,@NonNull Boolean enable, @NonNull ApiCallback<JSONObject> apiCallback){
        RequestParams params = new RequestParams();
        try {

            JSONObject json_setting = new JSONObject();
            json_setting.put("sound_recording_enabled",enable);
            JSONObject json_global = new JSONObject();
            json_global.put("global",json_setting);
            params.put("settings",json_global);
        } catch (JSONException e) {
            // A JSONException is only logged; the PUT below still goes out, and settings are
            // absent if the failure happened before params.put.
            Log.e(TAG, "sound_recording_enabled JSONException " + e.getMessage());
        }
        ApiCore.Request.put("/v3/site/"+siteId+"/device/"+deviceId).withToken().params(params).callback(apiCallback, JSONObject.class).call();
    }

    static void updateDetectionRegionsSetting(@NonNull String siteId,@NonNull String deviceId,@NonNull  ArrayList<ArrayList<Boolean>> regions, @NonNull ApiCallback<JSONObject> apiCallback){
        RequestParams params = new RequestParams();
        try {

            JSONObject json_setting = new JSONObject();
            // The nested lists become nested JSON arrays, e.g. two rows give
            // [[true,false],[false,true]], stored under detection_regions.
            JSONArray regionsArray = new JSONArray(regions);
            json_setting.put("detection_regions",regionsArray);
            JSONObject json_global = new JSONObject();
            json_global.put("global",json_setting);
            params.put("settings",json_global);


        } catch (JSONException e) {
            Log.e(TAG, "detection_regions JSONException " + e.getMessage());
        }
        ApiCore.Request.put("/v3/site/"+siteId+"/device/"+deviceId).withToken().params(params).callback(apiCallback, JSONObject.class).call();
    }

    /**
     * Sends the string unchanged as the sensitivity value; the server decides which values it
     * accepts.
     */
    static void changeSensitivitySetting(@NonNull String siteId,@NonNull String deviceId,@NonNull String sensitivityChoice, @NonNull ApiCallback<JSONObject> apiCallback){
        RequestParams params = new RequestParams();
        try {
            JSONObject json_setting = new JSONObject();
            json_setting.put("sensitivity",sensitivityChoice);
            JSONObject json_global = new JSONObject();
            json_global.put("global",json_setting);
            params.put("settings",json_global);
        } catch (JSONException e) {
            Log.e(TAG, "changeKeyfob JSONException " + e.getMessage());
        }
        ApiCore.Request.put("/v3/site/"+siteId+"/device/"+deviceId).withToken().params(params).callback(apiCallback, JSONObject.class).call();
    }

    static void updateVideoHdSetting(@NonNull String siteId,@NonNull String deviceId,@NonNull Boolean enable, @NonNull ApiCallback<JSONObject> apiCallback){
        RequestParams params = new RequestParams();
        try {

            JSONObject json_setting = new JSONObject();
            json_setting.put("hdvideo_enabled",enable);
            JSONObject json_global = new JSONObject();
            json_global.put("global",json_setting);
            params.put("settings",json_global);
        } catch (JSONException e) {
            Log.e(TAG, "hdvideo_enabled JSONException " + e.getMessage());
        }
        ApiCore.Request.put("/v3/site/" + siteId + "/device/" + deviceId).withToken().params(params).callback(apiCallback, JSONObject.class).call();
    }

    static void updateVideoModeSetting(@NonNull String siteId,@NonNull String deviceId,@NonNull String videoMode, @NonNull ApiCallback<JSONObject> apiCallback){
        RequestParams params = new RequestParams();
        try {

            JSONObject json_setting = new JSONObject();
            json_setting.put("video_mode",videoMode);
            JSONObject json_global = new JSONObject();
            json_global.put("global",json_setting);
            params.put("settings",json_global);
        } catch (JSONException e) {
            Log.e(TAG, "video_mode JSONException " + e.getMessage());
        }
        ApiCore.Request.put("/v3/site/" + siteId + "/device/" + deviceId).withToken().params(params).callback(apiCallback, JSONObject.class).call();
    }

    /**
     * A GET with the export start timestamp (ms) as date and the duration as a decimal string,
     * sent to the default server; the response comes back as a JSONObject.
     */
    static void requestVideoExport(@NonNull String siteId, @NonNull String deviceId, long timestampInMs, int duration, @NonNull ApiCallback<JSONObject> apiCallback) {
        ApiCore.Request.get("/video/site/" + siteId +
                "/device/" + deviceId + "/video_export")
                .param("date", Long.toString(timestampInMs))
                .param("duration", Integer.toString(duration))
                .callback(apiCallback, JSONObject.class)
                .withToken()
                .call();
    }

    /**
     * Uploads the recorded audio file as the file parameter of a POST to the video server's ptt
     * path for this camera.
     */
    static void ptt(@NonNull String siteId, @NonNull String deviceId, @NonNull File pttFile, @NonNull ApiCallback<JSONObject> apiCallback) {
        ApiCore.Request.post("/site/"+siteId+"/camera/"+deviceId+"/ptt")
                .server(Galtalor.getEnv().getVideoServerURL())
                .param("file", pttFile)
                .callback(apiCallback, JSONObject.class)
                .withToken()
                .call();
    }
}
