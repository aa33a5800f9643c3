/*
 * Binds each wired Heater to a row with its label, its state and a change button, the state being
 * looked up as an index into WIRED_STATE_LABELS.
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
 * Wired heaters with their state and a change button that carries the Heater as the tag.
 */
public class WiredAdapter extends ArrayAdapter<Heater> {

    /**
     * In the order of Constants.Values.HEATER_WIRED_DEVICE_STATES: on, off, eco, frost.
     */
    public static final int[] WIRED_STATE_LABELS = {R.string.adapter_on, R.string.adapter_off,
            R.string.adapter_eco, R.string.adapter_frost};

    private View.OnClickListener mListener;

    public WiredAdapter(Context context) {
        super(context, R.layout.row_wired);
    }

    public void setUpAltButtons(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_wired, parent, false);
        }
        Heater heater = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(heater.getLabel());
        // -1 means the state matched none of the four and shows heater_unknow_state; 3, for
        // example, shows the frost label.
        int idx = ApiUtils.getWiredStateIdxFromValue(heater);
        ((TextView) convertView.findViewById(R.id.row_state)).setText(idx > -1 ? WIRED_STATE_LABELS[idx] : R.string.heater_unknow_state);
        View button = convertView.findViewById(R.id.heater_change_button);
        // The tag carries the heater to the single listener from setUpAltButtons, which all rows
        // share. A row bound before that call keeps a null listener until it is rebound.
        button.setTag(heater);
        button.setOnClickListener(mListener);
        return convertView;
    }
}
