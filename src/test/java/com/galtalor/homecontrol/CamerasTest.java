/*
 * Robolectric journeys through Home's cameras section, the live video player, the records screen
 * and a camera page backed by the camera SDK. Each test signs in with startSignedIn, reaches the
 * pager through openCameras or galtaLorPage, then acts on views of the current page found with
 * page(). Tests that need a particular camera state edit server.state before signing in, so the
 * first load already sees it. The helpers below read pager titles, find a records tab's list,
 * check row thumbnails and confirm that the player opened its location without a toast.
 */
package com.galtalor.homecontrol;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.homecontrol.activities.ContactSCActivity;
import com.galtalor.homecontrol.activities.GaltalorCameraActivity;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.activities.RecordsActivity;
import com.galtalor.homecontrol.activities.VideoViewActivity;
import com.galtalor.homecontrol.adapters.CameraAdapter;
import com.galtalor.homecontrol.fragments.CurrentRecordsFragment;
import com.galtalor.homecontrol.fragments.DoneRecordsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * J12 cameras, J13 video view, J14 records and J19 the GaltaLor camera's page: from Home's drawer, as a user
 * opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest extends AppTest {

    @Test
    public void thePagerShowsTheCamerasAndThePlainCameraTakesASnapshotAndRecords() throws Exception {
        HomeActivity home = startSignedIn();
        ViewPager pager = openCameras(home, true);
        // The first site has four cameras, and the adapter keeps them in this order, so page 0 is
        // "Garden".
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Garden Garage Kitchen Living room", titles(pager));
        // On the first page the bottom bar shows. The next test shows it hidden on page 1, so its
        // visibility depends on the page's camera.
        assertTrue(home.findViewById(R.id.bottom_bar).isShown());

        click(R.id.camera_picture);
        assertShows(home.getString(R.string.cameras_confirm_previewTaken));

        // The record confirmation names the current page's camera, which is why "Garden" is the
        // format argument here.
        click(R.id.camera_rec);
        assertShows(home.getString(R.string.cameras_confirm_recordStart, "Garden"));
        TextView duration = (TextView) home.findViewById(R.id.duration);
        // The recording timer must become visible and read two digits, a colon and two digits,
        // such as "00:03", within 10 000 ms.
        host.runUntil(() -> duration.isShown() && duration.getText().toString().matches("\\d\\d:\\d\\d"), 10_000);
        // A second click on the same button stops the recording, and the timer hides.
        click(R.id.camera_rec);
        assertShows(home.getString(R.string.cameras_confirm_recordStop, "Garden"));
        assertFalse(duration.isShown());
    }

    @Test
    public void theMscCameraShowsItsPreviewAndTheArcsoftCameraOpensTheContactScreen() throws Exception {
        HomeActivity home = startSignedIn();
        ViewPager pager = openCameras(home, true);
        pager.setCurrentItem(1);
        // Runs pending main-thread work so that the page change takes effect before the bottom bar
        // is checked.
        host.run(0);
        assertFalse(home.findViewById(R.id.bottom_bar).isShown());
        TextView date = (TextView) page(pager, R.id.camera_date);
        // today_at with an empty argument gives the fixed prefix of a dated caption, so startsWith
        // accepts any time after it.
        host.runUntil(() -> ((ImageView) page(pager, R.id.camera_preview)).getDrawable() != null
                && date.getText().toString().startsWith(home.getString(R.string.today_at, "")), 10_000);

        shadowOf(home).clickMenuItem(R.id.action_refresh);
        // Refresh first resets the caption to the plain "today" string synchronously; the dated
        // caption only comes back once the new preview arrives.
        assertEquals(home.getString(R.string.today), date.getText().toString());
        host.runUntil(() -> date.getText().toString().startsWith(home.getString(R.string.today_at, "")), 10_000);

        pager.setCurrentItem(2);
        host.run(0);
        // performClick returns true only when a click listener ran, so this asserts that the third
        // page's button is wired.
        assertTrue(page(pager, R.id.camera_button).performClick());
        host.waitFor(ContactSCActivity.class);
    }

    @Test
    public void aSiteWithMscCamerasOnlyShowsThem() throws Exception {
        HomeActivity home = startSignedIn();
        ((Spinner) home.findViewById(R.id.site_spinner)).setSelection(1);
        host.run(100);
        ViewPager pager = openCameras(home, false);
        // That site lists two cameras, and only those.
        assertEquals("Porch Barn", titles(pager));
        assertFalse(home.findViewById(R.id.progress).isShown());
        host.runUntil(() -> ((ImageView) page(pager, R.id.camera_preview)).getDrawable() != null, 10_000);
    }

    @Test
    public void whenTheCameraServiceCannotListItsCamerasTheLoadErrorShows() throws Exception {
        HomeActivity home = startSignedIn();
        // With the SDK disconnected, loading its camera list fails. The error toast shows, yet the
        // other four cameras still fill the pager.
        Galtalor.disconnect();
        ViewPager pager = openCameras(home, false);
        assertShows(home.getString(R.string.cameras_error_load));
        assertEquals("Garden Garage Kitchen Living room", titles(pager));
    }

    @Test
    public void theBottomBarDoesNothingWhileTheCamerasLoad() throws Exception {
        HomeActivity home = startSignedIn();
        // Opens the cameras section by its drawer index (1) without waiting for the load, so the
        // bar's buttons are pressed while cameras are still loading.
        shadowOf((ListView) home.findViewById(R.id.drawer_list)).performItemClick(1);
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.findViewById(R.id.bottom_bar).isShown());
        assertTrue(home.findViewById(R.id.camera_rec).performClick());
        assertTrue(home.findViewById(R.id.camera_picture).performClick());
        // Both presses return true, so listeners are attached, but the test requires that the list
        // load completes and logs exactly once afterward.
        host.runUntil(() -> logged("CamerasFragment", "did load galtalor camera list") == 1, 10_000);
    }

    @Test
    public void theVideoViewPlaysTheLiveStreamAndExtendsItEvery26Seconds() throws Exception {
        HomeActivity home = startSignedIn();
        ViewPager pager = openCameras(home, true);
        assertTrue(page(pager, R.id.camera_button).performClick());
        VideoViewActivity video = host.waitFor(VideoViewActivity.class);
        // The player receives a live HLS playlist URL for site-1, device 1, with a hexadecimal
        // session id and an access token.
        assertTrue(video.getIntent().getStringExtra("location")
                .matches("https://api\\.galtalor\\.me/v2/site/site-1/device/1/camera/live/[-0-9a-f]+/index\\.m3u8\\?access_token=.+"));
        assertPlays(video);

        // After 25 s of idle time no extension has happened yet.
        shadowMainLooper().idleFor(Duration.ofSeconds(25));
        host.run(200);
        assertEquals(0, logged("VideoViewActivity", "live stream extended: true"));
        // Worked timeline: iteration 1 idles 1 s more, reaching 26 s, and expects 1 logged
        // extension; iteration 2 idles 26 s more, reaching 52 s, and expects 2.
        for (int extensions = 1; extensions <= 2; extensions++) {
            shadowMainLooper().idleFor(Duration.ofSeconds(extensions == 1 ? 1 : 26));
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            int expected = extensions;
            host.runUntil(() -> logged("VideoViewActivity", "live stream extended: true") == expected, 10_000);
        }
    }

    @Test
    public void recordsListTheCurrentRecordingToStopAndTheLibraryToPlay() throws Exception {
        HomeActivity home = startSignedIn();
        openCameras(home, true);
        // A recording is started first, so the current-records tab has one row to show.
        click(R.id.camera_rec);
        assertShows(home.getString(R.string.cameras_confirm_recordStart, "Garden"));
        click(R.id.camera_list);
        RecordsActivity records = host.waitFor(RecordsActivity.class);
        // Recreated by the system, it shows the tabs that it restores, and no second ones.
        records.recreate();
        host.run(0);
        records = (RecordsActivity) screen();
        // Only the tabs host fragment sits at the top level, so a recreate that added its tabs
        // again would fail this count.
        assertEquals(1, records.getSupportFragmentManager().getFragments().size());

        ListView current = (ListView) records(records, CurrentRecordsFragment.class);
        // The tab's list view is fetched after the recreate, from the new activity, because the
        // old instance's views are gone.
        host.runUntil(() -> current.getChildCount() == 1, 10_000);
        assertTrue(((TextView) current.getChildAt(0).findViewById(R.id.row_label)).getText().toString()
                .startsWith(records.getString(R.string.adapter_record_since, "")));
        assertTrue(current.getChildAt(0).findViewById(R.id.record_stop_button).performClick());
        // After Stop, the adapter count is checked rather than the child count, because the
        // adapter holds the data behind the rows.
        host.runUntil(() -> current.getAdapter().getCount() == 0, 10_000);

        ListView done = (ListView) records(records, DoneRecordsFragment.class);
        // The library has two entries, and both thumbnails must load before a row is chosen.
        host.runUntil(() -> done.getChildCount() == 2 && thumbnail(done, 0) && thumbnail(done, 1), 10_000);
        // The row order is not fixed, so the video row is picked by its label, and otherwise the
        // second row is taken.
        View videoRow = ((TextView) done.getChildAt(0).findViewById(R.id.row_label)).getText().toString()
                .equals(records.getString(R.string.adapter_video)) ? done.getChildAt(0) : done.getChildAt(1);
        assertTrue(videoRow.findViewById(R.id.record_play_button).performClick());
        VideoViewActivity video = host.waitFor(VideoViewActivity.class);
        // A library video plays from a site-level playlist URL, not from the camera live path.
        assertTrue(video.getIntent().getStringExtra("location").startsWith("https://api.galtalor.me/v2/site/site-1/library/video/1/index.m3u8?"));
        assertPlays(video);
    }

    @Test
    public void theGaltaLorCameraPageShowsTheSdkSnapshotAndATapOpensTheCameraScreen() throws Exception {
        HomeActivity home = startSignedIn();
        ViewPager pager = galtaLorPage(home);
        ImageView preview = (ImageView) page(pager, R.id.camera_preview);
        // A 64-pixel-wide bitmap marks the preview as the one supplied by the SDK snapshot rather
        // than a placeholder.
        host.runUntil(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 64, 10_000);
        assertFalse(page(pager, R.id.camera_text).isShown());

        assertTrue(page(pager, R.id.camera_button).performClick());
        GaltalorCameraActivity camera = host.waitFor(GaltalorCameraActivity.class);
        // The camera screen receives the SDK's own site and device ids through the companion's
        // extra keys.
        assertEquals("buzz-site-1", camera.getIntent().getStringExtra(GaltalorCameraActivity.Companion.getEXTRA_SITE_ID()));
        assertEquals("cam-1", camera.getIntent().getStringExtra(GaltalorCameraActivity.Companion.getEXTRA_DEVICE_ID()));
    }

    @Test
    public void aGaltaLorCameraWithItsShutterClosedShowsPrivacy() throws Exception {
        // Without last_shutter_opened_at the device reads as shutter closed, so the page opens on
        // the privacy title with no loading spinner.
        server.state.device("buzz-site-1", "cam-1").getJSONObject("status").remove("last_shutter_opened_at");
        HomeActivity home = startSignedIn();
        ViewPager pager = galtaLorPage(home);
        assertEquals(home.getString(R.string.player_error_msc_private_mode_title), ((TextView) page(pager, R.id.camera_text)).getText().toString());
        assertFalse(page(pager, R.id.loading_preview).isShown());

        // A shutter-open push follows. Refresh is clicked on every retry of the condition until
        // the 64-pixel snapshot replaces the privacy state.
        server.push("buzz-site-1", "cam-1", "camerastatus.shutter.open");
        ImageView preview = (ImageView) page(pager, R.id.camera_preview);
        host.runUntil(() -> {
            shadowOf(home).clickMenuItem(R.id.action_refresh);
            return ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 64;
        }, 10_000);
        assertFalse(page(pager, R.id.camera_text).isShown());
    }

    @Test
    public void anOfflineGaltaLorCameraShowsOfflineAndItsPageStillOpensTheCameraScreen() throws Exception {
        // Without last_online_at the device reads as offline, and the camera button is hidden.
        server.state.device("buzz-site-1", "cam-1").getJSONObject("status").remove("last_online_at");
        HomeActivity home = startSignedIn();
        ViewPager pager = galtaLorPage(home);
        assertEquals(home.getString(R.string.player_error_msc_offline_title), ((TextView) page(pager, R.id.camera_text)).getText().toString());
        assertFalse(page(pager, R.id.camera_button).isShown());

        // The whole page layout still takes the tap and opens the camera screen.
        assertTrue(page(pager, R.id.main_layout).performClick());
        host.waitFor(GaltalorCameraActivity.class);
    }

    /**
     * Joins the page titles with single spaces and no leading space; for example, four pages give
     * "Garden Garage Kitchen Living room".
     */
    private static String titles(ViewPager pager) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : " ").append(pager.getAdapter().getPageTitle(i));
        }
        return titles.toString();
    }

    /**
     * Looks inside the fragment in R.id.frame, among its child fragments, for the first fragment
     * of the given class and returns its view. The test fails with the class name when no such tab
     * exists.
     */
    private static View records(RecordsActivity records, Class<?> type) {
        android.support.v4.app.Fragment tabs = records.getSupportFragmentManager().findFragmentById(R.id.frame);
        for (android.support.v4.app.Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean thumbnail(ListView list, int row) {
        // The row is a child index among the list's laid-out children, not an adapter position.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.row_thumbnail)).getDrawable() != null;
    }

    /** The player has opened the location: it is ready, with no error. */
    private void assertPlays(VideoViewActivity video) throws Exception {
        host.runUntil(() -> !video.findViewById(R.id.progress).isShown(), 10_000);
        // Robolectric returns null here when no toast was shown, so any error toast during
        // playback fails the test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

}
