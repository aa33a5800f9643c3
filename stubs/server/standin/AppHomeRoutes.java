/*
 * Part of the stand-in server (see StandInServer): the app's REST API, the Home sections (/v2/site/{site}/security, device, group, scenario, history, data).
 * Each site keeps its home in memory (security level, devices, groups, heaters, scenarios, history,
 * data devices): a command changes what the next list returns. reset() puts back the seed homes.
 */
package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

/**
 * Serves the Home sections from one in-memory Home per site, seeded by reset for site-1 and
 * site-2, with handle and reset locked on the object. Each site answer is built through home,
 * which throws Call.Refused carrying a 403 when the token's user lacks the site, and otherwise
 * gives an empty Home for a site with no seed. A device or group command is the path after the id,
 * checked against COMMANDS for that kind. The command's last segment is stored as lastCommand and
 * its mapped label as stateLabel, so the next list shows it. Data lists pick devices by the first
 * key of each DATA entry.
 */
final class AppHomeRoutes implements StandInServer.Routes {

    private static final List<String> LEVELS = Arrays.asList("disarmed", "partial", "armed");
    private static final List<String> DEVICE_LISTS = Arrays.asList("gate", "shutter", "socket");
    private static final List<String> GROUP_LISTS = Arrays.asList("electric", "shutter");
    private static final List<String> SCENARIO_COMMANDS = Arrays.asList("play", "enable", "disable");
    /** The commands of each kind of device or group, and the state label each leaves (null: none). */
    private static final Map<String, Map<String, String>> COMMANDS = new HashMap<>();
    /** The keys that each data list adds to a device's own keys (BASE); "other" lists the devices with none. */
    private static final Map<String, List<String>> DATA = new LinkedHashMap<>();
    private static final List<String> BASE = Arrays.asList("deviceId", "label", "modelId", "modelLabel", "state");

    static {
        COMMANDS.put("gate", commands("perform/one", null, "perform/two", null));
        COMMANDS.put("shutter", commands("open", "opened", "close", "closed", "my", null));
        COMMANDS.put("socket", commands("on", "on", "off", "off"));
        COMMANDS.put("electric", COMMANDS.get("socket"));
        COMMANDS.put("heater", commands("on", "on", "off", "off", "eco", "eco", "frost", "frost",
                "boost", "boost", "away", "away", "auto", "auto", "thermostatoff", "off"));
        DATA.put("temperature", Arrays.asList("lastTemperature", "lastTemperatureAt"));
        DATA.put("state", Collections.singletonList("stateLabel"));
        DATA.put("light", Collections.singletonList("light"));
        DATA.put("other", Collections.<String>emptyList());
    }

    /** One site's home. */
    private static final class Home {
        String security = "disarmed";
        /** Devices by kind (gate, shutter, socket, heater) and groups by kind (electric, shutter). */
        final Map<String, List<JSONObject>> devices = new HashMap<>();
        final Map<String, List<JSONObject>> groups = new HashMap<>();
        final List<JSONObject> scenarios = new ArrayList<>();
        final List<JSONObject> history = new ArrayList<>();
        /** Data devices with all their values; each data list shows a part of them. */
        final List<JSONObject> data = new ArrayList<>();

        void add(Map<String, List<JSONObject>> map, String kind, JSONObject item) {
            map.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
        }
    }

    private final State mState;
    private final Map<String, Home> mHomes = new HashMap<>();

    AppHomeRoutes(State state) {
        mState = state;
        reset();
    }

    @Override
    public synchronized void reset() {
        mHomes.clear();
        long now = System.currentTimeMillis();

        Home home = new Home();
        ZoneId paris = ZoneId.of("Europe/Paris");
        home.security = "partial";
        home.add(home.devices, "gate", device(1, "Garden gate", "Gate opener", null));
        home.add(home.devices, "shutter", device(2, "Living room shutter", "Somfy RTS", "closed"));
        home.add(home.devices, "shutter", device(3, "Bedroom shutter", "Roller shutter", "opened"));
        home.add(home.devices, "socket", device(4, "Lamp", "Smart plug", "off"));
        home.add(home.devices, "heater", heater(5, "Boiler", "boiler", 40, "Boiler relay", "off", null));
        home.add(home.devices, "heater", heater(6, "Bathroom heater", "wired", 41, "Pilot wire heater", "eco", null));
        home.add(home.devices, "heater", heater(7, "Living room thermostat", "thermostat", 42, "Room thermostat", "auto", 20.5));
        home.add(home.groups, "electric", J.obj("groupId", 1, "label", "Outdoor lights", "type", "Electric"));
        home.add(home.groups, "shutter", J.obj("groupId", 2, "label", "All shutters", "type", "Shutters"));
        home.scenarios.add(scenario(1, "Leaving home", "onDemand", true));
        home.scenarios.add(scenario(2, "Wake up", "scheduled", true));
        home.scenarios.add(scenario(3, "Smoke alarm", "onEvent", true));
        home.scenarios.add(scenario(4, "Holiday lights", "simulation", false));
        event(home, paris, 0, "00:30", "device", "Front door opened");
        event(home, paris, 0, "07:45", "security", "Protection disarmed");
        event(home, paris, 0, "08:10", "alarm", "Intrusion: Living room");
        event(home, paris, 0, "08:20", "security", "Partial protection on");
        event(home, paris, 1, "19:05", "alarm", "Smoke: Kitchen");
        event(home, paris, 1, "22:15", "security", "Total protection on");
        home.data.add(J.obj("deviceId", 20, "label", "Front door", "modelId", 54, "modelLabel", "Door tag",
                "state", 0, "stateLabel", "closed", "lastTemperature", 18.0, "lastTemperatureAt", State.iso(now - 600_000L)));
        home.data.add(J.obj("deviceId", 21, "label", "Kitchen smoke detector", "modelId", 12, "modelLabel", "Smoke detector", "state", 0));
        home.data.add(J.obj("deviceId", 22, "label", "Cellar flood detector", "modelId", 27, "modelLabel", "Flood detector", "state", 1));
        home.data.add(J.obj("deviceId", 23, "label", "Living room sensor", "modelId", 60, "modelLabel", "Multi sensor",
                "state", 0, "lastTemperature", 21.5, "lastTemperatureAt", State.iso(now - 300_000L), "light", "4"));
        mHomes.put("site-1", home);

        home = new Home();
        home.security = "armed";
        home.add(home.devices, "shutter", device(1, "Terrace shutter", "Roller shutter", "closed"));
        home.add(home.devices, "socket", device(2, "Pool pump", "Smart plug", "off"));
        home.add(home.devices, "heater", heater(3, "Frost guard", "wired", 41, "Pilot wire heater", "frost", null));
        home.add(home.groups, "electric", J.obj("groupId", 1, "label", "Garden lights", "type", "Electric"));
        home.scenarios.add(scenario(1, "Presence", "simulation", true));
        event(home, ZoneId.of("America/New_York"), 0, "09:00", "security", "Total protection on");
        home.data.add(J.obj("deviceId", 10, "label", "Cellar freezer detector", "modelId", 28, "modelLabel", "Freeze detector", "state", 0));
        home.data.add(J.obj("deviceId", 11, "label", "Terrace sensor", "modelId", 60, "modelLabel", "Multi sensor",
                "state", 0, "lastTemperature", 12.0, "lastTemperatureAt", State.iso(now - 300_000L), "light", "5"));
        mHomes.put("site-2", home);
    }

    @Override
    public synchronized MockResponse handle(Call call) {
        String[] s = call.segments;
        if (call.is("GET", "/v2/site/*/security")) {
            return Call.payload(J.obj("statusLabel", home(call).security));
        }
        if (call.is("POST", "/v2/site/*/security/set/*")) {
            Home home = home(call);
            if (!LEVELS.contains(s[5])) {
                return Call.error(400, "error.bad_request");
            }
            home.security = s[5];
            return Call.payload(J.obj("request", "OK", "statusLabel", home.security));
        }
        if (call.is("GET", "/v2/site/*/device/*/items") && DEVICE_LISTS.contains(s[4])
                || call.is("GET", "/v2/site/*/device/heater/items/withthermostat")
                || call.is("GET", "/v2/site/*/group/*/items") && GROUP_LISTS.contains(s[4])) {
            Home home = home(call);
            return Call.items(list(s[3].equals("device") ? home.devices : home.groups, s[4]));
        }
        if (call.method.equals("POST") && s.length > 6 && (s[3].equals("device") || s[3].equals("group"))) {
            Map<String, String> commands = COMMANDS.get(s[5]);
            String command = String.join("/", Arrays.copyOfRange(s, 6, s.length));
            if (commands == null || !commands.containsKey(command)) {
                return null;
            }
            Home home = home(call);
            JSONObject target = find(list(s[3].equals("device") ? home.devices : home.groups, s[5]), s[3] + "Id", s[4]);
            if (target == null) {
                return Call.error(404, "error.not_found");
            }
            J.put(target, "lastCommand", s[s.length - 1], "stateLabel", commands.get(command));
            return done();
        }
        if (call.is("GET", "/v2/site/*/scenario/items")) {
            return Call.items(home(call).scenarios);
        }
        if (call.is("POST", "/v2/site/*/scenario/*/*") && SCENARIO_COMMANDS.contains(s[5])) {
            JSONObject scenario = find(home(call).scenarios, "scenarioId", s[4]);
            if (scenario == null) {
                return Call.error(404, "error.not_found");
            }
            if (s[5].equals("play")) {
                J.put(scenario, "lastPlayedAt", State.iso(System.currentTimeMillis()));
            } else {
                J.put(scenario, "enabled", s[5].equals("enable"));
            }
            return done();
        }
        if (call.is("GET", "/v2/site/*/history")) {
            return history(call, home(call));
        }
        if (call.is("GET", "/v2/site/*/device/data/*/items") && DATA.containsKey(s[5])) {
            return Call.items(data(home(call), s[5]));
        }
        return null;
    }

    /** The home of the call's site; 403 unless the token's user owns that site. */
    private Home home(Call call) {
        State.User user = call.user();
        String siteId = call.segments[2];
        synchronized (mState) {
            if (!user.appSites.containsKey(siteId)) {
                throw new Call.Refused(Call.error(403, "error.forbidden"));
            }
        }
        return mHomes.computeIfAbsent(siteId, id -> new Home());
    }

    private static MockResponse done() {
        return Call.payload(J.obj("request", "OK"));
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> map, String kind) {
        List<JSONObject> list = map.get(kind);
        return list == null ? Collections.<JSONObject>emptyList() : list;
    }

    private static JSONObject find(List<JSONObject> list, String idKey, String id) {
        for (JSONObject item : list) {
            if (String.valueOf(item.optInt(idKey)).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The events from dateFrom (included) to dateTo, newest first unless dateOrder is 1. */
    private static MockResponse history(Call call, Home home) {
        String from = call.query("dateFrom");
        String to = call.query("dateTo");
        if (from == null || to == null) {
            return Call.error(400, "error.bad_request");
        }
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : home.history) {
            // One format, in UTC, throughout: the text order is the time order.
            String at = event.optString("createdAt");
            if (at.compareTo(from) >= 0 && at.compareTo(to) < 0) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparing(event -> event.optString("createdAt")));
        if (!"1".equals(call.query("dateOrder"))) {
            Collections.reverse(events);
        }
        return Call.items(events);
    }

    /** One data list: each device that has its values, with its own keys and those values. */
    private static List<JSONObject> data(Home home, String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject device : home.data) {
            boolean other = true;
            for (List<String> keys : DATA.values()) {
                other &= keys.isEmpty() || !device.has(keys.get(0));
            }
            List<String> keys = DATA.get(kind);
            if (keys.isEmpty() ? other : device.has(keys.get(0))) {
                JSONObject entry = new JSONObject();
                for (String key : BASE) {
                    J.put(entry, key, device.opt(key));
                }
                for (String key : keys) {
                    J.put(entry, key, device.opt(key));
                }
                list.add(entry);
            }
        }
        return list;
    }

    private static Map<String, String> commands(String... commandStates) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < commandStates.length; i += 2) {
            map.put(commandStates[i], commandStates[i + 1]);
        }
        return map;
    }

    private static JSONObject device(int id, String label, String model, String state) {
        return J.obj("deviceId", id, "label", label, "modelLabel", model, "stateLabel", state);
    }

    private static JSONObject heater(int id, String label, String mode, int model, String modelLabel, String state, Double temperature) {
        return J.obj("deviceId", id, "label", label, "modeLabel", mode, "modelId", model,
                "modelLabel", modelLabel, "stateLabel", state, "lastTemperature", temperature);
    }

    private static JSONObject scenario(int id, String label, String type, boolean enabled) {
        return J.obj("scenarioId", id, "label", label, "typeLabel", type, "enabled", enabled);
    }

    /** An event of that many days ago (the days of this machine), at that time of the site's zone. */
    private static void event(Home home, ZoneId zone, int daysAgo, String time, String type, String label) {
        long at = LocalDate.now().minusDays(daysAgo).atTime(LocalTime.parse(time)).atZone(zone).toInstant().toEpochMilli();
        home.history.add(J.obj("createdAt", State.iso(at), "type", type, "label", label));
    }
}
