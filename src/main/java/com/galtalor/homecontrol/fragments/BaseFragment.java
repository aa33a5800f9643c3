/*
 * Base fragment that gives subclasses the application's API interface and the host's action bar.
 * It saves no instance state. Before either activity-launch method delegates to Fragment, it calls
 * setStatusHold when the host is a SecureActivity.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galtalor.homecontrol.GaltaLorHomecontrol;
import com.galtalor.homecontrol.activities.SecureActivity;
import com.galtalor.homecontrol.api.GaltaLorApiInterface;

abstract public class BaseFragment extends Fragment {

    protected GaltaLorApiInterface getApi() {
        // getActivity() must be non-null here, so this is only usable while the fragment is
        // attached.
        GaltaLorHomecontrol app = (GaltaLorHomecontrol) this.getActivity()
                .getApplicationContext();
        return app.getApi();
    }

    protected ActionBar getActionBar() {
        Activity activity = this.getActivity();
        // Returns null when detached, so callers must check the result before using it.
        return activity == null ? null : activity.getActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empty on purpose: super is not called, so no state is saved.
    }

    @Override
    public void startActivity(Intent intent) {
        Activity activity = getActivity();

        if (activity != null) {
            if (activity instanceof SecureActivity) {
                SecureActivity secureActivity = (SecureActivity) activity;
                // The hold is set before super launches the intent, so it is in place ahead of the
                // new activity starting.
                secureActivity.setStatusHold();
            }
        }

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getActivity();

        if (activity != null) {
            if (activity instanceof SecureActivity) {
                SecureActivity secureActivity = (SecureActivity) activity;
                // Same hold step as startActivity, so launches that expect a result are covered as
                // well.
                secureActivity.setStatusHold();
            }
        }

        super.startActivityForResult(intent, requestCode);
    }

}
