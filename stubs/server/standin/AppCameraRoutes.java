/*
 * Part of the stand-in server (see StandInServer): the app's REST API, the cameras and their library (/v2/site/{site}/device/camera, library).
 * Each site keeps its cameras, its library's images and videos (a video still recording among them) and the
 * live streams started on it. A stream's or a recorded video's location carries the access token, which the
 * player does not add.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;

/**
 * Answers the camera and library calls from per-site lists held in memory, with handle and reset
 * both locked on the object, so a snapshot, recording or stream started by one call shows in the
 * next list. Playlist and segment paths are served first, without a user check; live ones only
 * while their stream's endsAt is ahead. Other paths outside device cameras and the library give
 * null, and a site the token's user lacks gives 404. cameraAction first finds the camera's video
 * still recording: starting refuses a second one and stopping needs one. New image and video ids
 * share one counter that reset puts back to 100.
 */
final class AppCameraRoutes implements StandInServer.Routes {

    /** A live stream stops this long after its start or its last extension. */
    static final long STREAM_LIFETIME_MS = 30_000;
    static final String API = "https://api.galtalor.me";

    private static final class Stream {
        final String siteId;
        final int cameraId;
        long endsAt = System.currentTimeMillis() + STREAM_LIFETIME_MS;

        Stream(String siteId, int cameraId) {
            this.siteId = siteId;
            this.cameraId = cameraId;
        }
    }

    private final State mState;
    /** By site id, in list order. */
    private final Map<String, List<JSONObject>> mCameras = new HashMap<>();
    private final Map<String, List<JSONObject>> mImages = new HashMap<>();
    private final Map<String, List<JSONObject>> mVideos = new HashMap<>();
    /** Live streams by id. */
    private final Map<String, Stream> mStreams = new HashMap<>();
    private int mNextId;

    AppCameraRoutes(State state) {
        mState = state;
        reset();
    }

    @Override
    public synchronized void reset() {
        mCameras.clear();
        mImages.clear();
        mVideos.clear();
        mStreams.clear();
        mNextId = 100;
        long now = System.currentTimeMillis();
        // The GaltaLor camera's label is that of the SDK camera cam-1 of buzz-site-1: that pairs them.
        mCameras.put("site-1", list(camera(1, "Garden", "Outdoor"), camera(2, "Garage", "MSC"),
                camera(3, "Kitchen", "MSC"), camera(4, "Living room", "GaltaLor")));
        mCameras.put("site-2", list(camera(11, "Porch", "MSC"), camera(12, "Barn", "MSC")));
        mImages.put("site-1", list(J.obj("imageId", 1, "cameraId", 1, "createdAt", State.iso(now - 86400_000L))));
        mVideos.put("site-1", list(J.obj("videoId", 1, "cameraId", 1, "createdAt", State.iso(now - 3600_000L), "isRecording", false)));
        mImages.put("site-2", new ArrayList<JSONObject>());
        mVideos.put("site-2", new ArrayList<JSONObject>());
    }

    private static JSONObject camera(int id, String label, String model) {
        return J.obj("deviceId", id, "label", label, "modelLabel", model);
    }

    private static List<JSONObject> list(JSONObject... items) {
        List<JSONObject> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    @Override
    public synchronized MockResponse handle(Call call) {
        String[] s = call.segments;
        if (call.is("GET", "/v2/site/*/device/*/camera/live/*/*")) {
            Stream stream = mStreams.get(s[7]);
            boolean running = stream != null && stream.siteId.equals(s[2]) && String.valueOf(stream.cameraId).equals(s[4])
                    && stream.endsAt > System.currentTimeMillis();
            return running ? media(call, s[8], false) : Call.error(404, "error.not_found");
        }
        if (call.is("GET", "/v2/site/*/library/video/*/*") && (s[6].endsWith(".m3u8") || s[6].endsWith(".ts"))) {
            JSONObject video = find(mVideos.get(s[2]), "videoId", s[5]);
            return video != null && !video.optBoolean("isRecording") ? media(call, s[6], true) : Call.error(404, "error.not_found");
        }
        boolean mine = s.length > 4 && (s[3].equals("library") || s[3].equals("device") && (s[4].equals("camera")
                || s.length > 5 && s[5].equals("camera")));
        if (!mine) {
            return null;
        }
        State.User user = call.user();
        List<JSONObject> cameras = mCameras.get(s[2]);
        if (!user.appSites.containsKey(s[2]) || cameras == null) {
            return Call.error(404, "error.not_found");
        }
        String siteId = s[2];
        if (call.is("GET", "/v2/site/*/device/camera/items")) {
            return Call.items(cameras);
        }
        if (call.is("GET", "/v2/site/*/library/image/items")) {
            return Call.items(mImages.get(siteId));
        }
        if (call.is("GET", "/v2/site/*/library/video/items")) {
            List<JSONObject> videos = new ArrayList<>();
            for (JSONObject video : mVideos.get(siteId)) {
                if (String.valueOf(video.optBoolean("isRecording")).equals(call.query("isRecording"))
                        && (call.query("cameraId") == null || call.query("cameraId").equals(video.optString("cameraId")))) {
                    videos.add(video);
                }
            }
            return Call.items(videos);
        }
        if (call.is("GET", "/v2/site/*/library/image/*")) {
            JSONObject image = find(mImages.get(siteId), "imageId", s[5]);
            return image == null ? Call.error(404, "error.not_found") : picture(image.optInt("cameraId"));
        }
        if (call.is("GET", "/v2/site/*/library/video/*/preview") || call.is("GET", "/v2/site/*/library/video/*/play")) {
            JSONObject video = find(mVideos.get(siteId), "videoId", s[5]);
            if (video == null || video.optBoolean("isRecording")) {
                return Call.error(404, "error.not_found");
            }
            return s[6].equals("preview") ? picture(video.optInt("cameraId"))
                    : Call.payload(J.obj("location", API + "/v2/site/" + siteId + "/library/video/" + s[5] + "/index.m3u8" + token(call)));
        }
        JSONObject camera = s.length > 5 ? find(cameras, "deviceId", s[4]) : null;
        if (camera == null) {
            return Call.error(404, "error.not_found");
        }
        return cameraAction(call, siteId, camera.optInt("deviceId"));
    }

    private MockResponse cameraAction(Call call, String siteId, int cameraId) {
        long now = System.currentTimeMillis();
        JSONObject recording = null;
        for (JSONObject video : mVideos.get(siteId)) {
            if (video.optInt("cameraId") == cameraId && video.optBoolean("isRecording")) {
                recording = video;
            }
        }
        if (call.is("GET", "/v2/site/*/device/*/camera/preview/take")) {
            return picture(cameraId);
        }
        if (call.is("POST", "/v2/site/*/device/*/camera/snapshot/take")) {
            mImages.get(siteId).add(J.obj("imageId", ++mNextId, "cameraId", cameraId, "createdAt", State.iso(now)));
            return Call.payload(new JSONObject());
        }
        if (call.is("POST", "/v2/site/*/device/*/camera/recording/start")) {
            if (recording != null) {
                return Call.error(400, "error.already_recording");
            }
            mVideos.get(siteId).add(J.obj("videoId", ++mNextId, "cameraId", cameraId, "createdAt", State.iso(now), "isRecording", true));
            return Call.payload(new JSONObject());
        }
        if (call.is("POST", "/v2/site/*/device/*/camera/recording/stop")) {
            if (recording == null) {
                return Call.error(400, "error.not_recording");
            }
            J.put(recording, "isRecording", false);
            return Call.payload(new JSONObject());
        }
        if (call.is("POST", "/v2/site/*/device/*/camera/live/start/*")) {
            if (!call.segments[8].equals("hls")) {
                return Call.error(400, "error.unsupported_protocol");
            }
            String id = UUID.randomUUID().toString();
            mStreams.put(id, new Stream(siteId, cameraId));
            return Call.payload(J.obj("location", API + "/v2/site/" + siteId + "/device/" + cameraId + "/camera/live/" + id + "/index.m3u8" + token(call)));
        }
        if (call.is("POST", "/v2/site/*/device/*/camera/live/extend")) {
            boolean extended = false;
            for (Stream stream : mStreams.values()) {
                if (stream.siteId.equals(siteId) && stream.cameraId == cameraId && stream.endsAt > now) {
                    stream.endsAt = now + STREAM_LIFETIME_MS;
                    extended = true;
                }
            }
            return extended ? Call.payload(new JSONObject()) : Call.error(404, "error.no_stream");
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> items, String key, String id) {
        for (JSONObject item : items == null ? new ArrayList<JSONObject>() : items) {
            if (item.optString(key).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static String token(Call call) {
        return "?access_token=" + call.query("access_token");
    }

    /** An HLS playlist of one segment, or that segment: MPEG-TS null packets. */
    private static MockResponse media(Call call, String name, boolean recorded) {
        if (name.endsWith(".ts")) {
            byte[] packets = new byte[188 * 8];
            for (int i = 0; i < packets.length; i += 188) {
                packets[i] = 0x47;
                packets[i + 1] = 0x1f;
                packets[i + 2] = (byte) 0xff;
                packets[i + 3] = 0x10;
            }
            return new MockResponse().setHeader("Content-Type", "video/mp2t").setBody(new Buffer().write(packets));
        }
        return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                        + (recorded ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "") + "#EXTINF:2.0,\n0.ts" + token(call) + "\n" + (recorded ? "#EXT-X-ENDLIST\n" : ""));
    }

    /** A small JPEG of one colour per camera. */
    static MockResponse picture(int seed) {
        int[] colours = {0x3f51b5, 0x4caf50, 0xff9800, 0x9c27b0, 0x009688};
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colours[Math.abs(seed) % colours.length]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(out.toByteArray()));
    }
}
