/*
 * Binds each sensor DeviceData to a row with a label, a temperature and a light-level text,
 * leaving a field blank when its value is missing.
 */
package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.bean.DeviceData;

/**
 * Sensors with their last temperature and light level, each shown only when known.
 */
public class SensorAdapter extends ArrayAdapter<DeviceData> {

    public SensorAdapter(Context context, String siteId) {
        super(context, R.layout.row_sensor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_sensor, parent, false);
        }
        // Each text is set on every bind, blank when unknown, so a recycled row never keeps a
        // previous sensor's values. A null LastTemperature gives an empty string rather than a
        // format filled with null.
        DeviceData sensor = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(sensor.Label);
        ((TextView) convertView.findViewById(R.id.row_temperature)).setText(sensor.LastTemperature == null ? ""
                : getContext().getString(R.string.adapter_temperature, sensor.LastTemperature));
        // getLightLevelLabelIconResId needs a non-null level, and gives 0 for an unknown one.
        int lightResId = sensor.LightLevel == null ? 0 : sensor.getLightLevelLabelIconResId();
        TextView light = (TextView) convertView.findViewById(R.id.row_state);
        // 0 covers both a missing level and a level with no label. setText(0) would throw, because
        // no resource has id 0.
        if (lightResId == 0) {
            light.setText("");
        } else {
            light.setText(lightResId);
        }
        return convertView;
    }
}
