package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.Constants;
import com.galtalor.homecontrol.api.bean.Heater;

/**
 * Boilers with an on/off switch, checked when the state label is "on". The switch carries its
 * Heater as the tag.
 */
public class BoilerAdapter extends ArrayAdapter<Heater> {

    private CompoundButton.OnCheckedChangeListener mListener;

    public BoilerAdapter(Context context) {
        super(context, R.layout.row_boiler);
    }

    public void setUpAltButtons(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_boiler, parent, false);
        }
        Heater heater = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(heater.getLabel());
        CompoundButton boilerSwitch = (CompoundButton) convertView.findViewById(R.id.boiler_switch);
        // The listener is detached while the state is shown, so binding a row sends no command.
        boilerSwitch.setOnCheckedChangeListener(null);
        boilerSwitch.setTag(heater);
        boilerSwitch.setChecked(Constants.Values.STATE_ON.equals(heater.getStateLabel()));
        boilerSwitch.setOnCheckedChangeListener(mListener);
        return convertView;
    }
}
