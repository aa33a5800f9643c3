/*
 * Contact screen with a phone button and a mail button. onClick dispatches on the view id, and
 * each handler builds an intent and shows it through a chooser. The up arrow closes the screen.
 */
package com.galtalor.homecontrol.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class AssistanceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistance);
        ButterKnife.findById(this, R.id.phone_button).setOnClickListener(this);
        ButterKnife.findById(this, R.id.mail_button).setOnClickListener(this);
        setDisplayHomeAsUpEnabled();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_button:
                launchPhoneIntent();
                break;

            case R.id.mail_button:
                launchMailIntent();
                break;

            default:
                break;
        }
    }


    /**
     * ACTION_DIAL only opens a dialer with the number filled in from the "tel:" URI; the user
     * still has to place the call.
     */
    private void launchPhoneIntent() {

        String number = "tel:" + getString(R.string.galtalor_phone);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(number));
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * EXTRA_EMAIL takes a String array, hence the one-element array. The "message/rfc822" type
     * narrows the chooser to apps that handle mail.
     */
    private void launchMailIntent() {
        String email = getString(R.string.galtalor_mail);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, null));
    }


    /**
     * Home (the up arrow) finishes this activity rather than navigating to a parent. Any other
     * item is passed to the superclass, and its return value is reported back.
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
