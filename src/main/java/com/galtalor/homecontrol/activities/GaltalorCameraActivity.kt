/*
 * Shows a live camera for one site device: the id pair comes in through the launch Intent, the
 * site is fetched on an io thread, and the matching device is kept for the camera SDK to use.
 * onCreate only builds the lookup as a function. onStart runs it, and onStop cancels it, until the
 * player exists. The SDK then reads the device and manager back through the
 * GaltalorCameraPlayerHost getters. The SDK also calls back here for the upsell dialog and the FAQ
 * page.
 */
package com.galtalor.homecontrol.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem

import com.galtalor.android.mss.sdk.CameraManagerFragment
import com.galtalor.android.mss.sdk.GaltalorCamera
import com.galtalor.android.mss.sdk.GaltalorCameraPlayerHost
import com.galtalor.android.mss.sdk.GaltalorImpl
import com.galtalor.android.mss.sdk.GaltalorSite
import com.galtalor.homecontrol.R

import java.util.Locale

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GaltalorCameraActivity : AppCompatActivity(), GaltalorCameraPlayerHost {
    private var mManager: CameraManagerFragment? = null
    private var mDevice: GaltalorCamera? = null
    val TAG = GaltalorCameraActivity::class.java.simpleName;
    companion object {
        val EXTRA_SITE_ID = "site_id"
        val EXTRA_DEVICE_ID = "device_id"
        /**
         * Writes the same two extra keys that onCreate reads back, so any launch should go through
         * this builder.
         */
        fun getIntent(context: Context, site_id: String, device_id: String): Intent {
            var intent = Intent(context, GaltalorCameraActivity::class.java);
            intent.putExtra(EXTRA_SITE_ID, site_id)
            intent.putExtra(EXTRA_DEVICE_ID, device_id)
            return intent
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galtalor_camera)
        // Without a launch Intent there are no ids to look up, so the activity closes at once.
        if (intent != null) {
            val site_id = intent.getStringExtra(EXTRA_SITE_ID);
            val device_id = intent.getStringExtra(EXTRA_DEVICE_ID);
            // Wrapping the chain in a lambda means nothing runs yet. Each call subscribes anew and
            // returns a fresh Subscription, which lets onStart restart the lookup after onStop has
            // cancelled it.
            lookup = { Observable.create<GaltalorSite>({
                getSite(it, site_id);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { site ->
                        site.getDevice(device_id) as GaltalorCamera
                    }
                    .subscribe({
                        Log.i(TAG, "device is : " + it);
                        mDevice = it;
                    },
                            {
                                // Any failure, whether from getSite or from the cast, ends the
                                // screen rather than showing an empty player.
                                Log.e(TAG, "myfoxcamera getsite error : " + it);
                                finish();
                            }, {
                        Log.i(TAG, "Get site completed - init Player");
                        // The player starts only after completion, so mDevice is already set when
                        // the SDK calls getCamera. Once mManager is non-null, onStart stops
                        // re-running the lookup.
                        mManager = CameraManagerFragment.initPlayer(this);
                    }) }
        } else {
            finish();
        }
    }

    /**
     * Stays null when the Intent was missing, and then onStart has nothing to run.
     */
    private var lookup: (() -> Subscription)? = null
    /**
     * Holds the Subscription from the most recent lookup run so that onStop can cancel it.
     */
    private lateinit var disposable: Subscription;

    override fun onStart() {
        super.onStart()
        // Starts the lookup, or starts it again after a stop, until the player is initialised.
        if (mManager == null) {
            lookup?.let { disposable = it() }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling stops a pending lookup from delivering its device or starting the player
        // while the activity is stopped.
        disposable.unsubscribe();
    }

    override fun presentUpsell() {
        val upsellAlert = AlertDialog.Builder(this);
        val message = getString(R.string.buyCVR_disabled_txt);

        upsellAlert.setMessage(message);
        upsellAlert.setCancelable(true)
        upsellAlert.setPositiveButton("\u041e\u041a") { dialogInterface, i -> dialogInterface.cancel() }

        val alert = upsellAlert.create();
        alert.show();
    }

    /**
     * Adapts the SDK callback to the subscriber: a site gives exactly one onNext followed by
     * onCompleted. A null site gives an error with a fixed message, and the callback's own error
     * value is not passed on.
     */
    private fun getSite(subscriber: Subscriber<in GaltalorSite>, site_id: String) {
        Log.i(TAG, "Getting site ...");
        GaltalorImpl.getSite(site_id, { site, e ->
            if (site != null) {
                Log.i(TAG, "Got site " + site);
                subscriber.onNext(site);
                subscriber.onCompleted();
            } else {
                subscriber.onError(IllegalStateException("No Galtalor Camera found on this site !"))
            }
        })
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns null until the lookup has delivered a device.
     */
    override fun getCamera(): GaltalorCamera? {
        return mDevice;
    }

    /**
     * Returns null until the lookup completes and initPlayer has run.
     */
    override fun getManager(): CameraManagerFragment? {
        return mManager
    }

    override fun getLocale(): Locale {
        return Locale.getDefault()
    }

    override fun isCameraFAQAvailable(): Boolean {
        return true
    }

    override fun presentUnavailableCameraFAQ() {
        // Opens the FAQ address kept in resources with whatever app handles a VIEW intent.
        startActivity(Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.camera_unavailable_faq))))
    }
}
