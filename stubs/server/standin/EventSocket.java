/*
 * Part of the stand-in server (see StandInServer): the vendor's websocket, wss://websocket.vendor.example/events/websocket.
 * A client connects with ?token=<access token>; each message pushed to it carries message_id, key,
 * site_id, device_id and the key's fields, and must be acked with {"ack": true, "message_id": …}:
 * a message still unacked after ACK_TIMEOUT_MS is sent once more. When a client's token runs out, it
 * is sent the frame "websocket.error.token", once.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

final class EventSocket implements StandInServer.Routes {

    private static final long ACK_TIMEOUT_MS = 5000;
    private static final long TOKEN_CHECK_MS = 200;
    static final String EXPIRED_TOKEN = "websocket.error.token";

    /** One connected client: the user of its token, and its messages not acked yet. */
    private final class Client extends WebSocketListener {
        final State.User user;
        final String token;
        final Map<String, String> unacked = new ConcurrentHashMap<>();
        WebSocket socket;
        boolean toldExpired;

        Client(State.User user, String token) {
            this.user = user;
            this.token = token;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            mClients.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONObject message;
            try {
                message = J.parse(text);
            } catch (IllegalArgumentException e) {
                return;
            }
            if (message.optBoolean("ack")) {
                unacked.remove(message.optString("message_id"));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            mClients.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            mClients.remove(this);
        }

        void send(final String id, final String text, boolean again) {
            unacked.put(id, text);
            socket.send(text);
            if (again) {
                mTimer.schedule(() -> {
                    if (unacked.containsKey(id) && mClients.contains(this)) {
                        send(id, text, false);
                    }
                }, ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private final State mState;
    private final CopyOnWriteArrayList<Client> mClients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "EventSocketTimer");
        thread.setDaemon(true);
        return thread;
    });

    EventSocket(State state) {
        mState = state;
        mTimer.scheduleWithFixedDelay(() -> {
            for (Client client : mClients) {
                if (!client.toldExpired && mState.userForToken(client.token) == null) {
                    client.toldExpired = true;
                    client.socket.send(EXPIRED_TOKEN);
                }
            }
        }, TOKEN_CHECK_MS, TOKEN_CHECK_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public MockResponse handle(Call call) {
        if (!call.is("GET", "/events/websocket")) {
            return null;
        }
        State.User user = mState.userForToken(call.query("token"));
        if (user == null) {
            return Call.error(401, "error.unauthorized");
        }
        return new MockResponse().withWebSocketUpgrade(new Client(user, call.query("token")));
    }

    /** Sends the key's message, with the given field, value pairs, to every client of the site's owner. */
    void push(String siteId, String deviceId, String key, Object... fields) {
        for (Client client : mClients) {
            boolean owner;
            synchronized (mState) {
                owner = client.user.sites.containsKey(siteId);
            }
            if (owner) {
                String id = UUID.randomUUID().toString();
                JSONObject message = J.obj("message_id", id, "key", key, "site_id", siteId, "device_id", deviceId);
                client.send(id, J.put(message, fields).toString(), true);
            }
        }
    }

    /** The tokens of the clients connected now. */
    List<String> tokens() {
        List<String> tokens = new ArrayList<>();
        for (Client client : mClients) {
            tokens.add(client.token);
        }
        return tokens;
    }

    /** How many messages the clients have not acked yet. */
    int unacked() {
        int count = 0;
        for (Client client : mClients) {
            count += client.unacked.size();
        }
        return count;
    }

    /** The clients of the previous test go away with its state. */
    @Override
    public void reset() {
        for (Client client : mClients) {
            client.socket.close(1001, "reset");
        }
        mClients.clear();
    }
}
