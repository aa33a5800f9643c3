/*
 * Shows the assistance text passed in the "axa" extra, with a call button that opens the dialer.
 * The up arrow finishes the screen.
 */
package com.galtalor.homecontrol.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class AxaAssistanceActivity extends SecureActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String assistance = getIntent().getStringExtra("axa");
        // finish() only requests that the activity close; onCreate does not return here, so the
        // layout is still inflated and the text still set below.
        if (TextUtils.isEmpty(assistance)) {
            finish();
        }

        setContentView(R.layout.activity_axa_assistance);

        TextView view = ButterKnife.findById(this, R.id.axa_number);
        view.setText(assistance);

        ButterKnife.findById(this, R.id.call).setOnClickListener(this);
        setDisplayHomeAsUpEnabled();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call:
                launchPhoneIntent();
                break;

            default:
                break;
        }
    }


    /**
     * Home finishes this activity; other items go to the superclass, whose result is returned.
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

    /**
     * The number dialed comes from the axa_phone string resource, not from the "axa" extra shown
     * on screen.
     */
    private void launchPhoneIntent() {
        String number = "tel:" + getString(R.string.axa_phone);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(number));

        startActivity(Intent.createChooser(intent, null));
    }
}
