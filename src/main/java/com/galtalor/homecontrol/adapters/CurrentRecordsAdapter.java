/*
 * Fills each row of the recordings list from its Video: a start-time line and a stop button. The
 * stop listener is stored once through setUpAltButtons and attached to each row as it is bound, so
 * rows bound before that call keep a null listener until they are rebound.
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
import com.galtalor.homecontrol.api.bean.Video;

import java.util.TimeZone;

/**
 * Recordings in progress, each with its start time and a stop button that carries the Video as
 * the tag.
 */
public class CurrentRecordsAdapter extends ArrayAdapter<Video> {

    private View.OnClickListener mStopListener;

    public CurrentRecordsAdapter(Context context, String siteId) {
        super(context, R.layout.row_current_record);
    }

    public void setUpAltButtons(View.OnClickListener stopListener) {
        mStopListener = stopListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every view below is rewritten, so nothing from
        // its previous item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_current_record, parent, false);
        }
        Video video = getItem(position);
        // createdAt is UTC and shows in the device's zone.
        String time = ApiUtils.getTimeFromDate(video.getCreatedAt(), TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        ((TextView) convertView.findViewById(R.id.row_label)).setText(getContext().getString(R.string.adapter_record_since, time));
        View stop = convertView.findViewById(R.id.record_stop_button);
        // The tag lets the one shared listener know which recording to stop.
        stop.setTag(video);
        stop.setOnClickListener(mStopListener);
        return convertView;
    }
}
