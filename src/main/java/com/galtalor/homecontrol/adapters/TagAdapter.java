/*
 * Binds each door or window tag to a row with its label and state text.
 */
package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.bean.DeviceData;

/**
 * Door and window tags with their open, closed or unknown state.
 */
public class TagAdapter extends ArrayAdapter<DeviceData> {

    public TagAdapter(Context context, String siteId) {
        super(context, R.layout.row_tag);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_tag, parent, false);
        }
        DeviceData tag = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(tag.Label);
        // The pair's first value tells whether the state is known, and its second whether the tag
        // is open. So (false, any) shows unknown, (true, true) shows opened and (true, false)
        // shows closed.
        Pair<Boolean, Boolean> open = tag.isTagOpen();
        ((TextView) convertView.findViewById(R.id.row_state)).setText(!open.first ? R.string.adapter_unknown
                : open.second ? R.string.adapter_opened : R.string.adapter_closed);
        return convertView;
    }
}
