/*
 * Part of the stand-in server (see StandInServer): the vendor's video server, https://video.vendor.example (/site/…):
 * a camera's recorded sequences and timeline events inside a window, the HLS playlist of a
 * sequence, and the push-to-talk uploads.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

final class VideoServerRoutes implements StandInServer.Routes {

    /** The recordings are cut into segments of this many seconds from the sequence's start. */
    private static final int SEGMENT_SECONDS = 10;

    private final State mState;

    VideoServerRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        State.User user = call.user();
        String siteId = call.segments.length > 1 ? call.segments[1] : "";
        String deviceId = call.segments.length > 3 ? call.segments[3] : "";
        synchronized (mState) {
            if (!user.sites.containsKey(siteId) || mState.device(siteId, deviceId) == null) {
                return Call.error(404, "error.not_found");
            }
            if (call.is("POST", "/site/*/camera/*/ptt")) {
                byte[] file = part(call, "file");
                if (file == null || file.length == 0) {
                    return Call.error(400, "error.bad_request");
                }
                mState.talks.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(file);
                return Call.ok(J.obj("status", "OK"));
            }
            long start;
            long end;
            try {
                start = Long.parseLong(call.query("starttime"));
                end = Long.parseLong(call.query("endtime"));
            } catch (NumberFormatException e) {
                return Call.error(400, "error.bad_request");
            }
            if (call.is("GET", "/site/*/timeline/*")) {
                return Call.ok(J.arr(within(mState.sequences.get(deviceId), "start_time", start, end)));
            }
            if (call.is("GET", "/site/*/device/*/timeline/events/*")) {
                String type = call.segments[6];
                List<JSONObject> events = new ArrayList<>();
                for (JSONObject event : within(mState.events.get(deviceId), "occurred_at", start, end)) {
                    boolean security = event.optString("event").startsWith("alarm.");
                    if (type.equals("all") || type.equals("security") == security) {
                        events.add(event);
                    }
                }
                return Call.ok(J.arr(events));
            }
            if (call.is("GET", "/site/*/timeline/*/sequence/*/master.m3u8")) {
                for (JSONObject sequence : within(mState.sequences.get(deviceId), "start_time", start, start)) {
                    if (sequence.optString("sequence_id").equals(call.segments[5]) && start < end) {
                        return playlist(sequence, start, end);
                    }
                }
                return Call.error(404, "error.not_found");
            }
        }
        return null;
    }

    /** The items that overlap [start, end] (in seconds), from their start time to its end. */
    private static List<JSONObject> within(List<JSONObject> items, String startKey, long start, long end) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items == null ? new ArrayList<JSONObject>() : items) {
            long from = item.optLong(startKey);
            long to = item.has("duration") ? from + item.optLong("duration") : item.optLong("end_at");
            if (from <= end && to >= start) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The segments from the one holding the start to the end; the start offset is where the asked
     * start lies in the first of them.
     */
    private static MockResponse playlist(JSONObject sequence, long start, long end) {
        long first = (start - sequence.optLong("start_time")) / SEGMENT_SECONDS;
        long from = sequence.optLong("start_time") + first * SEGMENT_SECONDS;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n")
                .append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n')
                .append("#EXT-X-START:TIME-OFFSET=").append(start - from).append(".0\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long index = first; sequence.optLong("start_time") + index * SEGMENT_SECONDS < end; index++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nsegment-").append(index).append(".ts\n");
        }
        return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody(m3u8.append("#EXT-X-ENDLIST\n").toString());
    }

    /** The bytes of a multipart/form-data part. */
    private static byte[] part(Call call, String name) {
        String type = call.request.getHeader("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = call.body();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        int header = text.indexOf("name=\"" + name + "\"");
        int from = header < 0 ? -1 : text.indexOf("\r\n\r\n", header);
        int to = from < 0 ? -1 : text.indexOf("\r\n" + boundary, from);
        return to < 0 ? null : Arrays.copyOfRange(body, from + 4, to);
    }
}
