/*
 * Inflates a header layout and fills its hour, date and temperature text views from a timestamp in
 * seconds and a temperature. The constructor inflates the layout and looks up the views before
 * building the formatters, which setContent relies on.
 */
package com.galtalor.homecontrol.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtalor.homecontrol.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewActionBarGraph extends RelativeLayout {

    private TextView mHour;
    private TextView mTemperature;
    private TextView mDate;

    private DateFormat mHourFormat;
    private DateFormat mDateFormat;

    public ViewActionBarGraph(Context context) {
        super(context);
        init();
        mHourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mDateFormat = new SimpleDateFormat("EEEE dd MMM", Locale.getDefault());
    }

    private void init() {
        final Context context = getContext();
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context)
            .inflate(R.layout.v_actionbar_graph, this);
        mDate = (TextView) findViewById(R.id.date);
        mTemperature = (TextView) findViewById(R.id.temperature);
        mHour = (TextView) findViewById(R.id.hour);
    }

    public void setContent(long timestamp, double temperature) {
        // timestamp is in seconds
        Date date = new Date(timestamp * 1000);
        // For example, 3600 seconds becomes 3,600,000 milliseconds, shown in 24-hour form in the
        // device's default time zone.
        mHour.setText(mHourFormat.format(date));
        mDate.setText(mDateFormat.format(date));
        // The double is joined as is, so 21.5 shows as "21.5°" and 20 as "20.0°".
        mTemperature.setText(temperature + "°");
    }
}
