/*
 * Shows a lock screen when the user comes back to the app, while letting the app's own navigation
 * pass without one. A single status field moves between pause, hold and running across onPause,
 * onResume and the startActivity overrides. The lock screen opens only when the status is pause on
 * resume and a "galtalor_code" shared preference exists.
 */
package com.galtalor.homecontrol.activities;

import android.content.Intent;
import android.content.res.Configuration;

import com.galtalor.homecontrol.utils.SharedPrefUtils;

public class SecureActivity extends BaseActivity {

    /**
     * Starts as running, so the first onResume after creation never opens the lock screen.
     */
    private int mStatus = STATUS_RUNNING;

    private static final int STATUS_PAUSE = 0;
    private static final int STATUS_HOLD = 1;
    private static final int STATUS_RUNNING = 2;

    public SecureActivity() {
        super();
    }

    public void preLock() {
        mStatus = STATUS_PAUSE;
    }

    @Override
    protected void onResume() {
        // Example: the user leaves the app, so onPause turns running into pause; on return the
        // lock screen opens, and starting it sets hold, so the next resume sets running without
        // locking again.
        if (mStatus == STATUS_PAUSE && SharedPrefUtils.hasSharedPref(this, "galtalor_code")) {
            final Intent intent = new Intent(SecureActivity.this, LockscreenActivity.class);
            startActivity(intent);
        } else {
            mStatus = STATUS_RUNNING;
        }
        super.onResume();
    }

    @Override
    public void startActivity(final Intent intent) {
        // Hold marks navigation started by the app, so the onPause that follows does not switch to
        // pause and the return does not lock.
        mStatus = STATUS_HOLD;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        mStatus = STATUS_HOLD;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPause() {
        // Only running becomes pause; a hold set by an outgoing launch is kept until the next
        // resume clears it.
        if (mStatus == STATUS_RUNNING) {
            mStatus = STATUS_PAUSE;
        }
        super.onPause();
    }

    public void setStatusHold() {
        mStatus = STATUS_HOLD;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
