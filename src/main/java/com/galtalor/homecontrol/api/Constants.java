/*
 * Holds the constant strings the API layer uses: path templates for site, security, device, group,
 * library and scenario operations, plus the nested Values and Fields groups. Values includes the
 * date pattern and the label and state arrays whose positions the ApiUtils lookups return, so the
 * order of those arrays is part of their meaning. Fields holds key names, apart from Values,
 * because several names such as CLIENT_ID appear in both with different text.
 */
package com.galtalor.homecontrol.api;

/**
 * API base URL and path templates. Each {name} placeholder is replaced with String.replace, and
 * the result is appended to GALTALOR_API_ENDPOINT_URL.
 */
public class Constants {

    /**
     * Base prefix with no trailing slash; each template below starts with a slash, so plain
     * concatenation gives a well-formed URL.
     */
    public static final String GALTALOR_API_ENDPOINT_URL = "https://api.galtalor.me";

    /**
     * OAuth2 grant types for GALTALOR_OAUTH_TOKEN: "password" pairs with Fields.USERNAME and
     * Fields.PASSWORD, and "refresh_token" pairs with Fields.REFRESH_TOKEN.
     */
    public static final String GRANT_TYPE = "password";
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    /**
     * Neither path has a placeholder, so both are appended unchanged.
     */
    public static final String GALTALOR_SITE_LIST = "/v2/client/site/items/";
    public static final String GALTALOR_OAUTH_TOKEN = "/oauth2/token/";

    public static final String GALTALOR_SITE_SECURITY_GET = "/v2/site/{siteId}/security/";
    public static final String GALTALOR_SITE_SECURITY_SET = "/v2/site/{siteId}/security/set/{security}";

    public static final String GALTALOR_CAMERA_SNAPSHOT_TAKE = "/v2/site/{siteId}/device/{cameraId}/camera/snapshot/take";
    public static final String GALTALOR_CAMERA_LIST = "/v2/site/{siteId}/device/camera/items/";
    /**
     * ApiUtils.loadPreviewWithCorrectMethod fills {siteId} and {cameraId} in this template.
     */
    public static final String GALTALOR_CAMERA_PREVIEW = "/v2/site/{siteId}/device/{cameraId}/camera/preview/take";
    public static final String GALTALOR_CAMERA_STREAM_GET = "/v2/site/{siteId}/device/{cameraId}/camera/live/start/{protocol}";
    public static final String GALTALOR_CAMERA_STREAM_EXTEND = "/v2/site/{siteId}/device/{cameraId}/camera/live/extend";
    public static final String GALTALOR_CAMERA_RECORD_START = "/v2/site/{siteId}/device/{cameraId}/camera/recording/start";
    public static final String GALTALOR_CAMERA_RECORD_STOP = "/v2/site/{siteId}/device/{cameraId}/camera/recording/stop";

    public static final String GALTALOR_HISTORY = "/v2/site/{siteId}/history/";

    /**
     * Ends without a slash and with an extra filter segment, unlike the other list paths here,
     * which end in items/.
     */
    public static final String GALTALOR_HEATER_LIST = "/v2/site/{siteId}/device/heater/items/withthermostat";
    public static final String GALTALOR_HEATER_ON = "/v2/site/{siteId}/device/{deviceId}/heater/on";
    public static final String GALTALOR_HEATER_OFF = "/v2/site/{siteId}/device/{deviceId}/heater/off";
    public static final String GALTALOR_HEATER_ECO = "/v2/site/{siteId}/device/{deviceId}/heater/eco";
    public static final String GALTALOR_HEATER_FROST = "/v2/site/{siteId}/device/{deviceId}/heater/frost";
    public static final String GALTALOR_HEATER_BOOST = "/v2/site/{siteId}/device/{deviceId}/heater/boost";
    public static final String GALTALOR_HEATER_AWAY = "/v2/site/{siteId}/device/{deviceId}/heater/away";
    public static final String GALTALOR_HEATER_AUTO = "/v2/site/{siteId}/device/{deviceId}/heater/auto";
    public static final String GALTALOR_HEATER_THERM_OFF = "/v2/site/{siteId}/device/{deviceId}/heater/thermostatoff";

    public static final String GALTALOR_SOCKET_LIST = "/v2/site/{siteId}/device/socket/items/";
    public static final String GALTALOR_SOCKET_ON = "/v2/site/{siteId}/device/{deviceId}/socket/on";
    public static final String GALTALOR_SOCKET_OFF = "/v2/site/{siteId}/device/{deviceId}/socket/off";

    public static final String GALTALOR_SHUTTER_LIST = "/v2/site/{siteId}/device/shutter/items/";
    public static final String GALTALOR_SHUTTER_OPEN = "/v2/site/{siteId}/device/{deviceId}/shutter/open";
    public static final String GALTALOR_SHUTTER_CLOSE = "/v2/site/{siteId}/device/{deviceId}/shutter/close";
    public static final String GALTALOR_SHUTTER_MY = "/v2/site/{siteId}/device/{deviceId}/shutter/my";

    /**
     * Group paths take {groupId} where device paths take {deviceId}, and these group list paths
     * have no trailing slash.
     */
    public static final String GALTALOR_GROUP_SHUTTER_LIST = "/v2/site/{siteId}/group/shutter/items";
    public static final String GALTALOR_GROUP_SHUTTER_OPEN = "/v2/site/{siteId}/group/{groupId}/shutter/open";
    public static final String GALTALOR_GROUP_SHUTTER_CLOSE = "/v2/site/{siteId}/group/{groupId}/shutter/close";

    public static final String GALTALOR_GROUP_ELECTRIC_LIST = "/v2/site/{siteId}/group/electric/items";
    public static final String GALTALOR_GROUP_ELECTRIC_ON = "/v2/site/{siteId}/group/{groupId}/electric/on";
    public static final String GALTALOR_GROUP_ELECTRIC_OFF = "/v2/site/{siteId}/group/{groupId}/electric/off";

    public static final String GALTALOR_DATA_LIGHT_LIST = "/v2/site/{siteId}/device/data/light/items/";

    public static final String GALTALOR_DATA_TEMPERATURE_LIST = "/v2/site/{siteId}/device/data/temperature/items/";
    public static final String GALTALOR_DATA_TEMPERATURE = "/v2/site/{siteId}/device/{deviceId}/data/temperature/";

    public static final String GALTALOR_DATA_OTHER_LIST = "/v2/site/{siteId}/device/data/other/items/";

    public static final String GALTALOR_DATA_STATE_LIST = "/v2/site/{siteId}/device/data/state/items/";

    public static final String GALTALOR_LIBRARY_IMAGES_LIST = "/v2/site/{siteId}/library/image/items/";
    /**
     * Filled by ApiUtils.loadImageFromLibraryWithCorrectMethod, which inserts imageId as its
     * decimal text.
     */
    public static final String GALTALOR_LIBRARY_IMAGE = "/v2/site/{siteId}/library/image/{imageId}";

    public static final String GALTALOR_LIBRARY_VIDEOS_LIST = "/v2/site/{siteId}/library/video/items/";
    /**
     * ApiUtils.loadPreviewFromLibraryWithCorrectMethod fills {siteId} and {videoId} in this
     * template.
     */
    public static final String GALTALOR_LIBRARY_VIDEO_PREVIEW = "/v2/site/{siteId}/library/video/{videoId}/preview";
    public static final String GALTALOR_LIBRARY_VIDEO_PLAY = "/v2/site/{siteId}/library/video/{videoId}/play";

    public static final String GALTALOR_SCENARIO_LIST = "/v2/site/{siteId}/scenario/items/";
    public static final String GALTALOR_SCENARIO_PLAY = "/v2/site/{siteId}/scenario/{scenarioId}/play";
    public static final String GALTALOR_SCENARIO_DISABLE = "/v2/site/{siteId}/scenario/{scenarioId}/disable";
    public static final String GALTALOR_SCENARIO_ENABLE = "/v2/site/{siteId}/scenario/{scenarioId}/enable";

    public static final String GALTALOR_GATE_LIST = "/v2/site/{siteId}/device/gate/items/";
    public static final String GALTALOR_GATE_ONE = "/v2/site/{siteId}/device/{deviceId}/gate/perform/one";
    public static final String GALTALOR_GATE_TWO = "/v2/site/{siteId}/device/{deviceId}/gate/perform/two";

    public static class Values {

        /**
         * Evaluates to 26000.
         */
        public static final int STREAM_EXTEND_DURATION = 1000 * 26;

        public static final String CLIENT_ID = "YOUR_CLIENT_ID";
        public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
        public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
        /**
         * The quoted 'T' and 'Z' are literal characters, so a value like ...T08:30:00Z is parsed
         * field by field. Its zone comes from the formatter, which ApiUtils.getDate sets to UTC in
         * its one-argument form.
         */
        public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

        public static final String RTMP_STREAM = "rtmp";
        public static final String HLS_STREAM = "hls";

        public static final int DESCENDING = -1;
        public static final int ASCENDING = 1;

        /**
         * Positions are what ApiUtils.getScenarioTypeIdxFromValue returns, matched
         * case-sensitively: "simulation" is 3. Inserting or reordering entries shifts every index
         * after the change.
         */
        public static final String[] SCENARIO_LABELS = { "onDemand", "scheduled", "onEvent", "simulation" };
        /**
         * ApiUtils.protectionValueToIdx maps each listed value to its position and any other value
         * to 0. Whatever sits first is therefore the fallback, currently "disarmed".
         */
        public static final String[] API_PROTECTIONS = { "disarmed", "partial", "armed" };

        public static final String BOILER = "boiler";
        public static final String THERMOSTAT = "thermostat";

        public static final String WIRED = "wired";

        /**
         * ApiUtils.isDeviceOpen compares against this value case-sensitively.
         */
        public static final String OPENED = "opened";
        public static final String CLOSED = "closed";

        public static final String UNKNOW = "unknow";

        /**
         * Lower-case state names; ApiUtils compares heater labels with them ignoring case.
         */
        public static final String STATE_ON = "on";
        public static final String STATE_OFF = "off";
        public static final String STATE_ECO = "eco";
        public static final String STATE_FROST = "frost";
        public static final String STATE_BOOST = "boost";
        public static final String STATE_AWAY = "away";
        public static final String STATE_AUTO = "auto";

        /**
         * The order gives the indices of ApiUtils.getWiredStateIdxFromValue: on 0, off 1, eco 2,
         * frost 3.
         */
        public static final String[] HEATER_WIRED_DEVICE_STATES = { STATE_ON, STATE_OFF, STATE_ECO, STATE_FROST };
        /**
         * The order gives the indices of ApiUtils.getThermostatStateIdxFromValue: boost 0, away 1,
         * off 2, auto 3. STATE_OFF therefore sits at a different position than in the wired array.
         */
        public static final String[] HEATER_THERMOSTAT_DEVICE_STATES = { STATE_BOOST, STATE_AWAY, STATE_OFF, STATE_AUTO };

    }

    /**
     * Key names rather than values: Fields.CLIENT_ID is the text "client_id", while
     * Values.CLIENT_ID, with the same name, holds different text.
     */
    public static class Fields {

        public static final String CLIENT_ID = "client_id";
        public static final String CLIENT_SECRET = "client_secret";
        public static final String GRANT_TYPE = "grant_type";
        /**
         * Same text as the top-level GRANT_TYPE_REFRESH_TOKEN, but it serves as a key name, not as
         * the grant type value.
         */
        public static final String REFRESH_TOKEN = "refresh_token";

        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";

    }

}
