package com.galtalor.homecontrol.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.Constants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Shown by the splash screen when the API cannot be reached.
 */
public class NoInternetActivity extends BaseActivity {

    private static final int TIMEOUT_MS = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }

    /**
     * True when a network is connected and the API's host answers. It blocks, so it must not run
     * on the main thread.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        try (Socket socket = new Socket()) {
            URL api = new URL(Constants.GALTALOR_API_ENDPOINT_URL);
            socket.connect(new InetSocketAddress(api.getHost(), api.getDefaultPort()), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
