/*
 * Offers a single button that opens the phone dialer with a support number chosen by the device's
 * country. A fixed table maps ISO country codes to string resources. contact() looks up the
 * default locale's country there and falls back to a default number when the country is missing.
 * ButterKnife.inject in onCreate wires the button to contact().
 */
package com.galtalor.homecontrol.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtalor.homecontrol.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContactSCActivity extends SecureActivity {

    private static final String TAG = "CustmrServCtctActivity";

    /**
     * getCountry returns the region code in upper case, for example "DE", which is the form
     * Locale.getDefault().getCountry() yields at lookup time.
     */
    private static final String DE = new Locale("", "DE").getCountry();
    private static final String IT = new Locale("", "IT").getCountry();
    private static final String GB = new Locale("", "GB").getCountry();
    private static final String BE = new Locale("", "BE").getCountry();
    private static final String ES = new Locale("", "ES").getCountry();
    private static final String CH = new Locale("", "CH").getCountry();
    private static final String FR = new Locale("", "FR").getCountry();

    private static final Map<String, Integer> PHONE_NUMBERS;

    static {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put(DE, R.string.msc_arcsoft_phone_de);
        aMap.put(IT, R.string.msc_arcsoft_phone_it);
        aMap.put(GB, R.string.msc_arcsoft_phone_uk);
        aMap.put(BE, R.string.msc_arcsoft_phone_be);
        aMap.put(ES, R.string.msc_arcsoft_phone_es);
        aMap.put(CH, R.string.msc_arcsoft_phone_ch);
        aMap.put(FR, R.string.msc_arcsoft_phone_fr);

        // Wrapped read-only so the shared static table cannot be altered after class
        // initialization.
        PHONE_NUMBERS = Collections.unmodifiableMap(aMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_cs);
        ButterKnife.inject(this);
    }

    @OnClick(R.id.btn_contact)
    public void contact() {
        // A device locale of fr_FR gives "FR", which maps to msc_arcsoft_phone_fr. A locale with
        // no region gives "", and a region outside the table such as "US" also has no entry, so
        // both use the default number.
        String country = Locale.getDefault().getCountry();
        String numberStr;

        // Get phone number based on country
        if (PHONE_NUMBERS.containsKey(country)) {
            numberStr = getString(PHONE_NUMBERS.get(country));
        } else {
            // Default phone number
            numberStr = getString(R.string.msc_arcsoft_phone_default);
        }

        // Start dialer activity
        Uri number = Uri.parse("tel:" + numberStr);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        // If no activity can handle ACTION_DIAL, the exception is logged and the screen stays open
        // instead of crashing.
        try {
            startActivity(callIntent);
        } catch (Exception e) {
            Log.e(TAG, "start dial activity", e);
        }
    }
}
