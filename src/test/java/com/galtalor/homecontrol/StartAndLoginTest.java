/*
 * Robolectric tests that start the app as a user would and check which screen each start reaches,
 * depending on the network, the credentials typed, the stored session and the user's sites. Each
 * test launches through host, acts on views by id and then checks the activity or fragment in
 * front, the dialog shown or what the account stores. Several tests build a second Host in the
 * same test and launch again, so that the second start sees what the first run stored. The host,
 * the server and the helpers such as logIn, startSignedIn, click and type are inherited from
 * AppTest.
 */
package com.galtalor.homecontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.activities.LoginActivity;
import com.galtalor.homecontrol.activities.NoInternetActivity;
import com.galtalor.homecontrol.activities.SplashActivity;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.fragments.HistoricFragment;
import com.galtalor.homecontrol.fragments.ProtectionFragment;
import com.galtalor.homecontrol.fragments.TabsFragment;
import com.galtalor.homecontrol.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 start, J2 no connection, J3 log in, J4 Home: from the launcher, as a user starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTest {

    @Test
    public void aFreshStartReachesLoginAndAStoredSessionReachesHome() throws Exception {
        // launch() returns the first activity shown, so a fresh start must show the splash screen
        // before logIn goes on to the login screen.
        assertTrue(host.launch() instanceof SplashActivity);
        logIn(LOGIN, PASSWORD);

        // No credentials are typed on this second start, so reaching HomeActivity shows that the
        // first login stored a session that a later start reuses.
        Host again = new Host();
        again.launch();
        again.waitFor(HomeActivity.class);
    }

    @Test
    public void aFailedConnectionCheckOpensNoInternet() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connection check fails, and the launch is expected to end on
        // NoInternetActivity with its message shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch();
        host.waitFor(NoInternetActivity.class);
        assertShows(screen().getString(R.string.no_internet));
    }

    @Test
    public void emptyFieldsShowTheirErrors() throws Exception {
        host.launch();
        LoginActivity login = host.waitFor(LoginActivity.class);
        // Submitting with both fields empty must set an error on each field, and each error is
        // compared with its own string resource.
        click(R.id.submit);
        assertEquals(login.getString(R.string.wrong_login), ((EditText) login.findViewById(R.id.edit_login)).getError().toString());
        assertEquals(login.getString(R.string.wrong_password), ((EditText) login.findViewById(R.id.edit_password)).getError().toString());
        // The app stays on the login screen because the field errors stop the submit.
        assertTrue(screen() instanceof LoginActivity);
    }

    @Test
    public void aWrongPasswordShowsTheConnectError() throws Exception {
        host.launch();
        host.waitFor(LoginActivity.class);
        type(R.id.edit_login, LOGIN);
        type(R.id.edit_password, "wrong");
        click(R.id.submit);
        assertShows(screen().getString(R.string.login_error_connect));
        assertTrue(screen() instanceof LoginActivity);
        // A refused login must leave the SDK token empty, so no partial session is left behind.
        assertTrue(Galtalor.isTokenEmpty());
    }

    @Test
    public void goodCredentialsGetBothTokensAndTheLoginIsPrefilledWhenTheSessionEnds() throws Exception {
        startSignedIn();
        // After a good login, the SDK token and the account token must both be set, and the
        // account stores the login that was typed.
        assertFalse(Galtalor.isTokenEmpty());
        assertTrue(AccountManager.Companion.get().getToken() != null);
        assertEquals(LOGIN, AccountManager.Companion.get().getLogin());

        // The camera service's session ends: the next start asks to log in again, login prefilled.
        Galtalor.disconnect();
        // The new start has to show the login screen again, with the login field filled from the
        // login the account kept.
        Host again = new Host();
        again.launch();
        LoginActivity login = again.waitFor(LoginActivity.class);
        assertEquals(LOGIN, ((EditText) login.findViewById(R.id.edit_login)).getText().toString());
    }

    @Test
    public void homeListsTheSitesAndRemembersTheChosenOne() throws Exception {
        HomeActivity home = startSignedIn();
        Spinner spinner = (Spinner) home.findViewById(R.id.site_spinner);
        // The signed-in user has two sites, listed in this order, and the first section shown is
        // ProtectionFragment.
        assertEquals(2, spinner.getCount());
        assertEquals("Home", spinner.getItemAtPosition(0));
        assertEquals("Holiday house", spinner.getItemAtPosition(1));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProtectionFragment);

        // The section shown opens again for the chosen site; back still leads to the one before.
        ListView sections = (ListView) home.findViewById(R.id.drawer_list);
        // Drawer item 2 opens TabsFragment, and spinner position 1 selects site-2. run(100) lets
        // the selection handling run before the checks.
        shadowOf(sections).performItemClick(2);
        spinner.setSelection(1);
        host.run(100);
        assertEquals("site-2", home.getCurrentSite().getSiteId());
        // The chosen position is saved under STATE_SITE_POSITION, and the next start below selects
        // site-2 again from it.
        assertEquals(1, SharedPrefUtils.getIntSharedPref(home, HomeActivity.STATE_SITE_POSITION, 0));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabsFragment);
        // A single back returns to ProtectionFragment, with the drawer checked at 0, so changing
        // the site added no back step of its own.
        host.back();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProtectionFragment);
        assertEquals(0, sections.getCheckedItemPosition());

        Host again = new Host();
        again.launch();
        HomeActivity next = again.waitFor(HomeActivity.class);
        // The site list arrives after HomeActivity is shown, so the test waits up to 10,000 ms for
        // it before reading the current site.
        again.runUntil(() -> next.getSitesList() != null, 10_000);
        assertEquals("site-2", next.getCurrentSite().getSiteId());
        assertEquals(1, ((Spinner) next.findViewById(R.id.site_spinner)).getSelectedItemPosition());
    }

    @Test
    public void backWalksTheSections() throws Exception {
        HomeActivity home = startSignedIn();
        ListView sections = (ListView) home.findViewById(R.id.drawer_list);
        // The drawer has 7 entries. Item 2 opens TabsFragment and item 5 opens HistoricFragment,
        // each followed by run(100).
        assertEquals(7, sections.getCount());
        shadowOf(sections).performItemClick(2);
        host.run(100);
        shadowOf(sections).performItemClick(5);
        host.run(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoricFragment);

        // Each back removes one section, newest first, and the drawer's checked item follows it:
        // 5, then 2, then 0.
        host.back();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabsFragment);
        assertEquals(2, sections.getCheckedItemPosition());
        host.back();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProtectionFragment);
        assertEquals(0, sections.getCheckedItemPosition());
        host.back();
        // A back from the first section leaves the activity, and either state is accepted here.
        assertTrue(home.isFinishing() || home.isDestroyed());
    }

    @Test
    public void aSiteListThatFailsTwiceOpensNoInternet() throws Exception {
        startSignedIn();
        // The server forgets its tokens: the site list and the refresh that its 401 starts fail.
        server.state.reset();
        // This start has to end on NoInternetActivity, not on the login screen, even though the
        // server has dropped the tokens.
        Host again = new Host();
        again.launch();
        again.waitFor(NoInternetActivity.class);
    }

    @Test
    public void aUserWithoutSiteGetsTheDialogAndIsLoggedOutToSplash() throws Exception {
        host.launch();
        // This account owns no site, so after the login the no_sites dialog must be showing.
        logIn("nosite@galtalor.test", "nosite-password");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen().getString(R.string.no_sites), shadowOf(dialog).getMessage().toString());

        // Confirming the dialog must end on the login screen with the account's token and login
        // both cleared.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(0);
        assertTrue(host.waitFor(LoginActivity.class) != null);
        assertNull(AccountManager.Companion.get().getToken());
        assertNull(AccountManager.Companion.get().getLogin());
    }
}
