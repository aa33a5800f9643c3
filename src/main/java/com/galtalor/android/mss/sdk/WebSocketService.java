/*
 * Android service that owns one WebSocketClient: onCreate builds and connects it, then starts a
 * one-second keep-alive loop that reconnects whenever the socket is not open, connecting or
 * freshly created. Binding runs the same reconnect check but returns no binder. onDestroy ends the
 * loop by clearing the handler, disconnects the socket and unregisters the client from EventBus.
 */
package com.galtalor.android.mss.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class WebSocketService extends Service {

    private WebSocketClient mClient;
    private Handler mKeepAliveTimer;
    private Runnable mKeepAliveRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        GaltalorLog.d("Galtalor", "WebSocketService bind");
        if (mClient != null && !mClient.isConnectedOrConnecting()) {
            mClient.connect();
            GaltalorLog.d("Galtalor", "WebSocketService reconnect");
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GaltalorLog.d("Galtalor", "WebSocketService create");
        // The no-argument Handler uses the calling thread's looper, the main thread in onCreate,
        // so the keep-alive checks run there too.
        mKeepAliveTimer = new Handler();
        mClient = new WebSocketClient();
        mClient.connect();
        startKeepAliveProcess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GaltalorLog.d("Galtalor", "WebSocketService destroy");
        // Clearing the handler stops further rescheduling; one run may still be pending, and it
        // finds mClient null and does nothing.
        mKeepAliveTimer = null;
        mClient.disconnect();
        mClient.destroy();
        mClient = null;
    }

    private void startKeepAliveProcess() {
        // Run the check now, then every second until the timer is cleared
        mKeepAliveRunnable = new Runnable() {
            @Override
            public void run() {
                if (mClient != null && !mClient.isConnectedOrConnecting()) {
                    mClient.connect();
                    GaltalorLog.d("Galtalor", "WebSocketService keep alive connect");
                }

                if (mKeepAliveTimer != null) {
                    mKeepAliveTimer.postDelayed(mKeepAliveRunnable, 1000);
                }
            }
        };
        // The first check runs at once; the socket was just created, so its CREATED state prevents
        // a second connect.
        mKeepAliveRunnable.run();
    }
}
