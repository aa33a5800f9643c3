/*
 * Binds each thermostat Heater to a row with its label, state, temperature and a change button.
 * ApiUtils maps the heater's state to an index into THERMOSTAT_STATE_LABELS. The one listener set
 * through setUpAltButtons serves every row, finding its heater through the button's tag.
 */
package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.Heater;

/**
 * Thermostats with their state, their last temperature and a change button that carries the
 * Heater as the tag.
 */
public class ThermostatAdapter extends ArrayAdapter<Heater> {

    /**
     * In the order of Constants.Values.HEATER_THERMOSTAT_DEVICE_STATES: boost, away, off, auto.
     */
    public static final int[] THERMOSTAT_STATE_LABELS = {R.string.adapter_boost, R.string.adapter_away,
            R.string.adapter_off, R.string.adapter_auto};

    private View.OnClickListener mListener;

    public ThermostatAdapter(Context context) {
        super(context, R.layout.row_thermostat);
    }

    public void setUpAltButtons(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_thermostat, parent, false);
        }
        Heater heater = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(heater.getLabel());
        // -1 means no known state and shows heater_unknow_state; any other value indexes the
        // array, so 2, for example, shows the off label.
        int idx = ApiUtils.getThermostatStateIdxFromValue(heater);
        ((TextView) convertView.findViewById(R.id.row_state)).setText(idx > -1 ? THERMOSTAT_STATE_LABELS[idx] : R.string.heater_unknow_state);
        TextView temperature = (TextView) convertView.findViewById(R.id.row_temperature);
        // A null temperature leaves the text empty, and the text is set on every bind so a
        // recycled row shows no stale value.
        temperature.setText(heater.getLastTemperature() == null ? ""
                : getContext().getString(R.string.adapter_temperature, heater.getLastTemperature()));
        View button = convertView.findViewById(R.id.heater_change_button);
        // The tag lets the shared listener find which heater to change.
        button.setTag(heater);
        button.setOnClickListener(mListener);
        return convertView;
    }
}
