package com.galtalor.homecontrol;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galtalor.android.mss.sdk.StandInTest;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.activities.LoginActivity;
import com.galtalor.homecontrol.adapters.CameraAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import standin.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** Opens the Cameras section from Home's drawer; on the first site, waits for the GaltaLor camera list too. */
    protected ViewPager openCameras(HomeActivity home, boolean withGaltaLor) throws Exception {
        shadowOf((ListView) home.findViewById(R.id.drawer_list)).performItemClick(1);
        host.run(0);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        host.runUntil(() -> pager.getAdapter() != null, 10_000);
        if (withGaltaLor) {
            host.runUntil(() -> logged("CamerasFragment", "did load galtalor camera list") == 1, 10_000);
        }
        return pager;
    }

    protected ViewPager galtaLorPage(HomeActivity home) throws Exception {
        ViewPager pager = openCameras(home, true);
        pager.setCurrentItem(3);
        host.run(0);
        assertFalse(home.findViewById(R.id.bottom_bar).isShown());
        return pager;
    }

    /** A view of the page shown. */
    protected static View page(ViewPager pager, int id) {
        return ((CameraAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView().findViewById(id);
    }

    protected static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }
}
