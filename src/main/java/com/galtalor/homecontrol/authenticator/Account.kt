/*
 * Holds one signed-in user's login and token response, and gives the token back or drops it.
 * Expiry is judged from the Account's creation time plus the response lifetime.
 */
package com.galtalor.homecontrol.authenticator

import com.galtalor.homecontrol.api.bean.AuthenticateResponse

import java.util.Date

class Account(
        var login: String? = null,
        var authentication: AuthenticateResponse? = null,
        val date: Date = Date()) {
    /**
     * Set to true by clearAuthentication, even when there was nothing to clear.
     */
    var cleaned : Boolean? = false;

    fun getToken(): String? {
        return authentication?.accessToken;
    }

    /**
     * Hands back the refresh token, or null, before dropping the response, so a caller can still
     * renew after invalidating.
     */
    fun clearAuthentication(): String? {
        cleaned = true;
        val tmp = authentication?.refreshToken;
        authentication = null;
        return tmp;
    }

    fun clear() {
        clearAuthentication();
        login = null;
    }

    fun hasExpired(): Boolean {
        // Example: date at 1,000,000 ms and expiresIn of 3600 gives 4,600,000 ms, so the account
        // counts as expired once now reaches that. No authentication at all also counts as
        // expired.
        return authentication?.let {
            val now = Date().time;
            // expiresIn is given in seconds
            val acctTime : Long = (date.time + (it.expiresIn.toInt() * 1000));
            acctTime <= now
        } ?: true;
    }
}
