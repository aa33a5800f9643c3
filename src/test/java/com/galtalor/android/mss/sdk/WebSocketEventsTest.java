/*
 * Tests the SDK's websocket events. signIn registers the SDK and installs a delegate that records
 * each callback as a string in mEvents. It then logs in through generateToken, getSites and the
 * first site's getDevices, and waits until the device list arrives so the cameras are known. The
 * first test starts an activity and waits for the server to see a socket opened with the current
 * token. It pushes two events and checks the delegate's strings, the acknowledgements and the
 * cached camera, then feeds one message by hand. The second expires the token on the server, waits
 * for a new token and socket, then checks that disconnect empties both tokens.
 */
package com.galtalor.android.mss.sdk;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J28 websocket events: once the account and sites are known, a started activity binds the
 * WebSocketService, whose messages reach the delegate; an app may also feed messages itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketEventsTest extends StandInTest {

    /**
     * Copy-on-write list because delegate callbacks and the test's checks can run on different
     * threads; the order of calls is kept.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws Exception {
        Galtalor.register(RuntimeEnvironment.getApplication(), "client-id", "client-secret", new EnvironmentProd());
        Galtalor.setDelegate(new GaltalorEventsDelegate() {
            @Override
            public void privacyHasChanged(String siteId) {
                mEvents.add("privacy " + siteId);
            }

            @Override
            public void deviceSettingChange(String siteId, String deviceId, int settingName, Object value) {
                mEvents.add("setting " + deviceId + " " + settingName + "=" + value);
            }

            @Override
            public void cameraStatusHasChanged(String siteId, String deviceId, GaltalorVideoDevice.GaltalorVideoDeviceState state) {
                mEvents.add("status " + deviceId + " " + state);
            }
        });
        // Holds either the device list or the error, whichever comes first; await stops on any
        // non-null value and the next line requires the list.
        AtomicReference<Object> done = new AtomicReference<>();
        Galtalor.generateToken("demo@galtalor.test", "demo-password", new Galtalor.OnGeneratedToken() {
            @Override
            public void onSuccess(JSONObject json) {
                // Chained so that sites are fetched only with a token, and devices only once sites
                // exist; an error in either callback leaves done null until await times out.
                Galtalor.getSites((sites, error) -> sites.sites.get(0).getDevices((devices, e) -> done.set(devices)));
            }

            @Override
            public void onError(JSONObject json, GaltalorError error) {
                done.set(error);
            }
        });
        await(() -> done.get() != null);
        assertTrue(done.get() instanceof List);
    }

    /**
     * Read anew on each call, because a refresh replaces the stored token and the tests compare
     * old and new.
     */
    private String token() {
        return Galtalor.getTokenStore().getToken(Galtalor.getAppContext());
    }

    @Test
    public void theServiceConnectsWithTheTokenAcksAndHandsTheEventsToTheDelegate() throws Exception {
        // Starting an activity is what binds the service; the server records every token used to
        // open a socket.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        await(() -> server.socketTokens().contains(token()));

        // Pushes a setting change with value 0 for the camera; the delegate gets it as setting
        // code 900 with the value false.
        server.push("buzz-site-1", "cam-1", "device.setting.change", "sound_recording_enabled", 0);
        // A shutter-close event reaches the delegate as privacyHasChanged for the site, not as a
        // camera status change.
        server.push("buzz-site-1", "cam-1", "camerastatus.shutter.close");
        await(() -> mEvents.size() == 2);
        assertEquals("setting cam-1 900=false", mEvents.get(0));
        assertEquals("privacy buzz-site-1", mEvents.get(1));
        // The SDK answers each message with an ack; zero unacked shows both pushed messages were
        // acknowledged.
        await(() -> server.unacked() == 0);
        // The setting was also applied to the cached camera, so its microphone now reads as off.
        assertFalse(((GaltalorCamera) Api.getCameraCache("buzz-site-1", "cam-1")).isCameraMicEnabled());

        // An app that receives the events itself hands them to the SDK the same way.
        Galtalor.passWebsocketMessageToSdk("{\"message_id\":\"m1\",\"key\":\"device.setting.change\","
                + "\"site_id\":\"buzz-site-1\",\"device_id\":\"cam-1\",\"hd_video_enabled\":true}");
        // The hand-fed message takes the same path: hd_video_enabled true arrives as code 901 and
        // the cached camera's mode turns HD.
        await(() -> mEvents.size() == 3);
        assertEquals("setting cam-1 901=true", mEvents.get(2));
        assertEquals("HD", ((GaltalorCamera) Api.getCameraCache("buzz-site-1", "cam-1")).getVideoMode());
        activity.finish();
    }

    @Test
    public void anExpiredTokenFrameRefreshesTheTokenAndReconnectsAndDisconnectClearsIt() throws Exception {
        // Only the started activity matters here, for binding the service; its controller is not
        // kept.
        Robolectric.buildActivity(Activity.class).setup();
        String first = token();
        await(() -> server.socketTokens().contains(first));

        // The server marks the first token expired; the SDK must refresh it and open a new socket
        // with the new token.
        server.state.expire(first);
        await(() -> !token().equals(first) && server.socketTokens().contains(token()));
        assertFalse(Galtalor.isTokenEmpty());

        // No await follows, so disconnect has to clear both tokens before it returns.
        Galtalor.disconnect();
        assertTrue(Galtalor.isTokenEmpty());
        assertTrue(Galtalor.isRefreshTokenEmpty());
    }
}
