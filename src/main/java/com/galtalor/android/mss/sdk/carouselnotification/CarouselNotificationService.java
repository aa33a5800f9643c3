/*
 * Shows one expandable notification that steps through a list of camera snapshots, one at a time,
 * and opens the app's camera screen for the camera on show. A start intent built by
 * newIntentCreate carries the title, site, event and camera list, and onStartCommand builds the
 * notification from it. Later intents sent by the notification's own buttons move the index, log,
 * open a camera or stop the service. Each step redraws through updateNotification, which covers
 * the image with a white overlay, loads the bitmap off the main thread from the cache dir or the
 * URL, then clears the overlay and posts the notification again. Every camera's snapshot is also
 * fetched into the cache dir in the background on create.
 */
package com.galtalor.android.mss.sdk.carouselnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galtalor.android.mss.sdk.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CarouselNotificationService extends Service
{
    /**
     * Camera list for the current carousel; replaced by each create intent and read by index from
     * both the UI code and the background tasks.
     */
    private List<CameraSnapshot> mCameras = new ArrayList<>();

    /**
     * Fetched lazily on the first start command, then used to post and cancel by the id from
     * getNotifId.
     */
    private NotificationManager mManager;
    /**
     * Extra keys and action of the intent that createIntentGoCamera sends to the app's activity.
     */
    public static final String KEY_APP_SITEID = "com.galtalor.android.mss.extra.SITEID";
    public static final String KEY_APP_DEVICEID = "com.galtalor.android.mss.extra.DEVICEID";
    public static final String KEY_APP_EVENT_ID = "com.galtalor.android.mss.extra.EVENTID";
    public static final String KEY_APP_GLOBAL_EVENT_ID = "com.galtalor.android.mss.extra.GLOBALEVENTID";
    public static final String KEY_APP_ACTION = "com.galtalor.android.mss.action.OPEN_CAMERA";
    /**
     * The notification built on create and posted again after every redraw; null until a create
     * intent with at least one camera arrives.
     */
    private Notification mNotification;

    /**
     * Appended to the site id before its non-digits are stripped, to form the notification id.
     */
    private static final String NOTIF_ID_SUFFIX = "42";

    /**
     * Each constant pairs the action string that onStartCommand switches on with a digit that
     * leads every request code built by getRequestCode, so pending intents of different types get
     * different codes.
     */
    private enum IntentType
    {
        ACTION_LOG("log", 4),
        ACTION_OPEN_CAMERA("open_camera_from_service", 1),
        ACTION_STOP_SERVICE("stop_service", 5),
        ACTION_UPDATE_NEXT("next", 2),
        ACTION_UPDATE_PREV("prev", 3);

        public final int requestCode;
        public final String action;

        IntentType(String action, int requestCode)
        {
            this.requestCode = requestCode;
            this.action = action;
        }
    }

    /**
     * Keys of extras on intents sent to this service; the ACTION_* strings match the action
     * strings of IntentType.
     */
    private static final String KEY_ACTION = "action";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CAMERAS = "cameras";
    private static final String KEY_SITEID = "siteid";
    private static final String KEY_GLOBAL_EVENT_ID = "globalEventId";
    private static final String KEY_CAMERA = "camera";
    private static final String KEY_LOG = "logText";
    private static final String ACTION_UPDATE_NEXT = "next";
    private static final String ACTION_CREATE = "create";
    private static final String ACTION_LOG = "log";
    private static final String ACTION_OPEN_CAMERA = "open_camera_from_service";
    private static final String ACTION_STOP_SERVICE = "stop_service";
    private static final String ACTION_UPDATE_PREV = "prev";
    /**
     * Minimum time in milliseconds that the white overlay stays up while a snapshot loads.
     */
    private static final int OVERLAY_FADE_DURATION = 400;

    /**
     * Position in mCameras of the camera on show; reset to 0 on create and wrapped around by prev
     * and next.
     */
    private int mIndex = 0;

    private String mSiteId;
    private String mGlobalEventId;

    private RemoteViews mRemoteViews;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // not interested
        return null;
    }

    /**
     * Color resource for the small icon background, chosen once when the class loads: orange on
     * Android N and later, the notification icon background color before that.
     */
    @ColorRes
    private static final int notifColor =
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? R.color.orange : R.color.notification_icon_background;

    /**
     * Builds the start intent that makes the service create the carousel; the list travels as
     * parcelables, so each CameraSnapshot goes through its writeToParcel and Parcel constructor.
     */
    public static Intent newIntentCreate(@NonNull Context context, @NonNull String title, @NonNull String siteIdArg,
                                         @NonNull ArrayList<CameraSnapshot> cameras, @NonNull String globalEventId)
    {
        Intent serviceLaunchIntent = new Intent(context, CarouselNotificationService.class);
        serviceLaunchIntent.putExtra(KEY_TITLE, title);
        serviceLaunchIntent.putExtra(KEY_SITEID, siteIdArg);
        serviceLaunchIntent.putExtra(KEY_GLOBAL_EVENT_ID, globalEventId);
        serviceLaunchIntent.putParcelableArrayListExtra(KEY_CAMERAS, cameras);
        serviceLaunchIntent.putExtra(KEY_ACTION, ACTION_CREATE);
        return serviceLaunchIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Redelivery is the default, so a killed service gets its last intent again; opening a
        // camera and stopping switch to not sticky because the service stops itself.
        int returnCode = START_REDELIVER_INTENT;
        if (intent != null)
        {
            String action = intent.getStringExtra(KEY_ACTION);
            // Also needed for intents that arrive after the service has been recreated.
            if (mManager == null)
            {
                mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            switch (action)
            {
                case ACTION_LOG:
                    Log.e(getClass().getSimpleName(), "From notif : " + intent.getStringExtra(KEY_LOG));
                    break;

                case ACTION_CREATE:
                    // null when the extras carry no cameras, in which case nothing is shown and
                    // the old state stays.
                    Notification notification = createNotification(this, intent.getExtras());
                    if (notification != null)
                    {
                        mNotification = notification;
                        updateNotification();
                    }
                    break;

                case ACTION_UPDATE_PREV:
                    if (!mCameras.isEmpty())
                    {
                        // Wraps to the last camera: with 3 cameras, index 0 becomes 2.
                        mIndex = (mIndex == 0) ? (mCameras.size() - 1) : (mIndex - 1);
                        updateNotification();
                    }
                    break;

                case ACTION_UPDATE_NEXT:
                    if (!mCameras.isEmpty())
                    {
                        // Wraps to the first camera: with 3 cameras, index 2 becomes 0.
                        mIndex = (mIndex == (mCameras.size() - 1)) ? 0 : (mIndex + 1);
                        updateNotification();
                    }
                    break;

                case ACTION_OPEN_CAMERA:
                    // These extras were put on the snapshot click intent by getPendingIntent.
                    CameraSnapshot camera = intent.getParcelableExtra(KEY_CAMERA);
                    String siteIdFromIntent = intent.getStringExtra(KEY_SITEID);
                    String globalEventId = intent.getStringExtra(KEY_GLOBAL_EVENT_ID);
                    startActivity(createIntentGoCamera(siteIdFromIntent, camera.deviceId, camera.eventId, globalEventId));

                    Log.w(getClass().getSimpleName(), "From notif : cancelling " + getNotifId(siteIdFromIntent) + ", manager " +
                        mManager);
                    // Cancelled by the same site-derived id that invalidateNotificationView posts
                    // with.
                    mManager.cancel(getNotifId(siteIdFromIntent));

                    // stopSelf(startId) stops the service only if no newer start command has come
                    // in since.
                    stopSelf(startId);
                    returnCode = START_NOT_STICKY;
                    break;

                case ACTION_STOP_SERVICE:
                    stopSelf(startId);
                    returnCode = START_NOT_STICKY;
                    break;
            }
        }
        return returnCode;
    }

    /**
     * Precondition: createNotification has succeeded, since this reads mNotification, mRemoteViews
     * and mCameras. Sets the tap and dismiss intents for the current camera, points the snapshot
     * click at it, then hands drawing to FillNotificationUiTask; the notification is posted only
     * when that task ends.
     */
    private void updateNotification()
    {
        // A white overlay at full opacity hides the old image until the new one is set.
        setOverlayAlpha(1.0f);
        mNotification.contentIntent = newIntentGoCamera(mSiteId, mCameras.get(mIndex).deviceId, mCameras.get(mIndex).eventId, mGlobalEventId);
        // Dismissing the notification sends stop_service, which ends the service.
        mNotification.deleteIntent = getPendingIntent(this, IntentType.ACTION_STOP_SERVICE, null);
        updateSnapshotIntent(getApplicationContext(), mCameras.get(mIndex));
        new FillNotificationUiTask().execute();
    }

    /**
     * Stores the title, site, event and cameras in fields for later redraws, builds the layout
     * with the title, the prev/next buttons and the snapshot click handler, and starts caching all
     * snapshots. Returns null, changing no state, if the bundle has no cameras.
     */
    @Nullable
    private Notification createNotification(Context context, Bundle data)
    {
        Notification notif = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        ArrayList<CameraSnapshot> cameras = data.getParcelableArrayList(KEY_CAMERAS);
        if (cameras != null && cameras.size() > 0)
        {
            mCameras = cameras;
            mIndex = 0;
            String title = data.getString(KEY_TITLE, "");
            mSiteId = data.getString(KEY_SITEID, "");
            mGlobalEventId = data.getString(KEY_GLOBAL_EVENT_ID, "");

            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.galtalor_carousel_notification);
            mRemoteViews.setTextViewText(R.id.title, title);

            //Navigation

            mRemoteViews.setOnClickPendingIntent(R.id.next, getPendingIntent(context, IntentType.ACTION_UPDATE_NEXT, null));
            // The snapshot click is tied to the first camera here; updateNotification retargets it
            // on each move.
            updateSnapshotIntent(context, cameras.get(mIndex));
            mRemoteViews.setOnClickPendingIntent(R.id.back, getPendingIntent(context, IntentType.ACTION_UPDATE_PREV, null));

            // With one camera, prev and next would land on the same index, so both buttons are
            // hidden.
            if (mCameras.size() < 2)
            {
                mRemoteViews.setViewVisibility(R.id.back, View.GONE);
                mRemoteViews.setViewVisibility(R.id.next, View.GONE);
            }

            // Fills the cache that FillNotificationUiTask reads before it falls back to the URL.
            new DownloadSnapshots().execute();

            // Auto cancel removes the notification on tap; the custom big view holds the carousel,
            // while the content text keeps the first camera's name.
            builder
                .setOngoing(false)
                .setContentTitle(title)
                .setContentText(mCameras.get(0)
                                        .name)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, notifColor))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setCustomBigContentView(mRemoteViews);

            notif = builder.build();
        }
        return notif;
    }

    /**
     * Each camera's click intent gets its own request code, because getRequestCode adds the device
     * id digits, so retargeting does not overwrite another camera's intent.
     */
    private void updateSnapshotIntent(Context context, CameraSnapshot camera)
    {
        mRemoteViews.setOnClickPendingIntent(R.id.snapshot, getPendingIntent(context, IntentType.ACTION_OPEN_CAMERA, camera, mSiteId, mGlobalEventId));
    }

    /**
     * Returns null when no installed activity answers KEY_APP_ACTION, which leaves the
     * notification without a tap action. The request code leaves out the camera, so one code
     * serves the whole site and FLAG_CANCEL_CURRENT replaces the previous camera's intent.
     */
    @Nullable
    private PendingIntent newIntentGoCamera(String siteId, String deviceId, String eventId, String globalEventId)
    {
        PendingIntent pendingIntent = null;
        Intent i = createIntentGoCamera(siteId, deviceId, eventId, globalEventId);
        if (canBeHandled(i))
        {
            pendingIntent = PendingIntent.getActivity(this, getRequestCode(IntentType.ACTION_OPEN_CAMERA, siteId, null), i, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    private Intent createIntentGoCamera(String siteId, String deviceId, String eventId, String globalEventId)
    {
        Intent i = new Intent();
        i.setAction(KEY_APP_ACTION);
        Log.e(getClass().getSimpleName(), "From notif : site: " + siteId + ", dev: " + deviceId + ", event: " + eventId + ", globalEventId: " + globalEventId);
        i.putExtra(KEY_APP_SITEID, siteId);
        i.putExtra(KEY_APP_DEVICEID, deviceId);
        i.putExtra(KEY_APP_EVENT_ID, eventId);
        i.putExtra(KEY_APP_GLOBAL_EVENT_ID, globalEventId);
        // Needed because the activity is started from a service, which has no task of its own.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * True when at least one activity resolves the intent.
     */
    private boolean canBeHandled(Intent i)
    {
        return getPackageManager().queryIntentActivities(i, 0)
                                  .size() > 0;
    }

    /**
     * Alpha 1.0 gives opaque white (argb 255, 255, 255, 255) and 0.0 gives fully transparent; the
     * color is set through RemoteViews because the overlay lives in the notification's layout.
     */
    public void setOverlayAlpha(float alpha)
    {
        int color = Color.argb((int) (255 * alpha), 255, 255, 255);
        mRemoteViews.setInt(R.id.overlay, "setBackgroundColor", color);
    }

    /**
     * Posting with the same id replaces the notification on show, which is how each redraw takes
     * effect. Skipped until a create has succeeded.
     */
    private void invalidateNotificationView()
    {
        if (mNotification != null)
        {
            Log.w(getClass().getSimpleName(), "From notif : notifying " + getNotifId(mSiteId));
            mManager.notify(getNotifId(mSiteId), mNotification);
        }
    }

    /**
     * Loads the current camera's bitmap: onPreExecute sets the subtitle and tap intent on the main
     * thread, doInBackground decodes from the cache file or the URL, and onPostExecute puts the
     * image in, clears the overlay and posts.
     */
    private class FillNotificationUiTask extends AsyncTask<Void, Void, Void>
    {
        private Bitmap mSnapshot;

        @Override
        protected void onPreExecute()
        {
            Log.e(getClass().getSimpleName(), "From notif : FillNotificationUiTask.onPreExecute");
            mNotification.contentIntent = newIntentGoCamera(mSiteId, mCameras.get(mIndex).deviceId, mCameras.get(mIndex).eventId, mGlobalEventId);
            mRemoteViews.setTextViewText(R.id.subtitle, mCameras.get(mIndex).name);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                Log.e(getClass().getSimpleName(), "From notif : FillNotificationUiTask.doInBackground");
                long t1 = System.nanoTime();
                CameraSnapshot camera = mCameras.get(mIndex);
                Log.e(getClass().getSimpleName(), "From notif : " + camera.snapshotUrl);
                // The cache file name is the site id plus the device id, as written by
                // saveSnapshotToCache.
                File snapshotFile = getSnapshotFileForCamera(camera);

                if (snapshotFile.exists())
                {
                    mSnapshot = BitmapFactory.decodeFile(snapshotFile.getPath());
                }
                else
                {
                    InputStream is = (InputStream) new URL(camera.snapshotUrl).getContent();
                    mSnapshot = BitmapFactory.decodeStream(is);
                    is.close();
                }
                long duration = System.nanoTime() - t1;
                // Pads the load time up to OVERLAY_FADE_DURATION: a 150 ms load gives a 250 ms
                // sleep, while a 500 ms load gives -100, which is clamped to 0.
                long wait = OVERLAY_FADE_DURATION - TimeUnit.MILLISECONDS.convert(duration, TimeUnit.NANOSECONDS);
                if (wait < 0)
                {
                    wait = 0;
                }
                Thread.sleep(wait);
            }
            catch (Exception e)
            {
                // Any failure (network, decode or interrupt) is only logged; mSnapshot may then
                // stay null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            Log.e(getClass().getSimpleName(), "From notif : FillNotificationUiTask.onPostExecute");
            // On a failed load, the previous bitmap stays in the view.
            if (mSnapshot != null)
            {
                mRemoteViews.setImageViewBitmap(R.id.snapshot, mSnapshot);
            }
            setOverlayAlpha(0.0f);
            invalidateNotificationView();
        }
    }

    /**
     * Builds a service intent that comes back into onStartCommand with the action of intentType.
     * Only OPEN_CAMERA adds the camera plus exactly two strings (site id, global event id), and
     * only LOG adds exactly one string; other counts are ignored. FLAG_UPDATE_CURRENT refreshes
     * the extras of an existing intent with the same request code.
     */
    private PendingIntent getPendingIntent(@NonNull Context context, @NonNull IntentType intentType, @Nullable Parcelable parcelableExtra,
                                           @Nullable String... stringExtras)
    {
        Intent intent = new Intent(context, CarouselNotificationService.class);
        switch (intentType)
        {
            case ACTION_OPEN_CAMERA:
                if (parcelableExtra != null)
                {
                    intent.putExtra(KEY_CAMERA, parcelableExtra);
                }
                if (stringExtras != null && stringExtras.length == 2)
                {
                    intent.putExtra(KEY_SITEID, stringExtras[0]);
                    intent.putExtra(KEY_GLOBAL_EVENT_ID, stringExtras[1]);
                }
                break;
            case ACTION_LOG:
                if (stringExtras != null && stringExtras.length == 1)
                {
                    intent.putExtra(KEY_LOG, stringExtras[0]);
                }
                break;
        }
        intent.putExtra(KEY_ACTION, intentType.action);
        // The request code reads mSiteId, so mSiteId must be set first, as createNotification
        // does.
        return PendingIntent.getService(context, getRequestCode(intentType, mSiteId, parcelableExtra), intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Copies every camera's snapshot to the cache dir off the main thread; it has no onPostExecute
     * and changes nothing on screen.
     */
    private class DownloadSnapshots extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            for (CameraSnapshot camera : mCameras)
            {
                saveSnapshotToCache(camera);
            }
            return null;
        }
    }

    /**
     * Writes the image at the camera's URL into its cache file, replacing earlier contents because
     * FileOutputStream truncates the file.
     */
    private void saveSnapshotToCache(CameraSnapshot cameraSnapshot)
    {

        InputStream is = null;
        FileOutputStream fos = null;
        try
        {
            File file = getSnapshotFileForCamera(cameraSnapshot);
            file.createNewFile();

            Log.e(getClass().getSimpleName(), "From notif : file for \"" + cameraSnapshot.deviceId + "\" : " + file.getPath());

            URL downloadUrl = new URL(cameraSnapshot.snapshotUrl);
            is = downloadUrl.openStream();
            DataInputStream dis = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int length;
            fos = new FileOutputStream(file);
            // Copies in 1 KB chunks. An IOException deletes the file, so that the snapshot is
            // fetched again, and both streams are closed in finally.
            while ((length = dis.read(buffer)) > 0)
            {
                fos.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            getSnapshotFileForCamera(cameraSnapshot).delete();
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Files live in the app cache dir, which the system may clear; the name comes from
     * getSnapshotFilenameForCamera.
     */
    private File getSnapshotFileForCamera(@NonNull CameraSnapshot cameraSnapshot)
    {
        return new File(getApplicationContext().getCacheDir(), getSnapshotFilenameForCamera(cameraSnapshot));
    }

    /**
     * Joins the site id and the device id, e.g. site "s1" and device "d7" give "s1d7", so cameras
     * of different sites do not share a file.
     */
    private String getSnapshotFilenameForCamera(@NonNull CameraSnapshot cameraSnapshot)
    {
        return mSiteId + cameraSnapshot.deviceId;
    }

    /**
     * Keeps only the digits of the site id plus "42": site "s-12" gives "s-1242", which becomes
     * 1242.
     */
    private int getNotifId(String siteId)
    {
        return (int) Long.parseLong((siteId + NOTIF_ID_SUFFIX).replaceAll("[^\\d]", ""));
    }

    /**
     * Joins the type digit, the site id digits and, for a camera, the device id digits, then
     * parses the result: OPEN_CAMERA (1), site "s-12" and device "d7" give "1127", so 1127.
     */
    private int getRequestCode(IntentType intentType, String siteId, Parcelable camera)
    {
        String reqString = intentType.requestCode + siteId.replaceAll("[^\\d]", "");
        if (camera != null && camera instanceof CameraSnapshot)
        {
            CameraSnapshot cameraSnapshot = (CameraSnapshot) camera;
            reqString += cameraSnapshot.deviceId.replaceAll("[^\\d]", "");
        }
        int reqCode = (int) Long.parseLong(reqString);
        Log.w(getClass().getSimpleName(), "From notif : reqCode for " + intentType.action + " : " + reqCode);
        return reqCode;
    }

    /**
     * Camera data passed between intents; writeToParcel and the Parcel constructor use the same
     * field order (deviceId, name, snapshotUrl, eventId) and must stay in step.
     */
    public static class CameraSnapshot implements Parcelable
    {
        String deviceId;
        String name;
        String snapshotUrl;
        String eventId;

        public CameraSnapshot(String deviceId, String name, String snapshotUrl, String eventId)
        {
            this.deviceId = deviceId;
            this.name = name;
            this.snapshotUrl = snapshotUrl;
            this.eventId = eventId;
        }

        CameraSnapshot(Parcel in)
        {
            deviceId = in.readString();
            name = in.readString();
            snapshotUrl = in.readString();
            eventId = in.readString();
        }

        @Override
        public int describeContents()
        {return 0;}

        @Override
        public void writeToParcel(Parcel parcel, int flags)
        {
            parcel.writeString(deviceId);
            parcel.writeString(name);
            parcel.writeString(snapshotUrl);
            parcel.writeString(eventId);
        }

        /**
         * Required by Parcelable so that getParcelableArrayList and getParcelableExtra can rebuild
         * instances.
         */
        public static final Creator<CameraSnapshot> CREATOR = new Creator<CameraSnapshot>()
        {
            @Override
            public CameraSnapshot createFromParcel(Parcel in)
            {
                return new CameraSnapshot(in);
            }

            @Override
            public CameraSnapshot[] newArray(int size)
            {
                return new CameraSnapshot[size];
            }
        };
    }
}
