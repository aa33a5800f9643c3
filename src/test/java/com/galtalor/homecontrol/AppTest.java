package com.galtalor.homecontrol;

import android.app.Activity;
import android.widget.EditText;

import com.galtalor.android.mss.sdk.StandInTest;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.activities.LoginActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

import standin.Host;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the app is started as its users start it, from the launcher, with the
 * system stand-in (Host) following the screens it opens.
 */
public abstract class AppTest extends StandInTest {

    protected static final String LOGIN = "demo@galtalor.test";
    protected static final String PASSWORD = "demo-password";

    protected Host host;

    @Before
    public void newHost() {
        host = new Host();
    }

    /** Croutons and snackbars outlive the test's main looper: none is left waiting for the next test. */
    @After
    public void clearCroutons() throws Exception {
        Crouton.cancelAllCroutons();
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    protected Activity screen() {
        return host.current();
    }

    protected void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    protected void click(int id) {
        assertTrue("cannot click " + id + " on " + host.describe(), screen().findViewById(id).performClick());
        host.run(0);
    }

    protected void assertShows(String text) throws Exception {
        host.runUntil(() -> host.describe().contains(text), 10_000);
    }

    /** Logs in from the login screen and waits for Home with its sites. */
    protected HomeActivity logIn(String login, String password) throws Exception {
        host.waitFor(LoginActivity.class);
        type(R.id.edit_login, login);
        type(R.id.edit_password, password);
        click(R.id.submit);
        HomeActivity home = host.waitFor(HomeActivity.class);
        host.runUntil(() -> home.getSitesList() != null, 10_000);
        return home;
    }

    /** From a fresh start to Home, signed in as the demo user. */
    protected HomeActivity startSignedIn() throws Exception {
        host.launch();
        return logIn(LOGIN, PASSWORD);
    }
}
