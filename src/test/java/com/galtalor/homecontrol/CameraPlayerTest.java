/*
 * Tests the app's camera player. Each test signs in through AppTest and shapes the camera's data
 * on the server, then opens the player with tapCamera. It drives the player with clicks and
 * synthetic touch events, and checks what the player shows, what it drew, and what reached the
 * server or the download manager. Helpers read the player back: shownTime parses the status text
 * as a time, drawn swaps in a recording Canvas, sheet waits for a fragment by tag, and eventOfType
 * searches the library's grids by icon. Expected times are computed from the current clock and
 * compared with a tolerance.
 */
package com.galtalor.homecontrol;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtalor.android.mss.sdk.SingleTapFrameLayout;
import com.galtalor.homecontrol.activities.GaltalorCameraActivity;
import com.galtalor.homecontrol.activities.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * J20–J25, the GaltaLor camera player, opened from the camera's page in the Cameras section, and
 * the error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPlayerTest extends AppTest {

    /**
     * Milliseconds in a day. Zoomed out, the timeline spans one day across its width, so width /
     * DAY_MS converts milliseconds to pixels.
     */
    private static final long DAY_MS = 86_400_000L;

    /**
     * Set by tapCamera; the helpers below read from it, so a test must open the player before
     * using them.
     */
    private GaltalorCameraActivity player;

    /** Taps the GaltaLor camera's page in the Cameras section, opening it first if it is not shown. */
    private void tapCamera(HomeActivity home) throws Exception {
        View pager = home.findViewById(R.id.pager);
        // A second tap in the same test reuses the Cameras pager if it is shown; otherwise the
        // section is opened on the camera's page.
        assertTrue(page(pager != null && pager.isShown() ? (ViewPager) pager : galtaLorPage(home), R.id.camera_button).performClick());
        player = host.waitFor(GaltalorCameraActivity.class);
        // A non-null manager is taken as the player being ready to be driven.
        host.runUntil(() -> player.getManager() != null, 10_000);
    }

    private JSONObject camera() {
        // The server's own JSON for the camera; changing it changes what the server answers from
        // then on.
        return server.state.device("buzz-site-1", "cam-1");
    }

    /** The camera's owner has paid for 7 days of recordings: the cloud says so from now on. */
    private void subscribed() throws Exception {
        // Must run before tapCamera so the player sees the subscription when it loads the camera.
        camera().put("into_subscription", true).put("cvr_span", 7);
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private TextView status() {
        return (TextView) player.findViewById(R.id.text_status);
    }

    private void assertStatus(String text) throws Exception {
        host.runUntil(() -> status().isShown() && status().getText().toString().equals(text), 10_000);
    }

    /** The recorded time that the player shows, 0 when it shows none. */
    private long shownTime() {
        // The pattern follows the 12/24-hour setting the player is asked about, so the parse
        // accepts the same text the player writes.
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.is24HourFormat(player) ? "dd MMM yyyy HH:mm:ss" : "dd MMM yyyy hh:mm:ss a", Locale.getDefault());
        // Parsed in a fixed zone; a mismatch with the zone the player formats in would shift every
        // expected time by the offset.
        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // A hidden status, or a text such as LIVE that is no date, gives 0, which fails any
            // assertPlays near a recorded time.
            return status().isShown() ? format.parse(status().getText().toString()).getTime() : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Waits for the player to show a recorded time less than ms away from the given one. */
    private long assertPlays(long time, long ms) throws Exception {
        // For example, with time = now - 5_400_000 and ms = 1_800_000, any shown time between 60
        // and 120 minutes ago passes.
        host.runUntil(() -> Math.abs(shownTime() - time) < ms, 10_000);
        // Parses again, so the value returned can be a little later than the one that passed.
        return shownTime();
    }

    private static void touch(View view, int action, float x, long time) {
        // Every event has down time 0 and lands at 60% of the view's height, the y used for
        // timeline gestures.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, view.getHeight() * 0.6f, 0));
    }

    /** Zooms the timeline out to a whole day, then drags it that far in time, back when negative. */
    private void dragTimeline(long ms) throws Exception {
        View timeline = player.findViewById(R.id.timeline);
        View over = player.findViewById(R.id.container_over_timeline);
        // The zoom button, then a short vertical gesture on the overlay, zooms the timeline out to
        // one day.
        click(R.id.container_zoom);
        touch(over, MotionEvent.ACTION_DOWN, 0, 0);
        touch(over, MotionEvent.ACTION_MOVE, 0, 100);
        touch(over, MotionEvent.ACTION_UP, 0, 200);
        // Past the touch slop first, then back to the distance wanted.
        float dx = -timeline.getWidth() * ms / (float) DAY_MS;
        touch(timeline, MotionEvent.ACTION_DOWN, 100, 1000);
        // The first move goes 50 px past the start to clear the touch slop; the second brings the
        // net movement back to exactly dx.
        touch(timeline, MotionEvent.ACTION_MOVE, 150 + dx, 2000);
        touch(timeline, MotionEvent.ACTION_MOVE, 100 + dx, 3000);
        touch(timeline, MotionEvent.ACTION_UP, 100 + dx, 4000);
        // Gives 1.5 s of looper time for the timeline to settle and the player to seek to the new
        // time.
        host.run(1500);
    }

    /** Draws the view and gives back what it drew: bands as {left, right}, bitmaps as {width, height}. */
    private static List<float[]> drawn(View view, List<float[]> bitmaps) {
        List<float[]> bands = new ArrayList<>();
        // The bitmap is at least 1 by 1 so a view that is not laid out can still draw; only these
        // two overloads are recorded.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                bands.add(new float[]{rect.left, rect.right});
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                bitmaps.add(new float[]{bitmap.getWidth(), bitmap.getHeight()});
            }
        });
        return bands;
    }

    private static boolean hasBand(List<float[]> bands, float left, float right) {
        for (float[] band : bands) {
            // Both edges must lie within 2 px, to absorb rounding between the test's arithmetic
            // and the view's.
            if (Math.abs(band[0] - left) < 2 && Math.abs(band[1] - right) < 2) {
                return true;
            }
        }
        return false;
    }

    private <T extends Fragment> T sheet(String tag) throws Exception {
        host.runUntil(() -> player.getSupportFragmentManager().findFragmentByTag(tag) != null, 10_000);
        // Lets a further 300 ms of looper time pass, so the sheet's content can appear before it
        // is read.
        host.run(300);
        @SuppressWarnings("unchecked")
        T fragment = (T) player.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    /** The event of the library's day pages that shows the given type icon, or null. */
    private static View eventOfType(Fragment library, int icon) {
        for (Fragment day : library.getChildFragmentManager().getFragments()) {
            // Day pages that are not created, or have no view yet, are skipped; a grid's children
            // are only its rows laid out so far.
            GridView grid = day == null || day.getView() == null ? null : (GridView) day.getView().findViewById(R.id.events_gridview);
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                ImageView type = (ImageView) grid.getChildAt(i).findViewById(R.id.pic_type_event);
                // Compares the resource id the shadow recorded for the drawable, so the icon is
                // matched by resource and not by image.
                if (shadowOf(type.getDrawable()).getCreatedFromResId() == icon) {
                    return grid.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void theLiveStreamPlaysAndStopsWhenThePlayerCloses() throws Exception {
        tapCamera(startSignedIn());
        assertStatus("LIVE");
        // A stream_url in the server's camera status shows that the stream was started there.
        assertTrue(camera().getJSONObject("status").getString("stream_url").startsWith("rtmp://"));
        host.back();
        // Closing the player must stop the stream, which removes stream_url on the server.
        host.runUntil(() -> !camera().getJSONObject("status").has("stream_url"), 10_000);
    }

    @Test
    public void theTimelineDrawsTheRecordingsAndPlaysTheRecordedTimeDraggedToThenLiveAgain() throws Exception {
        subscribed();
        tapCamera(startSignedIn());
        assertStatus("LIVE");
        dragTimeline(-90 * 60_000L);
        long now = System.currentTimeMillis();
        // 5_400_000 ms is 90 minutes back, the drag distance; 30 minutes of tolerance.
        long played = assertPlays(now - 5400_000, 1800_000);

        // A day wide now, the timeline shows the server's sequences and events where they lie.
        View timeline = player.findViewById(R.id.timeline);
        float width = timeline.getWidth();
        // The centre shows the played time, so now lies (now - played) * width / DAY_MS to the
        // right of the centre.
        float center = width / 2 + (now - played) * width / DAY_MS;
        List<float[]> bands = drawn(timeline, new ArrayList<float[]>());
        // Each pair is start and end in seconds before now; on a 1080 px timeline, {7200, 3600}
        // runs from 90 to 45 px left of now.
        for (long[] item : new long[][]{{7200, 3600}, {2700, 300}, {6600, 6590}, {2400, 2390}, {600, 590}}) {
            float left = center - item[0] * 1000 * width / DAY_MS;
            float right = center - item[1] * 1000 * width / DAY_MS;
            // Ten-second items such as {6600, 6590} are under a pixel wide, so a band about 2 px
            // wide centred on them is accepted too.
            assertTrue("no band at " + left, hasBand(bands, left, right) || hasBand(bands, (left + right) / 2 - 1, (left + right) / 2 + 1));
        }

        click(R.id.container_backtolive);
        assertStatus("LIVE");
    }

    @Test
    public void theLibraryListsTheDaysEventsWithTheirSpritesAndAnEventPlaysUntilItsControls() throws Exception {
        tapCamera(startSignedIn());
        click(R.id.toggle_library);
        Fragment library = sheet("lib");
        // The smoke event shows that the day's events are listed; the tag event is taken from the
        // same grids afterwards.
        host.runUntil(() -> eventOfType(library, R.drawable.ic_event_smoke) != null, 10_000);
        View tag = eventOfType(library, R.drawable.ic_event_tag);
        List<float[]> sprites = new ArrayList<>();
        host.runUntil(() -> {
            sprites.clear();
            drawn(tag.findViewById(R.id.event_pic), sprites);
            // Redrawn on each try because the picture loads later; a bitmap taller than wide is
            // taken as the sprite.
            return !sprites.isEmpty() && sprites.get(0)[1] > sprites.get(0)[0];
        }, 10_000);

        // The door event plays, then its end offers the previous, the same or the next one.
        tag.performClick();
        long now = System.currentTimeMillis();
        // 2_400_000 ms is 40 minutes before now, with 2 minutes of tolerance.
        assertPlays(now - 2400_000, 120_000);
        View controls = player.findViewById(R.id.controls);
        host.runUntil(controls::isShown, 10_000);
        // The next event is 10 minutes before now; previous then returns to the one 40 minutes
        // back.
        click(R.id.control_next);
        assertPlays(now - 600_000, 120_000);
        host.runUntil(controls::isShown, 10_000);
        click(R.id.control_prev);
        assertPlays(now - 2400_000, 120_000);
        host.runUntil(controls::isShown, 10_000);
        click(R.id.control_replay);
        // Replay hides the controls and plays the same event again, so a recorded time shows once
        // more.
        host.runUntil(() -> !controls.isShown() && shownTime() != 0, 10_000);
    }

    @Test
    public void anEventsVideoAndARecordedClipAreDownloaded() throws Exception {
        subscribed();
        // Granted before the player opens, because the downloads write to external storage.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapCamera(startSignedIn());
        click(R.id.toggle_library);
        Fragment library = sheet("lib");
        host.runUntil(() -> eventOfType(library, R.drawable.ic_event_motion) != null, 10_000);
        eventOfType(library, R.drawable.ic_event_motion).performClick();
        // The motion event lies 6_600_000 ms, 110 minutes, before now.
        assertPlays(System.currentTimeMillis() - 6600_000, 120_000);
        click(R.id.container_download);
        assertShows(player.getString(R.string.CamDLprogressDL));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        Uri video = shadowOf(downloads.getRequest(0)).getUri();
        // The first request fetches the event's own video, addressed by site, camera and event id.
        assertEquals("/video/site/buzz-site-1/device/cam-1/timeline/events/ev-1/video", video.getPath());
        SimpleDateFormat name = new SimpleDateFormat(DateFormat.is24HourFormat(player) ? "dd-MM-yy HH.mm" : "dd-MM-yy hh.mma", Locale.getDefault());
        name.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        // occurred_at is in seconds, hence the factor 1000; the file name is built from it in the
        // same zone and hour format.
        long occurred = server.state.events.get("cam-1").get(0).getLong("occurred_at") * 1000;
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath()
                .endsWith("/Galtalor Videos/Living room " + name.format(occurred) + ".mp4"));

        // Further on in the recording, a clip of 3 minutes from the time played is exported, then downloaded.
        dragTimeline(20 * 60_000L);
        long now = System.currentTimeMillis();
        assertPlays(now - 5400_000, 600_000);
        click(R.id.container_download);
        Fragment download = sheet("DownloadFragment");
        ((SeekBar) download.getView().findViewById(R.id.duration_bar)).setProgress(2);
        download.getView().findViewById(R.id.btn_download).performClick();
        host.runUntil(() -> downloads.getRequestCount() == 2, 10_000);
        Uri clip = shadowOf(downloads.getRequest(1)).getUri();
        // The last path segment is the start in seconds, a dash and the length; the start must be
        // 90 minutes back, within 10 minutes.
        long start = Long.parseLong(clip.getLastPathSegment().split("-")[0]) * 1000;
        assertEquals(now - 5400_000, start, 600_000);
        assertTrue(clip.getLastPathSegment().endsWith("-180.mp4"));
        assertTrue(shadowOf(downloads.getRequest(1)).getDestination().getPath().endsWith(" 3min.mp4"));

        // The app goes to the background before the next clip's address arrives: it is downloaded all the same.
        click(R.id.container_download);
        sheet("DownloadFragment").getView().findViewById(R.id.btn_download).performClick();
        // The app goes to the background right after the request; a third download request shows
        // it was still made.
        host.background();
        host.runUntil(() -> downloads.getRequestCount() == 3, 10_000);
        host.foreground();
    }

    @Test
    public void holdingTheTalkButtonRecordsAndReleasingItUploads() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        tapCamera(startSignedIn());
        assertStatus("LIVE");
        click(R.id.container_mic);
        Fragment talk = sheet("ptt");
        View button = talk.getView().findViewById(R.id.container_ppt);
        // Frames come with the looper's clock, as on a device, so the animations take their time.
        ShadowChoreographer.setPaused(true);
        // The same down time is used for both events, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The button is held for 1.5 s of looper time before the label is checked.
        host.run(1500);
        assertEquals(player.getString(R.string.BV_002_pushToTalk_speakNow), ((TextView) talk.getView().findViewById(R.id.text)).getText().toString());
        // Nothing is uploaded while the button is still held.
        assertFalse(server.state.talks.containsKey("cam-1"));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        host.runUntil(() -> server.state.talks.containsKey("cam-1"), 10_000);
        byte[] sound = server.state.talks.get("cam-1").get(0);
        // The upload must exceed 100 bytes and begin with twelve set bits.
        assertTrue(sound.length > 100 && (sound[0] & 0xFF) == 0xFF && (sound[1] & 0xF0) == 0xF0);
    }

    @Test
    public void theToolbarChangesTheMicrophoneShutterAndQualityAndSavesASnapshot() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapCamera(startSignedIn());
        assertStatus("LIVE");
        View sound = player.findViewById(R.id.container_sound);
        click(R.id.container_sound);
        // The activated sound button marks the microphone as off, and the server's setting then
        // reads false.
        host.runUntil(sound::isActivated, 10_000);
        assertFalse(camera().getJSONObject("settings").getJSONObject("global").getBoolean("sound_recording_enabled"));

        click(R.id.container_videomode);
        // The quality choice opens as a popup window; its HD bubble is taken from the latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bubble_hd).performClick();
        ImageView quality = (ImageView) player.findViewById(R.id.image_video_mode);
        // The toolbar icon turning HD marks the change as done; only then is the server's setting
        // checked.
        host.runUntil(() -> shadowOf(quality.getDrawable()).getCreatedFromResId() == R.drawable.ic_toolbar_hd, 10_000);
        assertTrue(camera().getJSONObject("settings").getJSONObject("global").getBoolean("hdvideo_enabled"));

        View shutter = player.findViewById(R.id.container_privacy);
        click(R.id.container_privacy);
        assertShows(player.getString(R.string.galtalor_sdk_privacy));
        assertTrue(shutter.isActivated());
        // The first click closes the shutter on the server; the second reopens it and the live
        // stream returns.
        assertEquals("closed", camera().getJSONObject("status").getString("shutter_state"));
        click(R.id.container_privacy);
        assertStatus("LIVE");
        assertFalse(shutter.isActivated());

        click(R.id.container_snapshot);
        assertShows(player.getString(R.string.BV_002_toast_photo_saved));
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Galtalor");
        // The snapshot file bears the camera's name, the same name as in the download file names.
        assertTrue(new File(pictures, "Screenshot Living room.png").length() > 0);
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        host.runUntil(() -> shadowOf(notifications).size() == 1, 10_000);
        assertEquals(player.getString(R.string.BV_002_toast_photo_saved),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void aStreamStartTheOfflineCameraNeverConfirmsTimesOutAsOffline() throws Exception {
        HomeActivity home = startSignedIn();
        tapCamera(home);
        assertStatus("LIVE");
        host.back();
        // The camera drops off after the Cameras section loaded it: the next start waits in vain.
        camera().getJSONObject("status").put("last_offline_at", State.iso(System.currentTimeMillis() + 1000));
        tapCamera(home);
        // One second in, the start is still waiting, so the progress is shown.
        host.run(1000);
        assertTrue(player.findViewById(R.id.progress).isShown());
        // 31 seconds of looper time pass at once with no confirmation, and the player must then
        // report the camera offline.
        shadowMainLooper().idleFor(Duration.ofSeconds(31));
        assertShows(player.getString(R.string.galtalor_sdk_offline));
    }

    @Test
    public void aCameraWithItsShutterClosedAndNoTalkShowsPrivacyAndSaysItCannotTalk() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        camera().put("push_to_talk_available", false);
        // The camera has no push-to-talk and its shutter closed just now, both set before the
        // player opens.
        camera().getJSONObject("status").put("shutter_state", "closed").put("last_shutter_closed_at", State.iso(System.currentTimeMillis()));
        tapCamera(startSignedIn());
        assertShows(player.getString(R.string.galtalor_sdk_privacy));
        assertTrue(player.findViewById(R.id.container_privacy).isActivated());
        // With the shutter closed, no stream is started on the server.
        assertFalse(camera().getJSONObject("status").has("stream_url"));
        click(R.id.container_mic);
        // The microphone button shows the no-two-way-audio error and opens no talk sheet.
        assertShows(player.getString(R.string.player_error_no2wayAudio));
    }

    @Test
    public void aRecordedTimeWithoutSequenceShowsNoVideo() throws Exception {
        subscribed();
        tapCamera(startSignedIn());
        assertStatus("LIVE");
        // 3_150_000 ms is 52.5 minutes back: after the band ending 60 minutes back, before the one
        // starting 45 minutes back.
        dragTimeline(-3150_000L);
        assertShows(player.getString(R.string.galtalor_sdk_no_event));
        // The hidden status means no recorded time is shown.
        assertFalse(status().isShown());

        // A drag that ends where it began leaves the timeline following the player: live again, it shows now.
        dragTimeline(0);
        click(R.id.container_backtolive);
        assertStatus("LIVE");
        host.run(1500);
        View timeline = player.findViewById(R.id.timeline);
        float width = timeline.getWidth();
        // Live again, the centre is now, so the band from 2 hours to 1 hour back sits left of the
        // centre.
        assertTrue(hasBand(drawn(timeline, new ArrayList<float[]>()), width / 2 - 7200_000 * width / DAY_MS, width / 2 - 3600_000 * width / DAY_MS));
    }

    @Test
    public void inLandscapeTheToolbarAndTheTimelineShowOnlyOnATapOnTheVideo() throws Exception {
        // The qualifier is set before the player opens, so it starts in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        tapCamera(startSignedIn());
        assertStatus("LIVE");
        View toolbar = player.findViewById(R.id.container_snapshot);
        assertFalse(toolbar.isShown());
        assertFalse(player.findViewById(R.id.timeline).isShown());
        long down = SystemClock.uptimeMillis();
        View video = player.findViewById(R.id.video_view);
        // Climbs from the video view to the SingleTapFrameLayout, the view that handles the tap.
        while (!(video instanceof SingleTapFrameLayout)) {
            video = (View) video.getParent();
        }
        video.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same point 50 ms apart make a single tap.
        video.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.runUntil(toolbar::isShown, 10_000);
    }
}
