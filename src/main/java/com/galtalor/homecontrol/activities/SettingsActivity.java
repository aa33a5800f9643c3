/*
 * Shows the account settings screen: version text, the logged-in user's login, lock status, and
 * links to lock settings, contact, help and an optional assistance screen. Views are bound in
 * onCreate, and the lock label is refreshed on each resume so changes made in lock settings show
 * when the user returns. Logging out clears the account and restarts the app from the splash
 * screen in a new task.
 */
package com.galtalor.homecontrol.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.SharedPrefUtils;

public class SettingsActivity extends SecureActivity {
    /**
     * Bound by ButterKnife.inject in onCreate; stays null until then.
     */
    @InjectView(R.id.lock_text) TextView mLock;
    @InjectView(R.id.version_id) TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.inject(this);
        AccountManager mgr= AccountManager.Companion.get();

        //Version of the application
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version code is turned into a string by concatenating it with an empty string
            // before formatting.
            mVersion.setText(getString(R.string.versioning, pInfo.versionName, pInfo.versionCode + "") + " - 29");
        } catch (PackageManager.NameNotFoundException e) {
            //No version number found: leave it empty
            mVersion.setText("");
        }

        final TextView userMail = ButterKnife.findById(this, R.id.user_mail);
        // Setting the view selected lets a marquee-style text scroll when the login is too long
        // for its width.
        userMail.setText(mgr.getLogin());
        //Animation
        userMail.setSelected(true);


        // The optional string extra controls whether the assistance entry is shown and is passed
        // on to that screen unchanged.
        final String axa = getIntent().getStringExtra("axa");

        final View layout = ButterKnife.findById(this, R.id.axa_contact_layout);
        // Null or empty hides the layout; any other value shows it and wires its click to open the
        // assistance activity.
        if (TextUtils.isEmpty(axa)) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent i = new Intent(SettingsActivity.this, AxaAssistanceActivity.class);
                    i.putExtra("axa", axa);
                    startActivity(i);
                }
            });
        }

        setDisplayHomeAsUpEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check avoids a crash if resume runs before the field is bound.
        if (mLock != null) {
            setLockText();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_logout:
                // Logout is handled here and consumed, so the superclass never sees this item.
                logOut();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    public void launchLockSettings() {
        final Intent intent = new Intent(this, LockSettingsActivity.class);
        startActivity(intent);
        // Passing zero for both animations makes the lock settings screen appear with no
        // transition.
        overridePendingTransition(0, 0);
    }

    @OnClick({R.id.lock_layout, R.id.contact_layout, R.id.help_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_layout:
                launchLockSettings();
                break;
            case R.id.contact_layout:
                launchContactActivity();
                break;
            case R.id.help_layout:
                launchHelp();
                break;
        }
    }

    /**
     * The text depends only on whether the "galtalor_code" preference exists: present gives
     * activate_lock, absent gives desactivate_lock.
     */
    private void setLockText() {
        if (SharedPrefUtils.hasSharedPref(SettingsActivity.this, "galtalor_code")) {
            mLock.setText(R.string.activate_lock);
        } else {
            mLock.setText(R.string.desactivate_lock);
        }
    }

    private void logOut() {
        AccountManager.Companion.get().logout();
        final Intent i = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so Back
        // from the splash screen cannot return to a logged-in screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void launchContactActivity() {
        final Intent intent = new Intent(SettingsActivity.this, AssistanceActivity.class);
        startActivity(intent);
    }

    private void launchHelp() {
        final Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
        startActivity(intent);
    }

}
