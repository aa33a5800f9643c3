/*
 * Stores the Account as one Gson JSON string under a single shared-preferences key, and rebuilds
 * it on load.
 */
package com.galtalor.homecontrol.authenticator

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galtalor.homecontrol.utils.SharedPrefUtils

class AccountStore(val mContext: Context)  {
    private val mGSON: Gson = GsonBuilder().create();
    /**
     * Both a missing string and JSON that fails to parse give a fresh empty Account. That account
     * has no authentication, so its date is the load time.
     */
    fun load() : Account {
        val tmp = SharedPrefUtils.getSharedPref(mContext, "ACCOUNT_JSON", "");
        if (!TextUtils.isEmpty(tmp)) {
            try {
                val u : Account = mGSON.fromJson(tmp, Account::class.java);
                return u;
            } catch (ex : Exception) {
                return Account();
            }
        } else
            return Account();
    }
    /**
     * Overwrites the previous JSON for the key entirely, including the cleaned flag and date.
     */
    fun save(mAccount: Account) {
        val tmp = mGSON.toJson(mAccount);
        SharedPrefUtils.setSharedPref(mContext, "ACCOUNT_JSON", tmp);
    }
}
