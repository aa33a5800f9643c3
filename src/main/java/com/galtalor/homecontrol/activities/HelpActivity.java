/*
 * Help screen that shows the installed app's version line and closes on the up arrow.
 */
package com.galtalor.homecontrol.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtalor.homecontrol.R;

public class HelpActivity extends SecureActivity {

    @InjectView(R.id.version_id)
    TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.inject(this);
        setDisplayHomeAsUpEnabled();

        PackageManager package_manager = getPackageManager();
        PackageInfo package_info;
        try {
            package_info = package_manager.getPackageInfo(getPackageName(), 0);
            // The versioning string receives versionName and versionCode (as text) and then gets "
            // - 29" appended. For example, versionName "2.4.4" with versionCode 56 passes "2.4.4"
            // and "56".
            mVersion.setText(getString(R.string.versioning, package_info.versionName, package_info.versionCode + "") + " - 29");
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be looked up, the version line is left blank.
            mVersion.setText("");
        }
    }

    /**
     * Home finishes the screen; other items are delegated to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
