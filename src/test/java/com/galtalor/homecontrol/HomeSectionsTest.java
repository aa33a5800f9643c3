/*
 * Robolectric journeys through each section of Home's drawer, checked against what the server then
 * holds for site-1. open picks a section by drawer index; the tests use 0 protection, 2 devices, 3
 * heating, 4 scenarios, 5 history and 6 my data. Rows are found by their visible label through row
 * and find, then a control in that row is clicked through tap. Results are checked by reading the
 * API over HTTP with the current token, via server and awaitServer. serverDown stops the server
 * for the failure cases, and the @After hook starts a new one only in those tests.
 */
package com.galtalor.homecontrol;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galtalor.homecontrol.activities.HeatingChangeActivity;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.activities.ThermostatChangeActivity;
import com.galtalor.homecontrol.api.Constants;
import com.galtalor.homecontrol.api.loaders.LoaderDeviceData;
import com.galtalor.homecontrol.authenticator.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5-J11, Home's sections reached from its drawer: protection, devices, groups, heating,
 * scenarios, history and my data, against the stand-in server's first site.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest extends AppTest {

    private boolean mServerDown;

    @Test
    public void protectionShowsTheServersLevelAndSetsTheChosenOne() throws Exception {
        HomeActivity home = open(0);
        TextView current = (TextView) home.findViewById(R.id.curr_prot_button_label);
        host.runUntil(() -> home.getString(R.string.partial_protection).equals(current.getText().toString()), 10_000);
        click(R.id.second_prot_button);
        host.runUntil(() -> home.getString(R.string.totale_protection).equals(current.getText().toString()), 10_000);
        // A null label matches no item, so server returns the security payload itself, whose
        // statusLabel has become "armed".
        assertEquals("armed", server("security/", null).getString("statusLabel"));
    }

    @Test
    public void aProtectionChangeTheServerRejectsLeavesItsLevel() throws Exception {
        HomeActivity home = open(0);
        TextView current = (TextView) home.findViewById(R.id.curr_prot_button_label);
        host.runUntil(() -> home.getString(R.string.partial_protection).equals(current.getText().toString()), 10_000);
        // The server is stopped only after the level has loaded, so the failure hits the change
        // and not the first load.
        serverDown();
        click(R.id.second_prot_button);
        assertShows(home.getString(R.string.protection_error_whileChange));
        // Leaving for section 4 and coming back rebuilds the view. The label is then looked up
        // again, since the old TextView was discarded.
        awayAndBack(home, 4);
        assertEquals(home.getString(R.string.partial_protection), ((TextView) home.findViewById(R.id.curr_prot_button_label)).getText().toString());
    }

    @Test
    public void aFailedProtectionOrHistoryLoadShowsItsError() throws Exception {
        HomeActivity home = startSignedIn();
        serverDown();
        shadowOf((ListView) home.findViewById(R.id.drawer_list)).performItemClick(0);
        assertShows(home.getString(R.string.protection_error_load));
        // Section 5, history, fails its load the same way, and the progress indicator must not
        // stay on.
        shadowOf((ListView) home.findViewById(R.id.drawer_list)).performItemClick(5);
        assertShows(home.getString(R.string.historic_error_load));
        assertFalse(home.findViewById(R.id.progress).isShown());
    }

    @Test
    public void deviceCommandsReachTheServerAndConfirm() throws Exception {
        HomeActivity home = open(2);
        // Each row gives a device label, a button, the device type used in the API path and the
        // lastCommand the server must record, such as {"Lamp", device_button2, "socket", "off"}.
        Object[][] commands = {{"Garden gate", R.id.device_button1, "gate", "one"}, {"Garden gate", R.id.device_button2, "gate", "two"},
                {"Living room shutter", R.id.device_button1, "shutter", "open"}, {"Living room shutter", R.id.device_buttonMiddle, "shutter", "my"},
                {"Living room shutter", R.id.device_button2, "shutter", "close"}, {"Lamp", R.id.device_button1, "socket", "on"},
                {"Lamp", R.id.device_button2, "socket", "off"}};
        for (Object[] command : commands) {
            tap((String) command[0], (Integer) command[1]);
            // For example, the path for the gate rows is "device/gate/items/".
            awaitServer("device/" + command[2] + "/items/", (String) command[0], "lastCommand", command[3]);
        }
        // The confirmation is checked once, after all seven commands.
        assertShows(home.getString(R.string.devices_confirm_action));
        // The Bedroom shutter row exists but has no visible middle button; only the living-room
        // shutter row uses it.
        assertFalse(row("Bedroom shutter", R.id.device_buttonMiddle).isShown());
    }

    @Test
    public void aFailedDeviceCommandShowsTheDevicesError() throws Exception {
        HomeActivity home = open(2);
        // Waiting for the Lamp row first makes sure the list loaded before the server goes down.
        row("Lamp", R.id.device_button1);
        serverDown();
        tap("Lamp", R.id.device_button1);
        assertShows(home.getString(R.string.devices_error_action));
    }

    @Test
    public void groupCommandsReachTheServer() throws Exception {
        HomeActivity home = open(2);
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(1).performClick();
        Object[][] commands = {{"All shutters", R.id.device_button1, "shutter", "open"}, {"All shutters", R.id.device_button2, "shutter", "close"},
                {"Outdoor lights", R.id.device_button1, "electric", "on"}, {"Outdoor lights", R.id.device_button2, "electric", "off"}};
        for (Object[] command : commands) {
            tap((String) command[0], (Integer) command[1]);
            // Group paths have no trailing slash, for example "group/shutter/items".
            awaitServer("group/" + command[2] + "/items", (String) command[0], "lastCommand", command[3]);
        }
        assertShows(home.getString(R.string.group_confirm_action));
    }

    @Test
    public void heatersChangeAndTheListShowsTheirNewState() throws Exception {
        HomeActivity home = open(3);
        String heaters = "device/heater/items/withthermostat";
        tap("Boiler", R.id.boiler_switch);
        awaitServer(heaters, "Boiler", "stateLabel", "on");
        // Besides the server state, the switch itself must show checked once the list refreshes.
        host.runUntil(() -> ((CompoundButton) row("Boiler", R.id.boiler_switch)).isChecked(), 10_000);
        tap("Boiler", R.id.boiler_switch);
        awaitServer(heaters, "Boiler", "stateLabel", "off");

        tap("Bathroom heater", R.id.heater_change_button);
        host.waitFor(HeatingChangeActivity.class);
        click(R.id.heater_frost);
        // Choosing frost closes the change screen and returns to Home, whose row then shows
        // adapter_frost.
        host.waitFor(HomeActivity.class);
        host.runUntil(() -> home.getString(R.string.adapter_frost).equals(((TextView) row("Bathroom heater", R.id.row_state)).getText().toString()), 10_000);
        assertEquals("frost", server(heaters, "Bathroom heater").getString("stateLabel"));

        tap("Living room thermostat", R.id.heater_change_button);
        host.waitFor(ThermostatChangeActivity.class);
        click(R.id.heater_boost);
        host.waitFor(HomeActivity.class);
        host.runUntil(() -> home.getString(R.string.adapter_boost).equals(((TextView) row("Living room thermostat", R.id.row_state)).getText().toString()), 10_000);
        assertEquals("boost", server(heaters, "Living room thermostat").getString("stateLabel"));
    }

    @Test
    public void scenariosPlayAndAreDisabledAndEnabled() throws Exception {
        HomeActivity home = open(4);
        tap("Leaving home", R.id.scenario_play_button);
        // A played scenario gains a lastPlayedAt field on the server.
        host.runUntil(() -> server("scenario/items/", "Leaving home").has("lastPlayedAt"), 10_000);
        assertShows(home.getString(R.string.scenario_confirm_action));

        CompoundButton toggle = (CompoundButton) row("Leaving home", R.id.scenario_toggle_button);
        assertTrue(toggle.isChecked());
        tap("Leaving home", R.id.scenario_toggle_button);
        // The expected values are Booleans, so they match the JSON booleans that opt returns.
        awaitServer("scenario/items/", "Leaving home", "enabled", false);
        assertFalse(toggle.isChecked());
        tap("Leaving home", R.id.scenario_toggle_button);
        awaitServer("scenario/items/", "Leaving home", "enabled", true);
        assertTrue(toggle.isChecked());
    }

    @Test
    public void historyShowsADayInTheSiteTimeZoneFilteredByTabAndSwipe() throws Exception {
        HomeActivity home = open(5);
        // 00:30 in Paris is the day before in UTC: only a day taken in the site's zone holds it.
        assertEquals("00:30", ((TextView) row("Front door opened", R.id.row_time)).getText().toString());
        assertTrue(shown(R.id.list).contains("Intrusion: Living room"));

        // The alerts tab keeps only alert entries, so the door and disarm events drop out.
        click(R.id.alerts_tab);
        assertEquals("08:10", ((TextView) row("Intrusion: Living room", R.id.row_time)).getText().toString());
        assertFalse(shown(R.id.list).contains("Front door opened") || shown(R.id.list).contains("Protection disarmed"));

        View list = home.findViewById(R.id.list);
        long t = SystemClock.uptimeMillis();
        // A 250-pixel right-to-left drag, from x 300 to x 50 within 100 ms, moves to the next tab,
        // which is protection.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        host.run(100);
        assertTrue(home.findViewById(R.id.protection_tab).isSelected());
        assertTrue(shown(R.id.list).contains("Protection disarmed") && shown(R.id.list).contains("Partial protection on"));
        assertFalse(shown(R.id.list).contains("Intrusion: Living room"));

        shadowOf(home).clickMenuItem(R.id.action_pick_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's list holds the 22:15 total-protection event and none of today's entries.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("22:15", ((TextView) row("Total protection on", R.id.row_time)).getText().toString());
        assertFalse(shown(R.id.list).contains("Partial protection on") || shown(R.id.list).contains("Smoke: Kitchen"));
    }

    @Test
    public void myDataShowsEachDeviceOnceWithItsMergedValuesInItsSection() throws Exception {
        HomeActivity home = open(6);
        // This section's first load gets a wider 20-second bound.
        host.runUntil(() -> shown(R.id.sensors_list).contains("Living room sensor"), 20_000);
        // Host.texts writes each visible text after a newline and two spaces, so each device's
        // label and values appear once, in the order of its row.
        assertEquals("\n  Living room sensor\n  " + home.getString(R.string.light_level_4) + "\n  21.5 °C", shown(R.id.sensors_list));
        assertEquals("\n  Front door\n  " + home.getString(R.string.adapter_closed), shown(R.id.tags_list));
        assertEquals("\n  Kitchen smoke detector\n  " + home.getString(R.string.adapter_no_alert)
                + "\n  Cellar flood detector\n  " + home.getString(R.string.adapter_alert), shown(R.id.detectors_list));

        // Loaded again, as on a change of content, the same loader waits for the four lists again.
        Loader<?> loader = home.getSupportFragmentManager().findFragmentById(R.id.container).getLoaderManager().getLoader(5478);
        // A one-element array carries the result out of the worker thread.
        List<?>[] again = new List<?>[1];
        // loadInBackground runs off the main thread while host.runUntil keeps the main looper
        // running, so the loader can finish its four lists.
        new Thread(() -> again[0] = new ArrayList<>(((LoaderDeviceData) loader).loadInBackground())).start();
        host.runUntil(() -> again[0] != null, 10_000);
        assertEquals(4, again[0].size());
    }

    @Test
    public void aSectionShownAgainListsItsItemsOnce() throws Exception {
        HomeActivity home = open(6);
        // The list must first show Front door, so that the count after the return is compared with
        // a loaded list.
        host.runUntil(() -> shown(R.id.tags_list).contains("Front door"), 20_000);
        awayAndBack(home, 4);
        host.run(2000);
        // After going away and back, and a further 2 s, the tags list still holds exactly one
        // Front door row, with no duplicate.
        assertEquals("\n  Front door\n  " + home.getString(R.string.adapter_closed), shown(R.id.tags_list));
    }

    /** Signs in and opens a section from Home's drawer. */
    private HomeActivity open(int section) throws Exception {
        HomeActivity home = startSignedIn();
        shadowOf((ListView) home.findViewById(R.id.drawer_list)).performItemClick(section);
        // 100 ms lets the section's fragment attach before the test acts on it.
        host.run(100);
        return home;
    }

    /** Opens another section, then comes back with back: the section's view is built again. */
    private void awayAndBack(HomeActivity home, int other) throws Exception {
        shadowOf((ListView) home.findViewById(R.id.drawer_list)).performItemClick(other);
        host.run(100);
        host.back();
        host.run(100);
    }

    /** The view with that id in the row that shows the label, once the row shows. */
    private View row(String label, int id) throws Exception {
        host.runUntil(() -> find(screen().getWindow().getDecorView(), label) != null, 10_000);
        View view = find(screen().getWindow().getDecorView(), label);
        // Climbs from the label up through its parents to the first ancestor that holds the id, so
        // the control must share a row ancestor with the label.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private void tap(String label, int id) throws Exception {
        row(label, id).performClick();
        // Runs pending main-thread work so the click's effects start before the test checks them.
        host.run(0);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given string.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible texts of the view with that id. */
    private String shown(int id) {
        StringBuilder out = new StringBuilder();
        Host.texts(screen().findViewById(id), out);
        return out.toString();
    }

    /** What the stand-in server holds for the first site, read through the API: a list's item by label, or the payload. */
    private static JSONObject server(String path, String label) throws Exception {
        // The current account's token is sent, so the calling test must already be signed in.
        URL url = new URL(Constants.GALTALOR_API_ENDPOINT_URL + "/v2/site/site-1/" + path + "?access_token=" + AccountManager.Companion.get().getToken());
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes the Scanner return the whole response at once; only its
            // payload object is kept.
            JSONObject payload = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("payload");
            JSONArray items = payload.optJSONArray("items");
            // When the payload has no items array, or no item has that label, the whole payload is
            // returned.
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.getJSONObject(i).getString("label").equals(label)) {
                    return items.getJSONObject(i);
                }
            }
            return payload;
        }
    }

    private void awaitServer(String path, String label, String key, Object value) throws Exception {
        // value comes first, so a missing key, for which opt returns null, reads as false instead
        // of throwing.
        host.runUntil(() -> value.equals(server(path, label).opt(key)), 10_000);
    }

    private void serverDown() throws Exception {
        server.shutdown();
        mServerDown = true;
    }

    @After
    public void serverUp() throws Exception {
        if (mServerDown) {
            server = StandInServer.start();
        }
    }
}
