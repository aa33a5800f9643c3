package com.galtalor.android.mss.sdk;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's core against the stand-in cloud: registration, tokens, account, sites and devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GaltalorApiTest extends StandInTest {

    /**
     * Runs before every test; registerKeepsTheFirstClient relies on it having already set
     * client-id.
     */
    @Before
    public void register() {
        Galtalor.register(RuntimeEnvironment.getApplication(), "client-id", "client-secret", new EnvironmentProd());
    }

    /**
     * Blocks until either callback fires; result must start null, since a value already present
     * would end the wait at once.
     */
    private void login(String login, String password, final AtomicReference<Object> result) throws Exception {
        Galtalor.generateToken(login, password, new Galtalor.OnGeneratedToken() {
            @Override
            public void onSuccess(JSONObject json) {
                result.set(json);
            }

            @Override
            public void onError(JSONObject json, GaltalorError error) {
                result.set(error);
            }
        });
        await(() -> result.get() != null);
    }

    /**
     * Signs in the demo user and discards the result, leaving its tokens stored for the calls that
     * follow.
     */
    private void login() throws Exception {
        login("demo@galtalor.test", "demo-password", new AtomicReference<>());
    }

    @Test
    public void registerKeepsTheFirstClient() {
        assertEquals("client-id", Galtalor.getClientId());
        // A second register with other credentials leaves client-id in place.
        Galtalor.register(RuntimeEnvironment.getApplication(), "other", "other", new EnvironmentProd());
        assertEquals("client-id", Galtalor.getClientId());
        assertNotNull(GaltalorError.ERROR_NETWORK);
        // Registering alone stores no token.
        assertTrue(Galtalor.isTokenEmpty());
    }

    @Test
    public void generateTokenStoresTheTokens() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        login("demo@galtalor.test", "demo-password", result);
        assertTrue(result.get() instanceof JSONObject);
        assertFalse(Galtalor.isTokenEmpty());
        assertFalse(Galtalor.isRefreshTokenEmpty());
    }

    @Test
    public void generateTokenWithAWrongPasswordGivesTheServersError() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        login("demo@galtalor.test", "wrong", result);
        GaltalorError error = (GaltalorError) result.get();
        assertEquals("invalid_grant", error.errorType);
        // A refused sign-in stores no token, so the SDK stays signed out.
        assertTrue(Galtalor.isTokenEmpty());
    }

    @Test
    public void getAccountGivesTheSignedInUser() throws Exception {
        login();
        final AtomicReference<GaltalorAccount> account = new AtomicReference<>();
        Galtalor.getAccount((result, error) -> account.set(result));
        await(() -> account.get() != null);
        assertEquals("Dana Demo", account.get().getDisplayName());
        assertTrue(account.get().isOwner());
    }

    @Test
    public void getAccountWithoutTokenIsUnauthorized() throws Exception {
        final AtomicReference<GaltalorError> error = new AtomicReference<>();
        Galtalor.getAccount((result, e) -> error.set(e));
        await(() -> error.get() != null);
        // With no stored token the SDK answers ERROR_UNAUTHORIZED through the callback.
        assertEquals(GaltalorError.ERROR_UNAUTHORIZED, error.get());
        // A token request without a callback is dropped as well.
        ApiCore.Request.get("/v3/user").withToken().call();
    }

    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        final AtomicReference<GaltalorError> error = new AtomicReference<>();
        // The server override sends this single request to port 1 of the host, and the test
        // expects the failed connection to come back as ERROR_NETWORK.
        ApiCore.Request.get("/v3/user").server("https://api.vendor.example:1").callback(new ApiCallback<JSONObject>() {
            @Override
            void onResult(JSONObject response, GaltalorError e) {
                error.set(e);
            }
        }, JSONObject.class).call();
        await(() -> error.get() != null);
        assertEquals(GaltalorError.ERROR_NETWORK, error.get());
    }

    @Test
    public void getSitesAndGetSite() throws Exception {
        login();
        final AtomicReference<GaltalorSites> sites = new AtomicReference<>();
        Galtalor.getSites((result, error) -> sites.set(result));
        await(() -> sites.get() != null);
        assertTrue(sites.get().hasSites());
        assertEquals("buzz-site-1", sites.get().sites.get(0).site_id);

        final List<Object> found = new ArrayList<>();
        Galtalor.getSite("buzz-site-1", (site, error) -> found.add(site));
        // The known and the unknown id both go into one list, and the wait ends once both have
        // answered.
        Galtalor.getSite("unknown", (site, error) -> found.add(error));
        await(() -> found.size() == 2);
        assertEquals("Home", ((GaltalorSite) found.get(0)).label);
        // An unknown site id comes back as an error of type error.business, not as a null site.
        assertEquals("error.business", ((GaltalorError) found.get(1)).errorType);
    }

    @Test
    public void siteDevicesGiveTheCameraAsGaltalorCamera() throws Exception {
        login();
        GaltalorSite site = site("buzz-site-1");
        final AtomicReference<List<GaltalorDevice>> devices = new AtomicReference<>();
        site.getDevices((result, error) -> devices.set(result));
        await(() -> devices.get() != null);
        assertEquals(3, devices.get().size());
        // getDevice is read only after getDevices has called back.
        GaltalorCamera camera = (GaltalorCamera) site.getDevice("cam-1");
        assertEquals("SD", camera.getVideoMode());
        assertTrue(camera.isCameraMicEnabled());
        assertEquals(GaltalorVideoDevice.GaltalorVideoDeviceState.ONLINE, camera.getCameraStatus());
        assertEquals("Europe/Paris", camera.getTimeZone().getID());
        // sensor-1 is not a video device, so the camera cast above is not one every device allows.
        assertFalse(site.getDevice("sensor-1") instanceof GaltalorVideoDevice);
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheRequestReplayed() throws Exception {
        login();
        String expired = Galtalor.getTokenStore().getToken(Galtalor.getAppContext());
        server.state.expire(expired);
        final AtomicReference<GaltalorAccount> account = new AtomicReference<>();
        Galtalor.getAccount((result, error) -> account.set(result));
        await(() -> account.get() != null);
        String refreshed = Galtalor.getTokenStore().getToken(Galtalor.getAppContext());
        // A different stored token shows that the refresh ran and that its new token was kept.
        assertFalse(expired.equals(refreshed));
        assertFalse(Galtalor.isTokenEmpty());
    }

    @Test
    public void aRefusedRefreshClearsTheTokens() throws Exception {
        login();
        Galtalor.getTokenStore().setTokens(Galtalor.getTokenStore().getToken(Galtalor.getAppContext()),
                "unknown-refresh-token", 3600, Galtalor.getAppContext());
        server.state.expire(Galtalor.getTokenStore().getToken(Galtalor.getAppContext()));
        final AtomicReference<GaltalorError> error = new AtomicReference<>();
        Galtalor.getAccount((result, e) -> error.set(e));
        await(() -> error.get() != null);
        // The refresh's invalid_grant reaches the original caller, and the stored token is
        // cleared.
        assertEquals("invalid_grant", error.get().errorType);
        assertTrue(Galtalor.isTokenEmpty());
    }

    /**
     * Fetches a site and waits for it; any error is dropped, so the wait only ends with a site.
     */
    private GaltalorSite site(String siteId) throws Exception {
        final AtomicReference<GaltalorSite> site = new AtomicReference<>();
        Galtalor.getSite(siteId, (result, error) -> site.set(result));
        await(() -> site.get() != null);
        return site.get();
    }
}
