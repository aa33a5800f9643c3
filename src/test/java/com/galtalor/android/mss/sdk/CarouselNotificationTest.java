package com.galtalor.android.mss.sdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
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

    private String subtitle() {
        View shown = shown();
        return shown == null ? null : ((TextView) shown.findViewById(R.id.subtitle)).getText().toString();
    }

    /** Taps a view of the notification; the system hands its intent to the service. */
    private void tap(int id) {
        assertTrue(shown().findViewById(id).performClick());
        Intent intent = shadowOf(mApp).getNextStartedService();
        mService.withIntent(intent).startCommand(0, ++mStarts);
    }

    @Test
    public void theCarouselShowsEachCamerasSnapshotInTurnAndATapOpensTheCamera() throws Exception {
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
        String snapshots = "https://api.vendor.example/video/site/buzz-site-1/device/%s/snapshot?access_token=" + tokens.get().getString("access_token");
        ArrayList<CameraSnapshot> cameras = new ArrayList<>();
        cameras.add(new CameraSnapshot("cam-1", "Living room", String.format(snapshots, "cam-1"), "event-1"));
        cameras.add(new CameraSnapshot("cam-2", "Hallway", String.format(snapshots, "cam-2"), "event-2"));

        Intent create = CarouselNotificationService.newIntentCreate(mApp, "Motion at Home", "buzz-site-1", cameras, "global-1");
        mService = Robolectric.buildService(CarouselNotificationService.class, create).create().startCommand(0, ++mStarts);
        await(() -> "Living room".equals(subtitle()));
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
}
