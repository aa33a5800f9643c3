package com.galtalor.android.mss.sdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalor.android.mss.sdk.carouselnotification.CarouselNotificationService;
import com.galtalor.android.mss.sdk.carouselnotification.CarouselNotificationService.CameraSnapshot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27 carousel notification: started with newIntentCreate, the service shows each camera's
 * snapshot in turn; tapping it asks the app to open the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarouselNotificationTest extends StandInTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<CarouselNotificationService> mService;
    private int mStarts;

    /** The notification shown, applied as the system draws it. */
    private View shown() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        if (shadowOf(manager).getAllNotifications().isEmpty()) {
            return null;
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return notification.bigContentView.apply(mApp, new FrameLayout(mApp));
    }

    /** The camera shown, once its snapshot has loaded and the overlay is cleared. */
    private String subtitle() {
        View shown = shown();
        if (shown == null || ((ColorDrawable) shown.findViewById(R.id.overlay).getBackground()).getAlpha() != 0) {
            return null;
        }
        return ((TextView) shown.findViewById(R.id.subtitle)).getText().toString();
    }

    /** Taps a view of the notification; the system hands its intent to the service. */
    private void tap(int id) {
        assertTrue(shown().findViewById(id).performClick());
        Intent intent = shadowOf(mApp).getNextStartedService();
        mService.withIntent(intent).startCommand(0, ++mStarts);
    }

    /** The address of a camera's snapshot on the stand-in (%s: the camera), with the demo user's token. */
    private String snapshots() throws Exception {
        Galtalor.register(mApp, "client-id", "client-secret", new EnvironmentProd());
        AtomicReference<JSONObject> tokens = new AtomicReference<>();
        Galtalor.generateToken("demo@galtalor.test", "demo-password", new Galtalor.OnGeneratedToken() {
            @Override
            public void onSuccess(JSONObject json) {
                tokens.set(json);
            }

            @Override
            public void onError(JSONObject json, GaltalorError error) {
            }
        });
        await(() -> tokens.get() != null);
        return "https://api.vendor.example/video/site/buzz-site-1/device/%s/snapshot?access_token=" + tokens.get().getString("access_token");
    }

    /** Starts the carousel of buzz-site-1 on Living room and the given camera, and waits for Living room shown. */
    private ArrayList<CameraSnapshot> startCarousel(String deviceId, String name, String eventId) throws Exception {
        String snapshots = snapshots();
        ArrayList<CameraSnapshot> cameras = new ArrayList<>();
        cameras.add(new CameraSnapshot("cam-1", "Living room", String.format(snapshots, "cam-1"), "event-1"));
        cameras.add(new CameraSnapshot(deviceId, name, String.format(snapshots, deviceId), eventId));
        Intent create = CarouselNotificationService.newIntentCreate(mApp, "Motion at Home", "buzz-site-1", cameras, "global-1");
        mService = Robolectric.buildService(CarouselNotificationService.class, create).create().startCommand(0, ++mStarts);
        await(() -> "Living room".equals(subtitle()));
        return cameras;
    }

    @Test
    public void theCarouselShowsEachCamerasSnapshotInTurnAndATapOpensTheCamera() throws Exception {
        startCarousel("cam-2", "Hallway", "event-2");
        ImageView snapshot = (ImageView) shown().findViewById(R.id.snapshot);
        assertTrue(snapshot.getDrawable() instanceof BitmapDrawable);
        assertEquals("Motion at Home", ((TextView) shown().findViewById(R.id.title)).getText().toString());

        tap(R.id.next);
        await(() -> "Hallway".equals(subtitle()));
        tap(R.id.back);
        await(() -> "Living room".equals(subtitle()));

        tap(R.id.snapshot);
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CarouselNotificationService.KEY_APP_ACTION, open.getAction());
        assertEquals("buzz-site-1", open.getStringExtra(CarouselNotificationService.KEY_APP_SITEID));
        assertEquals("cam-1", open.getStringExtra(CarouselNotificationService.KEY_APP_DEVICEID));
        assertEquals("event-1", open.getStringExtra(CarouselNotificationService.KEY_APP_EVENT_ID));
        assertEquals("global-1", open.getStringExtra(CarouselNotificationService.KEY_APP_GLOBAL_EVENT_ID));
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aFailedSnapshotIsNotCachedAndASecondSiteAnEmptyCreateOrALostCarouselBreakNothing() throws Exception {
        // The host app opens the cameras.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(CarouselNotificationService.KEY_APP_ACTION), new ResolveInfo());
        ArrayList<CameraSnapshot> cameras = startCarousel("cam-9", "Garden", "event-9");
        // The camera's snapshot is not found: none is kept, so that showing it fetches it again.
        assertFalse(new File(mApp.getCacheDir(), "buzz-site-1cam-9").exists());

        // A second site's carousel leaves the first one's tap on the camera working.
        ShadowNotificationManager manager = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification home = manager.getNotification(142);
        mService.withIntent(CarouselNotificationService.newIntentCreate(mApp, "Motion at Office", "buzz-site-2", cameras, "global-2")).startCommand(0, ++mStarts);
        await(() -> manager.size() == 2);
        assertFalse(shadowOf(home.contentIntent).isCanceled());

        // A create without cameras, then an arrow that reaches a new service (the process died), change nothing.
        assertTrue(shown().findViewById(R.id.next).performClick());
        Intent next = shadowOf(mApp).getNextStartedService();
        mService.withIntent(CarouselNotificationService.newIntentCreate(mApp, "Motion at Home", "buzz-site-1", new ArrayList<CameraSnapshot>(), "global-1")).startCommand(0, ++mStarts);
        Robolectric.buildService(CarouselNotificationService.class, next).create().startCommand(0, 1);
        assertEquals(2, manager.size());
    }
}
