/*
 * Broadcast receiver that, for any intent it receives, logs the intent and invalidates the token
 * held by the shared AccountManager instance.
 */
package com.galtalor.homecontrol.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtalor.homecontrol.authenticator.AccountManager;

public class TokenAlarmReceiver extends BroadcastReceiver {
    public TokenAlarmReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive, intent = ", intent);
        AccountManager.Companion.get().invalidateToken();
    }
}
