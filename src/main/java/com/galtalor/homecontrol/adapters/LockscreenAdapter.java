package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galtalor.homecontrol.R;

/**
 * Keys of the 3-column PIN pad. The tenth cell only pushes the deletion arrow to the right
 * column: it shows nothing and can't be pressed.
 */
public class LockscreenAdapter extends ArrayAdapter<String> {

    private static final int SPACER_POSITION = 9;

    public LockscreenAdapter(Context context) {
        super(context, R.layout.row_lockscreen_key);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != SPACER_POSITION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setVisibility(position == SPACER_POSITION ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
