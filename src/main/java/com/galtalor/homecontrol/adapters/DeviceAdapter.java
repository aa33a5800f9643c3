/*
 * Binds each Device to a row with a label and up to three command buttons. getView labels the
 * buttons by device type and shows the middle button only for Somfy shutters. The three listeners
 * come from setUpAltExtraButtons and are shared by all rows, each one finding its device through
 * the button's tag.
 */
package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.bean.Device;
import com.galtalor.homecontrol.fragments.DeviceFragment;

/**
 * Gates, sockets and shutters with their command buttons. Each button carries its Device as the
 * tag.
 */
public class DeviceAdapter extends ArrayAdapter<Device> {

    private View.OnClickListener mButton1Listener;
    private View.OnClickListener mButton2Listener;
    private View.OnClickListener mMiddleListener;

    public DeviceAdapter(Context context) {
        super(context, R.layout.row_device);
    }

    /**
     * button1 sends one, on or open; button2 two, off or close; the middle button, shown only for
     * Somfy shutters, sends "My".
     */
    public void setUpAltExtraButtons(View.OnClickListener button1Listener, View.OnClickListener button2Listener,
                                     View.OnClickListener middleListener) {
        mButton1Listener = button1Listener;
        mButton2Listener = button2Listener;
        mMiddleListener = middleListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_device, parent, false);
        }
        Device device = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(device.getLabel());
        Button button1 = (Button) convertView.findViewById(R.id.device_button1);
        Button button2 = (Button) convertView.findViewById(R.id.device_button2);
        Button middle = (Button) convertView.findViewById(R.id.device_buttonMiddle);

        // Starts false, so gates, sockets and any other type hide the middle button.
        boolean somfy = false;
        // A type matching none of the cases leaves button1 and button2 with whatever text the
        // layout or the recycled row already had.
        switch (device.getDeviceType()) {
            case DeviceFragment.GATE_DEVICE_TYPE:
                button1.setText(R.string.adapter_gate_one);
                button2.setText(R.string.adapter_gate_two);
                break;
            case DeviceFragment.SOCKET_DEVICE_TYPE:
                button1.setText(R.string.adapter_on);
                button2.setText(R.string.adapter_off);
                break;
            case DeviceFragment.SHUTTER_DEVICE_TYPE:
                button1.setText(R.string.adapter_open);
                button2.setText(R.string.adapter_close);
                // somfy can become true only here, so a device that is not a shutter never shows
                // the middle button.
                somfy = device.isSomfyShutter();
                break;
        }
        // Visibility is set on every bind, because a recycled row may come from a Somfy shutter
        // that had the button visible.
        middle.setVisibility(somfy ? View.VISIBLE : View.GONE);

        button1.setTag(device);
        button2.setTag(device);
        // The hidden middle button still gets the tag and the listener, but a GONE view takes no
        // touches.
        middle.setTag(device);
        button1.setOnClickListener(mButton1Listener);
        button2.setOnClickListener(mButton2Listener);
        middle.setOnClickListener(mMiddleListener);
        return convertView;
    }
}
