/*
 * Part of the stand-in server (see StandInServer): the data it keeps in memory and answers from.
 * reset() puts back the seed data.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public final class State {

    static final String STORE_PASSWORD = "standin";
    static final int EXPIRES_IN = 3600;

    public static final class User {
        public final String login;
        final String password;
        final JSONObject profile;
        /** The vendor's sites of this user, by site id. */
        final Map<String, JSONObject> sites = new LinkedHashMap<>();
        /** The app's sites of this user, by site id. */
        final Map<String, JSONObject> appSites = new LinkedHashMap<>();

        User(String login, String password, JSONObject profile) {
            this.login = login;
            this.password = password;
            this.profile = profile;
        }
    }

    public static final class Token {
        public final String login;
        public final String accessToken = UUID.randomUUID().toString();
        public final String refreshToken = UUID.randomUUID().toString();
        long expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;

        Token(String login) {
            this.login = login;
        }

        JSONObject toJson() {
            return J.obj("access_token", accessToken, "refresh_token", refreshToken,
                    "expires_in", EXPIRES_IN, "token_type", "bearer");
        }
    }

    final Map<String, User> users = new HashMap<>();
    private final Map<String, Token> mByAccess = new HashMap<>();
    private final Map<String, Token> mByRefresh = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    /** The vendor's devices, by site id, in list order. */
    final Map<String, List<JSONObject>> devices = new HashMap<>();
    /** The video server's recorded sequences and timeline events of each camera, by device id, oldest first. */
    final Map<String, List<JSONObject>> sequences = new HashMap<>();
    public final Map<String, List<JSONObject>> events = new HashMap<>();
    /** The push-to-talk recordings uploaded to each camera, by device id, in order. */
    public final Map<String, List<byte[]>> talks = new HashMap<>();

    State() {
        reset();
    }

    /**
     * Clears every map, tokens and login codes included, and rebuilds the same two users, three
     * devices, two recorded sequences and three events, so nothing a run changed survives the
     * call, whereas the vendor's cloud keeps its accounts and recordings.
     */
    public synchronized void reset() {
        users.clear();
        mByAccess.clear();
        mByRefresh.clear();
        mCodes.clear();
        devices.clear();
        sequences.clear();
        events.clear();
        talks.clear();
        long now = System.currentTimeMillis();

        User demo = new User("demo@galtalor.test", "demo-password", J.obj("user_id", "user-1",
                "firstname", "Dana", "lastname", "Demo", "display_name", "Dana Demo",
                "username", "demo@galtalor.test", "locale", "en_US", "phone", "+33100000000",
                "profiles", J.arr(java.util.Collections.singletonList(J.obj("type", "owner", "enabled", true)))));
        demo.sites.put("buzz-site-1", J.obj("site_id", "buzz-site-1", "label", "Home", "timezone", "Europe/Paris"));
        demo.appSites.put("site-1", J.obj("siteId", "site-1", "label", "Home", "timezone", "Europe/Paris",
                "buzzSiteId", "buzz-site-1", "arcsoftToken", "arcsoft-token-1",
                "AXA", "AXA assistance, contract 123456: call +33 1 00 00 00 01."));
        demo.appSites.put("site-2", J.obj("siteId", "site-2", "label", "Holiday house", "timezone", "America/New_York",
                "buzzSiteId", "buzz-site-2", "arcsoftToken", "arcsoft-token-2"));
        users.put(demo.login, demo);

        User nosite = new User("nosite@galtalor.test", "nosite-password", J.obj("user_id", "user-2",
                "firstname", "Noe", "lastname", "Nosite", "username", "nosite@galtalor.test", "locale", "en_US",
                "profiles", J.arr(new ArrayList<>())));
        users.put(nosite.login, nosite);

        List<JSONObject> home = new ArrayList<>();
        // No recording subscription is paid for (into_subscription, cvr_span): tests that need one set it.
        home.add(J.obj("device_id", "cam-1", "site_id", "buzz-site-1", "label", "Living room",
                "version", "1.4.2", "mac", "00:11:22:33:44:55", "provider_id", "galtalor",
                "push_to_talk_available", true, "into_subscription", false, "cvr_span", 0,
                "device_definition", J.obj("type", "camera"),
                "status", J.obj("last_online_at", iso(now - 3600_000L), "last_offline_at", iso(now - 7200_000L),
                        "last_shutter_opened_at", iso(now - 3600_000L), "last_shutter_closed_at", iso(now - 86400_000L),
                        "shutter_state", "opened", "wifi_level_percent", 80),
                "settings", J.obj("global", J.obj("hdvideo_enabled", false, "video_mode", "SD",
                        "sound_recording_enabled", true, "detection_enabled", true, "night_mode_enabled", false,
                        "led_enabled", true, "sensitivity", 5, "wifi_ssid", "home-wifi"))));
        home.add(J.obj("device_id", "cam-2", "site_id", "buzz-site-1", "label", "Hallway",
                "version", "1.4.2", "mac", "00:11:22:33:44:66", "cvr_span", 0, "device_definition", J.obj("type", "camera"),
                "status", J.obj("last_online_at", iso(now - 3600_000L), "last_shutter_opened_at", iso(now - 3600_000L),
                        "shutter_state", "opened"),
                "settings", J.obj("global", J.obj("hdvideo_enabled", true, "sound_recording_enabled", false))));
        home.add(J.obj("device_id", "sensor-1", "site_id", "buzz-site-1", "label", "Front door",
                "version", "2.0.0", "device_definition", J.obj("type", "sensor"),
                "status", J.obj("battery_level", 90, "last_status_at", iso(now))));
        devices.put("buzz-site-1", home);

        // Two recorded stretches of the camera with a gap between them, and events with clips of 2 s.
        long sec = now / 1000;
        List<JSONObject> recorded = new ArrayList<>();
        recorded.add(J.obj("sequence_id", "seq-1", "start_time", sec - 7200, "duration", 3600, "delay", 0));
        recorded.add(J.obj("sequence_id", "seq-2", "start_time", sec - 2700, "duration", 2400, "delay", 0));
        sequences.put("cam-1", recorded);
        List<JSONObject> clips = new ArrayList<>();
        String[] types = {"alarm.trespass.infraredImageDetection", "alarm.trespass.externalDoor", "alarm.smoke"};
        long[] ago = {6600, 2400, 600};
        for (int i = 0; i < types.length; i++) {
            clips.add(J.obj("camera_event_u_u_i_d", "ev-" + (i + 1), "site_id", "buzz-site-1", "device_id", "cam-1",
                    "camera_id", "cam-1", "event", types[i], "occurred_at", sec - ago[i], "end_at", sec - ago[i] + 2,
                    "has_media", true, "security_level", 1, "message_type", "alarm"));
        }
        events.put("cam-1", clips);
    }

    public static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    // Tokens

    synchronized boolean isPassword(String login, String password) {
        User user = users.get(login);
        return user != null && user.password.equals(password);
    }

    synchronized Token login(String login, String password) {
        return isPassword(login, password) ? issue(login) : null;
    }

    private Token issue(String login) {
        Token token = new Token(login);
        mByAccess.put(token.accessToken, token);
        mByRefresh.put(token.refreshToken, token);
        return token;
    }

    /** A new token for a known refresh token; the old pair is no longer valid. */
    synchronized Token refresh(String refreshToken) {
        Token old = refreshToken == null ? null : mByRefresh.remove(refreshToken);
        if (old == null) {
            return null;
        }
        mByAccess.remove(old.accessToken);
        return issue(old.login);
    }

    synchronized String issueCode(String login) {
        String code = UUID.randomUUID().toString();
        mCodes.put(code, login);
        return code;
    }

    /** A code serves once. */
    synchronized Token redeemCode(String code) {
        String login = code == null ? null : mCodes.remove(code);
        return login == null ? null : issue(login);
    }

    synchronized User userForToken(String accessToken) {
        Token token = accessToken == null ? null : mByAccess.get(accessToken);
        if (token == null || token.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return users.get(token.login);
    }

    /** Makes an access token answer 401 from now on, as when it has run out. */
    public synchronized void expire(String accessToken) {
        Token token = mByAccess.get(accessToken);
        if (token != null) {
            token.expiresAt = 0;
        }
    }

    // The vendor's sites and devices

    synchronized List<JSONObject> devices(String siteId) {
        List<JSONObject> list = devices.get(siteId);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    public synchronized JSONObject device(String siteId, String deviceId) {
        for (JSONObject device : devices(siteId)) {
            if (deviceId.equals(device.optString("device_id"))) {
                return device;
            }
        }
        return null;
    }
}
