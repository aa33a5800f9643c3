/*
 * Contract the hosting activity fulfils for camera player screens: camera and manager lookup, FAQ
 * and upsell navigation, and display locale.
 */
package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

public interface GaltalorCameraPlayerHost {

    @Nullable
    CameraManagerFragment getManager();

    @Nullable
    GaltalorVideoDevice getCamera();

    boolean isCameraFAQAvailable();

    void presentUnavailableCameraFAQ();

    void presentUpsell();

    @NonNull
    Locale getLocale();
}
