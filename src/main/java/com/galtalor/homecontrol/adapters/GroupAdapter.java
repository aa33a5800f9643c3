package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.bean.Group;

/**
 * Shutter and electric groups with two command buttons. Each button carries its Group as the tag.
 */
public class GroupAdapter extends ArrayAdapter<Group> {

    private View.OnClickListener mButton1Listener;
    private View.OnClickListener mButton2Listener;

    public GroupAdapter(Context context) {
        super(context, R.layout.row_group);
    }

    /**
     * button1 opens or switches on, button2 closes or switches off.
     */
    public void setUpAltButtons(View.OnClickListener button1Listener, View.OnClickListener button2Listener) {
        mButton1Listener = button1Listener;
        mButton2Listener = button2Listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_group, parent, false);
        }
        Group group = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(group.getLabel());
        Button button1 = (Button) convertView.findViewById(R.id.device_button1);
        Button button2 = (Button) convertView.findViewById(R.id.device_button2);
        // The same test as GroupFragment uses to pick the shutter or the electric commands.
        boolean shutters = "Shutters".equalsIgnoreCase(group.getType()) || "Volets".equalsIgnoreCase(group.getType());
        button1.setText(shutters ? R.string.adapter_open : R.string.adapter_on);
        button2.setText(shutters ? R.string.adapter_close : R.string.adapter_off);
        button1.setTag(group);
        button2.setTag(group);
        button1.setOnClickListener(mButton1Listener);
        button2.setOnClickListener(mButton2Listener);
        return convertView;
    }
}
