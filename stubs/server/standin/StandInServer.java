/*
 * Stand-in for the vendor's cloud and the app's REST API (PLAN.md §2): one TLS server on
 * 127.0.0.1:443 whose certificate names every host the code calls (stubs/hosts maps them here).
 * It routes by path, answers from the in-memory State, and pushes websocket events.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandInServer {

    /** Handles the requests under one path prefix; null lets the next routes try. */
    public interface Routes {
        MockResponse handle(Call call) throws Exception;

        /** Puts back the seed data that these routes keep, if any. */
        default void reset() {
        }
    }

    private static StandInServer sInstance;
    /** Kept so that its level holds: MockWebServer logs every request at INFO. */
    private static final Logger LOGGER = Logger.getLogger(MockWebServer.class.getName());

    public final State state = new State();
    private final MockWebServer mServer = new MockWebServer();
    /** Path prefixes and their routes, tried in order until one answers. */
    private final List<Map.Entry<String, Routes>> mRoutes = new ArrayList<>();
    private final EventSocket mEvents = new EventSocket(state);

    /** Starts the server once per process; a later call gives it back with its state reset. */
    public static synchronized StandInServer start() throws Exception {
        if (sInstance == null) {
            sInstance = new StandInServer();
            sInstance.listen();
        } else {
            sInstance.reset();
        }
        return sInstance;
    }

    /** Puts back all the seed data. */
    public synchronized void reset() {
        state.reset();
        for (Map.Entry<String, Routes> entry : mRoutes) {
            entry.getValue().reset();
        }
    }

    private StandInServer() {
        route("/oauth/", new SsoRoutes(state));
        VendorApiRoutes vendor = new VendorApiRoutes(state, mEvents);
        route("/v3/", vendor);
        route("/video/", vendor);
        AppApiRoutes app = new AppApiRoutes(state);
        route("/oauth2/", app);
        route("/v2/", app);
        route("/v2/site/", new AppHomeRoutes(state));
        route("/v2/site/", new AppCameraRoutes(state));
        route("/site/", new VideoServerRoutes(state));
        route("/events/websocket", mEvents);
    }

    private void route(String prefix, Routes routes) {
        mRoutes.add(new AbstractMap.SimpleEntry<>(prefix, routes));
    }

    private void listen() throws Exception {
        LOGGER.setLevel(Level.WARNING);
        String keystore = System.getProperty("standin.keystore", "stubs/standin.jks");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, State.STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, State.STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer.useHttps(ssl.getSocketFactory(), false);
        mServer.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return route(request);
            }
        });
        // Another loopback address (and a hosts file naming it) lets two runs share a machine.
        mServer.start(InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), 443);
    }

    private MockResponse route(RecordedRequest request) {
        Call call = new Call(request, state);
        try {
            for (Map.Entry<String, Routes> entry : mRoutes) {
                if (call.path.startsWith(entry.getKey())) {
                    MockResponse response = entry.getValue().handle(call);
                    if (response != null) {
                        return response;
                    }
                }
            }
            return Call.error(404, "error.not_found");
        } catch (Call.Refused refused) {
            return refused.response;
        } catch (Exception e) {
            e.printStackTrace();
            return Call.error(500, "error.technical");
        }
    }

    /** Pushes a websocket message to the clients of the site's owner, as the cloud does on an event. */
    public void push(String siteId, String deviceId, String key, Object... fields) {
        mEvents.push(siteId, deviceId, key, fields);
    }

    /** The access tokens that the websocket's clients connected with. */
    public List<String> socketTokens() {
        return mEvents.tokens();
    }

    /** Websocket messages not acked yet. */
    public int unacked() {
        return mEvents.unacked();
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
        synchronized (StandInServer.class) {
            sInstance = null;
        }
    }
}
