/*
 * Binds each detector DeviceData to a row with an icon, a label and a state text whose wording and
 * colour both follow isDetectorAlert.
 */
package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.bean.DeviceData;

/**
 * Smoke, carbon monoxide, flood and freezer detectors with their icon and alert state.
 */
public class DetectorAdapter extends ArrayAdapter<DeviceData> {

    public DetectorAdapter(Context context) {
        super(context, R.layout.row_detector);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled one keeps its views, and each of them is
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_detector, parent, false);
        }
        DeviceData detector = getItem(position);
        // 0 clears the icon.
        ((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(detector.getDetectorIconResId());
        ((TextView) convertView.findViewById(R.id.row_label)).setText(detector.Label);
        TextView state = (TextView) convertView.findViewById(R.id.row_state);
        // One flag picks both the text and the colour, so they always agree: true gives the alert
        // string in red, false the no-alert string in green.
        boolean alert = detector.isDetectorAlert();
        state.setText(alert ? R.string.adapter_alert : R.string.adapter_no_alert);
        state.setTextColor(getContext().getResources().getColor(alert ? R.color.galtalor_protection_red : R.color.galtalor_protection_green));
        return convertView;
    }
}
