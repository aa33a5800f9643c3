/*
 * Robolectric journeys from Home's menu into settings, assistance and help, the lock code and
 * token refresh. openSettings opens the settings screen. enter types on the lock keypad by grid
 * position, and toggleCode flips the code switch. dialed reads the intents that were sent outside
 * the app, in the order they were sent. The lock code is kept in the shared preference
 * "galtalor_code": while it is set, returning from the background opens the lock screen. Three
 * wrong codes end the session.
 */
package com.galtalor.homecontrol;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.galtalor.homecontrol.activities.AssistanceActivity;
import com.galtalor.homecontrol.activities.AxaAssistanceActivity;
import com.galtalor.homecontrol.activities.HelpActivity;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.activities.LockSettingsActivity;
import com.galtalor.homecontrol.activities.LockscreenActivity;
import com.galtalor.homecontrol.activities.LoginActivity;
import com.galtalor.homecontrol.activities.SettingsActivity;
import com.galtalor.homecontrol.activities.SplashActivity;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 settings, J16 lock code, J17 assistance and help, J18 session refresh: from Home's menu, as a
 * user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLockTest extends AppTest {

    private SettingsActivity openSettings(HomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        host.run(0);
        // host.run(0) lets the menu click start the activity before the test waits for it.
        return host.waitFor(SettingsActivity.class);
    }

    /** Types a code on the lock screen's keypad: 1…9 are its first cells, 0 the eleventh. */
    private void enter(String code) {
        GridView grid = (GridView) screen().findViewById(R.id.grid);
        for (char digit : code.toCharArray()) {
            // Keypad map: '1' to '9' become cells 0 to 8, and '0' becomes cell 10; for example,
            // "5690" clicks cells 4, 5, 8 and 10.
            shadowOf(grid).performItemClick(digit == '0' ? 10 : digit - '1');
            host.run(0);
        }
    }

    /** The toggle handles its own click: it has no click listener for click() to see. */
    private void toggleCode() {
        screen().findViewById(R.id.code_toggle_button).performClick();
        host.run(0);
    }

    private Intent dialed(int index) {
        // The recorded intent carries the actual dial or send intent in its EXTRA_INTENT extra,
        // and index is the order in which they were sent.
        return host.external.get(index).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void settingsShowTheLoginAndVersionAndLogoutEndsTheSession() throws Exception {
        SettingsActivity settings = openSettings(startSignedIn());
        assertShows(LOGIN);
        assertShows("2.4.4");

        // The logout clears the account, login included: the login screen comes back empty.
        shadowOf(settings).clickMenuItem(R.id.action_logout);
        host.run(0);
        // Logout goes to the splash screen first, which then opens the login screen.
        assertTrue(screen() instanceof SplashActivity);
        LoginActivity login = host.waitFor(LoginActivity.class);
        assertEquals("", ((EditText) login.findViewById(R.id.edit_login)).getText().toString());
        assertNull(AccountManager.Companion.get().getToken());
    }

    @Test
    public void theAxaRowShowsForTheSiteWithAxaOnlyAndDialsItsNumber() throws Exception {
        HomeActivity home = startSignedIn();
        openSettings(home);
        click(R.id.axa_contact_layout);
        host.waitFor(AxaAssistanceActivity.class);
        // The assistance screen shows the site's contract number.
        assertShows("contract 123456");
        click(R.id.call);
        assertEquals(Intent.ACTION_DIAL, dialed(0).getAction());
        assertEquals("tel:" + home.getString(R.string.axa_phone), dialed(0).getDataString());

        // Two backs leave the assistance screen and then settings, returning to Home.
        host.back();
        host.back();
        ((Spinner) home.findViewById(R.id.site_spinner)).setSelection(1);
        host.run(100);
        // On the second site the same row is hidden.
        assertFalse(openSettings(home).findViewById(R.id.axa_contact_layout).isShown());
    }

    @Test
    public void assistanceDialsAndMailsAndHelpShowsTheVersion() throws Exception {
        SettingsActivity settings = openSettings(startSignedIn());
        click(R.id.contact_layout);
        host.waitFor(AssistanceActivity.class);
        click(R.id.phone_button);
        click(R.id.mail_button);
        // Index 0 is the phone intent and index 1 the mail intent, following the order of the
        // clicks.
        assertEquals(Intent.ACTION_DIAL, dialed(0).getAction());
        assertEquals("tel:" + settings.getString(R.string.galtalor_phone), dialed(0).getDataString());
        assertEquals(Intent.ACTION_SEND, dialed(1).getAction());
        assertArrayEquals(new String[]{settings.getString(R.string.galtalor_mail)}, dialed(1).getStringArrayExtra(Intent.EXTRA_EMAIL));

        host.back();
        click(R.id.help_layout);
        host.waitFor(HelpActivity.class);
        assertShows("2.4.4");
    }

    @Test
    public void aCodeIsAskedOnReturnAndCanBeChangedAndDisabled() throws Exception {
        SettingsActivity settings = openSettings(startSignedIn());
        click(R.id.lock_layout);
        host.waitFor(LockSettingsActivity.class);
        // Turning the code on opens the lock screen to set it; "1234" becomes the code.
        toggleCode();
        host.waitFor(LockscreenActivity.class);
        enter("1234");
        host.waitFor(LockSettingsActivity.class);

        // Going to the background and back brings up the lock screen, since a code is set.
        host.background();
        host.foreground();
        host.waitFor(LockscreenActivity.class);
        enter("1235");
        // A wrong code shows an error and keeps the lock screen.
        assertShows(settings.getString(R.string.lockscreen_error_badcode));
        assertTrue(screen() instanceof LockscreenActivity);
        enter("1234");
        host.waitFor(LockSettingsActivity.class);

        click(R.id.change_lock);
        host.waitFor(LockscreenActivity.class);
        enter("5690");
        host.waitFor(LockSettingsActivity.class);
        // The code is stored as typed in the preference.
        assertEquals("5690", SharedPrefUtils.getSharedPref(settings, "galtalor_code"));
        // A change given up keeps the code.
        click(R.id.change_lock);
        host.waitFor(LockscreenActivity.class);
        host.back();
        host.waitFor(LockSettingsActivity.class);
        assertEquals("5690", SharedPrefUtils.getSharedPref(settings, "galtalor_code"));

        toggleCode();
        // Turning the code off removes the preference, so the next return from the background
        // opens no lock screen.
        assertFalse(SharedPrefUtils.hasSharedPref(settings, "galtalor_code"));
        host.background();
        host.foreground();
        assertTrue(screen() instanceof LockSettingsActivity);
    }

    private void threeWrongCodesLogOut() throws Exception {
        host.waitFor(LockscreenActivity.class);
        // Two wrong codes leave the lock screen up; the third sends the user to login and clears
        // the token.
        enter("1111");
        enter("2222");
        assertTrue(screen() instanceof LockscreenActivity);
        enter("3333");
        host.waitFor(LoginActivity.class);
        assertNull(AccountManager.Companion.get().getToken());
    }

    @Test
    public void threeWrongCodesLogOutInEachSession() throws Exception {
        HomeActivity home = startSignedIn();
        // The code is written straight into preferences, so the background and foreground cycle
        // then locks the app.
        SharedPrefUtils.setSharedPref(home, "galtalor_code", "1234");
        host.background();
        host.foreground();
        threeWrongCodesLogOut();

        // The code outlives the session: the next one opens on the lock screen.
        type(R.id.edit_login, LOGIN);
        type(R.id.edit_password, PASSWORD);
        click(R.id.submit);
        // The session after this login meets the same lock screen and the same three-try limit.
        threeWrongCodesLogOut();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndThePostRetriedAsItWas() throws Exception {
        startSignedIn();
        String expired = AccountManager.Companion.get().getToken();
        // The server now treats the current token as expired, so the first call with it is
        // refused.
        server.state.expire(expired);
        final BaseResponse[] answer = new BaseResponse[1];
        // The call uses the expired token directly, so any failure that reaches the callback means
        // the refresh-and-retry did not happen.
        GaltaLorHomecontrol.get().getApi().setSiteSecurity(expired, "site-1", "armed", new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse response, Response raw) {
                answer[0] = response;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError("failed: " + error);
            }
        });
        host.runUntil(() -> answer[0] != null, 10_000);
        assertEquals("armed", answer[0].getPayload().get("statusLabel").getAsString());
        // Success alone is not enough: the account must now hold a new token.
        assertNotEquals(expired, AccountManager.Companion.get().getToken());
    }
}
