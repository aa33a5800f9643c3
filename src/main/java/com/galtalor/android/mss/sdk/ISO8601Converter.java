package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.typeconverters.DateTypeConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads and writes dates such as "2017-03-01T10:15:00+01:00" or "2017-03-01T09:15:00Z". A missing
 * or unreadable date gives null.
 */
class ISO8601Converter extends DateTypeConverter {

    @Override
    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    }
}
