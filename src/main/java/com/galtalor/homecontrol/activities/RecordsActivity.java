/*
 * Hosts the records screen for one site by placing a tabbed fragment in the layout's frame. The
 * site id arrives as a string extra under "selected_site_position", which createIntent fills in
 * and onCreate reads back. Because it extends SecureActivity, it takes part in the lock-on-resume
 * behaviour.
 */
package com.galtalor.homecontrol.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.RecordsPagerAdapter;
import com.galtalor.homecontrol.fragments.TabsFragment;

public class RecordsActivity extends SecureActivity {

    private String mSiteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);

        final Bundle bdle = getIntent().getExtras();
        if (bdle != null) {
            // The key says "position", but the value put here by createIntent is the site id
            // string. If the activity starts without extras, mSiteId stays null and is passed to
            // the fragment as null.
            mSiteId = bdle.getString("selected_site_position");
        }
        setDisplayHomeAsUpEnabled();

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy in the frame.
        if (savedInstanceState == null) {
            Fragment fragment = TabsFragment.newInstance(mSiteId, R.layout.layout_records, RecordsPagerAdapter.class);
            getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commit();
        }
    }

    /**
     * Builds the launch intent, using the same extra key that onCreate reads.
     */
    public static Intent createIntent(final Context context, final String siteId) {
        final Intent intent = new Intent(context, RecordsActivity.class);
        intent.putExtra("selected_site_position", siteId);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; any other item goes to the superclass, whose answer is
        // returned.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }


}
