/*
 * Keeps one websocket connection to the environment's websocket URL, authenticated by a token
 * query parameter and pinged with a JSON payload every 30 seconds. Each incoming text frame is
 * logged, then either triggers a token refresh when it equals the expired-token string, or is
 * acknowledged by its message id and passed to handle. handle parses the JSON, updates cached
 * camera models for shutter and setting keys, notifies the events delegate, then forwards every
 * parsed message to the command manager. The constructor registers with EventBus so a
 * WebSocketForceDisconnect event can close an open socket, and destroy unregisters it.
 * isConnectedOrConnecting and disconnect dereference mWebSocket, so connect must have created it
 * first.
 */
package com.galtalor.android.mss.sdk;

import android.text.TextUtils;

import com.neovisionaries.ws.client.PayloadGenerator;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

// Public, as the JVM (unlike Android) lets EventBus call onEvent only in a public class.
public class WebSocketClient {

    /**
     * Group 6 is the quoted value after a message_id key, with spaces or newlines allowed around
     * the colon; DOTALL lets the outer groups span lines. Because the leading group is greedy, the
     * last message_id in the text wins: for {"message_id" : "a7", ...} group 6 is a7.
     */
    private static final String REGEX_MESSAGE_ID = "(.*)message_id\"((\\s|\\n)*):((\\s|\\n)*)\"(.*?)\"(.*)";
    private static final Pattern PATTERN_MESSAGE_ID = Pattern.compile(REGEX_MESSAGE_ID, Pattern.DOTALL);
    private static final int PATTERN_GROUP_MESSAGE_ID = 6;
    /**
     * Milliseconds, as the websocket factory expects, so connecting gives up after 10 seconds.
     */
    private static final int TIMEOUT = 10000;
    private static final String WS_CLIENT = "Android";
    /**
     * Milliseconds between pings, which carry the JSON body built below instead of an empty
     * payload.
     */
    private static final int PING_DELAY = 30000;
    private static final String EXPIRED_TOKEN_MESSAGE = "websocket.error.token";
    private WebSocket mWebSocket;

    /**
     * Empty marker type; posting an instance on the default EventBus reaches onEvent.
     */
    static class WebSocketForceDisconnect {
    }

    WebSocketClient() {
        EventBus.getDefault().register(this);
    }

    void connect() {
        try {
            // createSocket can throw IOException before anything is assigned;
            // connectAsynchronously returns at once, so success or failure of the handshake is not
            // known when this method returns.
            mWebSocket = new WebSocketFactory()
                    .setConnectionTimeout(TIMEOUT)
                    .createSocket(Galtalor.getEnv().getWebsocketUrl() + "?token=" + Galtalor.getTokenStore().getToken(Galtalor.getAppContext()))
                    .setPingInterval(PING_DELAY)
                    .setPingPayloadGenerator(new PayloadGenerator() {
                        @Override
                        public byte[] generate() {
                            return "{\"ping\":true}".getBytes();
                        }
                    })
                    .addListener(new WebSocketAdapter() {
                        @Override
                        public void onTextMessage(WebSocket websocket, String message) {
                            onMessage(message);
                        }

                        @Override
                        public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                            super.onSendingFrame(websocket, frame);
                            // Logs every outgoing frame, including pings and acknowledgements.
                            GaltalorLog.d("Galtalor", "Websocket send " + frame.getPayloadText());
                        }
                    }).connectAsynchronously();
            GaltalorLog.d("Galtalor", "websocket connect");
        } catch (IOException e) {
            GaltalorLog.e("Galtalor", "Websocket connect exception", e);
        }
    }

    void destroy() {
        EventBus.getDefault().unregister(this);
    }

    boolean isConnectedOrConnecting() {
        // CREATED counts as connecting, so a socket whose asynchronous connect has not started yet
        // is not replaced by the keep-alive loop.
        return mWebSocket.getState() == WebSocketState.OPEN
                || mWebSocket.getState() == WebSocketState.CONNECTING
                || mWebSocket.getState() == WebSocketState.CREATED;
    }

    void disconnect() {
        GaltalorLog.d("Galtalor", "websocket disconnect");
        mWebSocket.disconnect();
    }

    private void onMessage(String message) {
        GaltalorLog.d("Galtalor", "Websocket message " + message);

        // Whole-message comparison; the expired-token notice is neither acknowledged nor handled,
        // only followed by a synchronous refresh.
        if (EXPIRED_TOKEN_MESSAGE.equals(message)) {
            Api.refreshTokenSync(new ApiCallback<JSONObject>() {
            });
        } else {
            acknowledge(message);
            handle(message);
        }
    }

    /**
     * A top-level message_id is sent back as its toString text, so a numeric 42 is acknowledged as
     * "42"; text that is not JSON, or lacks that top-level key, falls back to the regex, which can
     * still find a nested or quoted id.
     */
    private void acknowledge(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("message_id")) {
                send_ack(json.get("message_id").toString());
            } else {
                acknowledge_malformed(message);
            }
        } catch (JSONException e) {
            acknowledge_malformed(message);
        }
    }

    private void acknowledge_malformed(String message) {
        Matcher m = PATTERN_MESSAGE_ID.matcher(message);
        // matches() must cover the whole message; with no message_id in it, no acknowledgement is
        // sent.
        if (m.matches()) {
            send_ack(m.group(PATTERN_GROUP_MESSAGE_ID));
        }
    }

    /**
     * Sends {"ack":true,"message_id":id,"client":"Android"}, with the id always as a string.
     */
    private void send_ack(String message_id) {
        try {
            JSONObject ack = new JSONObject();
            ack.put("ack", true);
            ack.put("message_id", message_id);
            ack.put("client", WS_CLIENT);
            mWebSocket.sendText(ack.toString());
        } catch (JSONException e) {
            GaltalorLog.e("Galtalor", "Error when sending ack " + message_id, e);
        }
    }

    /**
     * Static, so it needs no connected client; missing key, site_id or device_id become empty
     * strings, and unknown keys skip the switch.
     */
    static void handle(String message) {
        GaltalorLog.d("Galtalor", "process websocket " + message);
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            GaltalorLog.e("Galtalor", "websocket handle message JSON malformed.", e);
            return;
        }

        String key = json.optString("key", "");
        String site_id = json.optString("site_id", "");
        String device_id = json.optString("device_id", "");
        GaltalorVideoDevice camera;
        switch (key) {
            case "camerastatus.shutter.close":
                // Both ids are required; the delegate is told about the privacy change even when
                // the camera is not in the cache.
                if (!site_id.isEmpty() && !device_id.isEmpty()) {
                    camera = Api.getCameraCache(site_id, device_id);
                    if (camera != null) {
                        camera.updateModelShutter(false);
                    }
                    Galtalor.getWebSocketEventsDelegate().privacyHasChanged(site_id);
                }
                break;
            case "camerastatus.shutter.open":
                if (!site_id.isEmpty() && !device_id.isEmpty()) {
                    camera = Api.getCameraCache(site_id, device_id);
                    if (camera != null) {
                        camera.updateModelShutter(true);
                    }
                    Galtalor.getWebSocketEventsDelegate().privacyHasChanged(site_id);
                }
                break;
            case "device.setting.change":
                if (!site_id.isEmpty() && !device_id.isEmpty()) {
                    camera = Api.getCameraCache(site_id, device_id);
                    // Only one setting is read per message, checked in the order sound, HD, video
                    // mode.
                    if (json.has("sound_recording_enabled")) {
                        Boolean soundRecordingEnabled = null;
                        // Only 0 and 1 are accepted; any other value, or one optInt cannot read,
                        // yields -1 and leaves the flag null, so neither the model nor the
                        // delegate is updated.
                        int soundStatus = json.optInt("sound_recording_enabled", -1);
                        switch (soundStatus) {
                            case 0:
                                soundRecordingEnabled = false;
                                break;
                            case 1:
                                soundRecordingEnabled = true;
                                break;
                        }
                        if (camera != null && soundRecordingEnabled != null) {
                            camera.updateModelSoundRecording(soundRecordingEnabled);
                            Galtalor.getWebSocketEventsDelegate().deviceSettingChange(site_id, device_id, 900, soundRecordingEnabled);
                        }
                    } else if (json.has("hd_video_enabled")) {
                        // A value that is not a boolean counts as enabled; the delegate is
                        // notified even without a cached camera.
                        boolean hdEnabled = json.optBoolean("hd_video_enabled", true);
                        if (camera != null) {
                            camera.updateModelVideoHd(hdEnabled);
                        }
                        Galtalor.getWebSocketEventsDelegate().deviceSettingChange(site_id, device_id, 901, hdEnabled);
                    } else if (json.has("video_mode")) {
                        String mode = json.optString("video_mode", "");
                        if (camera != null) {
                            if (!TextUtils.isEmpty(mode)) {
                                camera.updateModelVideoMode(mode);
                            }
                        }
                        // The mode is reported even when empty, though the cached model is only
                        // changed for a non-empty mode.
                        Galtalor.getWebSocketEventsDelegate().deviceSettingChange(site_id, device_id, 902, mode);
                    }
                }
                break;
        }

        // Every message that parsed as JSON reaches the command manager, whatever its key.
        Galtalor.getCommandManager().onWebSocket(json, site_id, device_id, key);
    }

    @Subscribe
    public void onEvent(WebSocketForceDisconnect e) {
        // Only an open socket is closed; one still connecting is left alone.
        if (mWebSocket != null && mWebSocket.getState() == WebSocketState.OPEN) {
            mWebSocket.disconnect();
        }
    }
}
