package com.galtalor.homecontrol.activities;

import android.app.ActionBar;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.galtalor.homecontrol.GaltaLorHomecontrol;
import com.galtalor.homecontrol.api.GaltaLorApiInterface;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: the REST interface, the action bar's up button, and the fonts that the
 * Application set up through Calligraphy.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public GaltaLorApiInterface getApi() {
        return ((GaltaLorHomecontrol) getApplication()).getApi();
    }

    public void setDisplayHomeAsUpEnabled() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
