/*
 * Part of the stand-in server (see StandInServer): the vendor's API, https://api.vendor.example
 * (/v3/… and /video/…).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;

final class VendorApiRoutes implements StandInServer.Routes {

    private final State mState;
    private final EventSocket mEvents;

    VendorApiRoutes(State state, EventSocket events) {
        mState = state;
        mEvents = events;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("GET", "/v3/dictionary/*/*")) {
            return Call.ok(dictionary());
        }
        State.User user = call.user();
        if (call.is("GET", "/v3/user")) {
            return Call.ok(user.profile);
        }
        if (call.is("GET", "/v3/site")) {
            synchronized (mState) {
                return Call.ok(J.obj("items", J.arr(new ArrayList<>(user.sites.values()))));
            }
        }
        String siteId = call.segments.length > 2 ? call.segments[2] : "";
        if (!user.sites.containsKey(siteId)) {
            return Call.error(404, "error.not_found");
        }
        if (call.is("POST", "/video/site/*/device/*/snapshot") || call.is("GET", "/video/site/*/device/*/snapshot")) {
            return snapshot(call, siteId, call.segments[4]);
        }
        if (call.is("GET", "/v3/site/*/device")) {
            synchronized (mState) {
                List<JSONObject> devices = mState.devices(siteId);
                return Call.ok(J.obj("items", J.arr(devices)));
            }
        }
        String deviceId = call.segments.length > 4 ? call.segments[4] : "";
        if (call.is("POST", "/v3/site/*/device/*/action")) {
            return action(siteId, deviceId, call.param("action"));
        }
        if (call.is("PUT", "/v3/site/*/device/*")) {
            return setting(siteId, deviceId, call.json().optJSONObject("settings"));
        }
        if (call.is("GET", "/video/site/*/device/*/timeline/events/*/*")) {
            return eventMedia(deviceId, call.segments[7], call.segments[8]);
        }
        if (call.is("GET", "/video/site/*/device/*/video_export")) {
            return export(siteId, deviceId, call.query("date"), call.query("duration"), call.query("access_token"));
        }
        if (call.is("GET", "/video/site/*/device/*/video_export/*")) {
            String[] clip = call.segments[6].replace(".mp4", "").split("-");
            return clip.length == 2 ? media("video/mp4", mp4(1000L * Integer.parseInt(clip[1]))) : null;
        }
        return null;
    }

    /** The camera answers a command only while online; the cloud accepts it either way. */
    private static boolean isOnline(JSONObject status) {
        return status.optString("last_offline_at").compareTo(status.optString("last_online_at")) <= 0;
    }

    private MockResponse action(String siteId, String deviceId, String action) {
        synchronized (mState) {
            JSONObject device = mState.device(siteId, deviceId);
            if (device == null || action == null) {
                return Call.error(404, "error.not_found");
            }
            JSONObject status = device.optJSONObject("status");
            boolean online = isOnline(status);
            String now = State.iso(System.currentTimeMillis());
            switch (action) {
                case "stream_start":
                    if (online && "opened".equals(status.optString("shutter_state"))) {
                        String url = "rtmp://video.vendor.example/live/" + deviceId + "/" + UUID.randomUUID();
                        J.put(status, "stream_url", url);
                        mEvents.push(siteId, deviceId, "video.stream.ready", "stream_url", url);
                    }
                    break;
                case "stream_stop":
                    status.remove("stream_url");
                    break;
                case "shutter_open":
                case "shutter_close":
                    if (online) {
                        boolean open = action.equals("shutter_open");
                        J.put(status, "shutter_state", open ? "opened" : "closed",
                                open ? "last_shutter_opened_at" : "last_shutter_closed_at", now);
                        status.remove("stream_url");
                        mEvents.push(siteId, deviceId, open ? "camerastatus.shutter.open" : "camerastatus.shutter.close");
                    }
                    break;
                case "enable_mic":
                case "disable_mic":
                    return setting(siteId, deviceId, J.obj("global", J.obj("sound_recording_enabled", action.equals("enable_mic"))));
                case "halt":
                    J.put(status, "last_offline_at", now);
                    break;
                case "reboot":
                case "prepare_push_to_talk":
                case "download":
                    break;
                default:
                    return Call.error(400, "error.bad_request");
            }
        }
        return Call.ok(J.obj("status", "OK"));
    }

    /** One settings.global key; the camera confirms it with device.setting.change in its own terms. */
    private MockResponse setting(String siteId, String deviceId, JSONObject settings) {
        JSONObject global = settings == null ? null : settings.optJSONObject("global");
        if (global == null || global.length() != 1) {
            return Call.error(400, "error.bad_request");
        }
        String key = global.keys().next();
        Object value = global.opt(key);
        synchronized (mState) {
            JSONObject device = mState.device(siteId, deviceId);
            if (device == null) {
                return Call.error(404, "error.not_found");
            }
            J.put(device.optJSONObject("settings").optJSONObject("global"), key, value);
            if (isOnline(device.optJSONObject("status"))) {
                if (key.equals("sound_recording_enabled")) {
                    mEvents.push(siteId, deviceId, "device.setting.change", key, Boolean.TRUE.equals(value) ? 1 : 0);
                } else {
                    mEvents.push(siteId, deviceId, "device.setting.change", key.equals("hdvideo_enabled") ? "hd_video_enabled" : key, value);
                }
            }
            return Call.ok(J.copy(device));
        }
    }

    /** An event's clip as long as the event, its sprite of three frames, or one frame as a GIF. */
    private MockResponse eventMedia(String deviceId, String uuid, String format) {
        JSONObject event = null;
        synchronized (mState) {
            for (JSONObject e : mState.events.getOrDefault(deviceId, new ArrayList<JSONObject>())) {
                if (e.optString("camera_event_u_u_i_d").equals(uuid) && e.optBoolean("has_media")) {
                    event = e;
                }
            }
        }
        if (event == null) {
            return Call.error(404, "error.not_found");
        }
        int color = event.optString("event").startsWith("alarm.smoke") ? 0xE53935
                : event.optString("event").startsWith("alarm.trespass.infrared") ? 0x1E88E5 : 0x43A047;
        switch (format) {
            case "video":
                return media("video/mp4", mp4(1000L * (event.optLong("end_at") - event.optLong("occurred_at"))));
            case "sprite":
                return media("image/png", image("png", color, 3));
            case "gif":
                return media("image/gif", image("gif", color, 1));
            default:
                return Call.error(404, "error.not_found");
        }
    }

    /** Starts the export of a recorded clip (date in seconds, duration in seconds, 10 min at most). */
    private MockResponse export(String siteId, String deviceId, String date, String duration, String token) {
        long start;
        int seconds;
        try {
            start = Long.parseLong(date);
            seconds = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            return Call.error(400, "error.bad_request");
        }
        if (seconds <= 0 || seconds > 600 || mState.device(siteId, deviceId) == null) {
            return Call.error(400, "error.bad_request");
        }
        mEvents.push(siteId, deviceId, "videoexportready", "export_download_url", "https://api.vendor.example/video/site/"
                + siteId + "/device/" + deviceId + "/video_export/" + start + "-" + seconds + ".mp4?access_token=" + token);
        return Call.ok(J.obj("status", "OK"));
    }

    private static MockResponse media(String type, byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    /** An MP4 file header (ftyp, then moov with its mvhd) that gives the clip's duration. */
    private static byte[] mp4(long durationMs) {
        // The file ends after moov's mvhd, with no track and no mdat, so it holds no picture or
        // sound. Only the duration can be read from it, in mvhd's timescale of 1000: a 2 s event
        // clip gives 2000. An exported recording of a real camera carries its frames.
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) durationMs).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        return b.put(new byte[24]).putInt(2).array();
    }

    /** Frames of 160x90 stacked downwards, each the colour of its event with a white mark that moves. */
    private static byte[] image(String format, int color, int frames) {
        // The frames are drawn here and not taken by a camera: each is filled with the event
        // type's colour, and its white 30x30 mark starts 50 px further right than the frame above.
        // For a sprite of three frames, the marks start at x 20, 70 and 120.
        BufferedImage image = new BufferedImage(160, 90 * frames, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < 160; x++) {
                int mark = 20 + (y / 90) * 50;
                image.setRGB(x, y, x >= mark && x < mark + 30 && y % 90 >= 30 && y % 90 < 60 ? 0xFFFFFF : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The texts the SDK shows for the server's error messages, in English whatever the locale. */
    private static JSONObject dictionary() {
        return J.obj("invalid_grant", "Wrong login or password.",
                "invalid_client", "This application is not allowed to sign in.",
                "error.unauthorized", "Your session has expired, please sign in again.",
                "error.not_found", "Not found.",
                "error.technical", "A technical error occurred.");
    }

    // The SDK's camera snapshot

    /** Snapshots taken by each camera ("site/device") since the seed. */
    private final java.util.Map<String, Integer> mSnapshots = new java.util.HashMap<>();

    @Override
    public void reset() {
        synchronized (mSnapshots) {
            mSnapshots.clear();
        }
    }

    /** The camera's last snapshot (GET: its address, as handed out in notifications); refresh=1 has it take a new one, which the next call returns. */
    private MockResponse snapshot(Call call, String siteId, String deviceId) {
        if (mState.device(siteId, deviceId) == null) {
            return Call.error(404, "error.not_found");
        }
        String key = siteId + "/" + deviceId;
        synchronized (mSnapshots) {
            int taken = mSnapshots.containsKey(key) ? mSnapshots.get(key) : 0;
            if ("1".equals(call.param("refresh"))) {
                mSnapshots.put(key, taken + 1);
                mEvents.push(siteId, deviceId, "snapshotready");
            }
            return AppCameraRoutes.picture(key.hashCode() + taken);
        }
    }
}
