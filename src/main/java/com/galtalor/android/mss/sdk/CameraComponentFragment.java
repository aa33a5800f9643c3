/*
 * Callback contract for components that follow the camera player's position and state changes.
 */
package com.galtalor.android.mss.sdk;

import android.support.annotation.NonNull;

interface CameraComponentFragment {

    void onPlayerPositionUpdate(long currentTime);
    void onPlayerStateUpdate(@NonNull CameraPlayerState playerState, @NonNull GaltalorVideoDevice camera);
}
