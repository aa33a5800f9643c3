/*
 * Tests the SDK's web sign-in with Robolectric, which has no browser engine. register() sets up
 * the SDK and a plain caller activity before each test. signIn drives one authenticate round: it
 * takes the intent started for a result and builds the login activity from it, then fetches the
 * page its WebView loaded and posts the form. It hands the 302 redirect to the WebView's client
 * and waits until the activity finishes. The tests read the result code, the error extra and
 * whether a token is stored; the last one finishes the page while the activity is stopped. open
 * and read are HttpURLConnection helpers.
 */
package com.galtalor.android.mss.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26 web login: an app calls Galtalor.authenticate; WebLoginActivity signs in on the SSO page and
 * exchanges the code for tokens. There is no browser engine here, so the test does the WebView's
 * part: it loads the page, posts the form as the user does and hands the redirect to the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebLoginTest extends StandInTest {

    /**
     * Request code passed to authenticate; it is checked on the recorded intent so that the result
     * belongs to this caller.
     */
    private static final int REQUEST = 7;
    private Activity mCaller;

    @Before
    public void register() {
        // StandInTest's @After clears the SDK's static fields, so every test has to register again
        // before calling Galtalor.
        Galtalor.register(RuntimeEnvironment.getApplication(), "client-id", "client-secret", new EnvironmentProd());
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the login activity once it is finishing, with the outcome in its result code and
     * result intent. It needs an empty token store, because authenticate then returns true and
     * starts the screen.
     */
    private WebLoginActivity signIn(String login, String password) throws Exception {
        assertTrue(Galtalor.authenticate(mCaller, REQUEST));
        // Robolectric does not launch the activity; the shadow only records the intent and request
        // code that authenticate asked for.
        ShadowActivity.IntentForResult started = shadowOf(mCaller).getNextStartedActivityForResult();
        assertEquals(REQUEST, started.requestCode);
        ActivityController<WebLoginActivity> controller = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.webview);

        // The WebView only records the URL, so the page is fetched directly to read the hidden
        // redirect_uri field of its form.
        String page = read(open(shadowOf(webView).getLastLoadedUrl()));
        // Captures the redirect_uri input's value; the pattern needs name before value, both in
        // double quotes, as the page writes them.
        Matcher redirect = Pattern.compile("name=\"redirect_uri\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(redirect.find());
        HttpURLConnection post = open("https://sso.vendor.example/oauth/oauth/v2/auth");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Form body URL-encoded as a browser posts it; encoding keeps the @ of the login and
            // any & in the password from breaking the fields.
            out.write(("redirect_uri=" + URLEncoder.encode(redirect.group(1), "UTF-8") + "&username="
                    + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The sign-in endpoint answers both a good and a refused login with a 302 whose Location
        // goes back to the client.
        assertEquals(302, post.getResponseCode());
        // Plays the WebView's navigation: true means the client takes the redirect itself and does
        // not load it, and it starts the code exchange.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, post.getHeaderField("Location")));
        // The exchange answers on network threads; await runs the main looper until the activity
        // finishes with its result.
        await(() -> controller.get().isFinishing());
        return controller.get();
    }

    @Test
    public void authenticateSignsInThroughTheSsoPageAndGetsTheTokens() throws Exception {
        WebLoginActivity login = signIn("demo@galtalor.test", "demo-password");
        assertEquals(WebLoginActivity.RESULT_LOGIN_OK, shadowOf(login).getResultCode());
        assertFalse(Galtalor.isTokenEmpty());

        // With a token stored, nothing is opened.
        assertFalse(Galtalor.authenticate(mCaller, REQUEST));
        // The recorded-intent queue was emptied by signIn, so null shows that the second call
        // started nothing.
        assertNull(shadowOf(mCaller).getNextStartedActivityForResult());
    }

    @Test
    public void aRefusedSignInEndsWithTheUnauthorizedError() throws Exception {
        WebLoginActivity login = signIn("demo@galtalor.test", "wrong");
        assertEquals(WebLoginActivity.RESULT_LOGIN_ERROR, shadowOf(login).getResultCode());
        // The error is carried as a parcelable extra and must equal the unauthorized constant, not
        // only be present.
        assertEquals(GaltalorError.ERROR_UNAUTHORIZED, shadowOf(login).getResultIntent().getParcelableExtra(WebLoginActivity.EXTRA_ERROR));
        assertTrue(Galtalor.isTokenEmpty());
    }

    @Test
    public void thePageFinishedWhileTheAppIsInTheBackgroundHidesTheLoading() throws Exception {
        assertTrue(Galtalor.authenticate(mCaller, REQUEST));
        ActivityController<WebLoginActivity> controller = Robolectric.buildActivity(WebLoginActivity.class,
                shadowOf(mCaller).getNextStartedActivityForResult().intent).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.webview);
        // Pausing, saving state and stopping puts the activity in the background, where fragment
        // transactions can no longer be committed normally.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The page-finished callback therefore arrives while the loading fragment cannot be
        // removed in the usual way.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        controller.start().resume();
        // After start and resume, the fragment tagged load must be gone: the hiding requested in
        // the background has to take effect.
        await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("load") == null);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Without this, HttpURLConnection would follow the 302 itself and the Location header with
        // the code would be lost.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at the end of the stream; the body is decoded as UTF-8
            // only after all bytes are gathered.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
