/*
 * Keeps the single current Account in memory, loading it from AccountStore once at construction.
 * Every change made by login, logout, invalidateToken and refreshToken is written back at once.
 * Token renewal calls the app API with the stored refresh token. asyncRefreshToken does this off
 * the main thread, and only once the account has expired.
 */
package com.galtalor.homecontrol.authenticator

import android.app.Application
import android.util.Log

import com.galtalor.android.mss.sdk.Galtalor
import com.galtalor.homecontrol.GaltaLorHomecontrol
import com.galtalor.homecontrol.api.bean.AuthenticateResponse

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AccountManager(val mContext: Application) {
    val TAG: String = AccountManager::class.java.simpleName;
    private val mAccountStore = AccountStore(mContext)
    private lateinit var mAccount : Account;
    companion object {
        fun get(): AccountManager {
            return GaltaLorHomecontrol.get().getAccountManager()
        }
    }

    /**
     * Loading in init means mAccount is set before any getter below can touch the lateinit field.
     */
    init {
        load();
    }

    private fun load() {
        mAccount = mAccountStore.load();
        Log.i(TAG, "loaded " + mAccount);
    }

    private fun save() {
        Log.i(TAG, "saving " + mAccount);
        mAccountStore.save(mAccount);
    }

    val login: String?
        get() = mAccount.login

    val token : String?
        get() = mAccount.getToken();

    fun logout() {
        mAccount.clear()
        save();
    }

    fun login(login: String, response: AuthenticateResponse) {
        mAccount = Account(login, response);
        save();
    }

    /**
     * Login is needed if the SDK reports an empty refresh token, or if the local account lacks
     * either its response or its login name.
     */
    fun needLogin(): Boolean {
        return Galtalor.isRefreshTokenEmpty() || mAccount.authentication == null || mAccount.login == null;
    }

    fun invalidateToken(): String? {
        val refreshToken = mAccount.clearAuthentication()
        save()
        return refreshToken;
    }

    /**
     * The default argument reads the stored refresh token with !!, so calling with no argument
     * throws when there is no authentication. The new response replaces the old one and is saved,
     * even when it is null.
     */
    fun refreshToken(refreshToken: String = mAccount.authentication!!.refreshToken) : AuthenticateResponse? {
        Log.i(TAG, "refreshToken");
        val refreshed = GaltaLorHomecontrol.get().api.authenticate("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", refreshToken, "refresh_token");
        mAccount.authentication = refreshed;
        save();
        return refreshed;
    }

    /**
     * Does nothing while the account is still valid. The observable emits no items, and a failed
     * refresh is only logged, leaving the stored account as it was.
     */
    fun asyncRefreshToken() {
        if (mAccount.hasExpired()) {
            Observable.create<AuthenticateResponse> {
                refreshToken();
                it.onCompleted()
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                    }, {
                        Log.e(TAG, "got error : " + it);
                    }, {
                        Log.i(TAG, "all is completed - save");

                    })
        }
    }
}
