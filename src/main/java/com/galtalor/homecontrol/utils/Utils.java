/*
 * Static time helpers: the current time in the default locale's time format, the time elapsed
 * since a date, and two-digit padding of time fields.
 */
package com.galtalor.homecontrol.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    private static DateFormat mTimeFormat = DateFormat.getTimeInstance();
    public static String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        return mTimeFormat.format(cal.getTime());
    }

    public static Date getTimeDiff(Date oldDate) {
        long diff = System.currentTimeMillis() - oldDate.getTime();
        // The Date holds a duration from the epoch, so 90,000 ms elapsed gives a Date 1 min 30 s
        // past the epoch.
        return new Date(diff);
    }

    public static String updateTimeField(int value) {
        StringBuilder builder = new StringBuilder();
        // 7 becomes "07", while 12 stays "12".
        if (value <= 9) {
            builder.append("0");
        }
        builder.append(value);

        return builder.toString();
    }
}
