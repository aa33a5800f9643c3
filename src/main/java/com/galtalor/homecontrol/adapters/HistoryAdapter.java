package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.SiteEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Site events with their time of day in the site's zone and their label.
 */
public class HistoryAdapter extends ArrayAdapter<SiteEvent> {

    private final TimeZone mTimeZone;

    public HistoryAdapter(Context context, TimeZone timeZone) {
        super(context, R.layout.row_history);
        mTimeZone = timeZone;
    }

    /**
     * Appends the events whose type equals typeFilter, or all of them when typeFilter is null.
     * Events that are not loaded yet (null) add nothing.
     */
    public void addAll(List<SiteEvent> events, String typeFilter) {
        if (events == null) {
            return;
        }
        List<SiteEvent> shown = new ArrayList<>();
        for (SiteEvent event : events) {
            if (typeFilter == null || typeFilter.equals(event.getType())) {
                shown.add(event);
            }
        }
        addAll(shown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_history, parent, false);
        }
        SiteEvent event = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_time))
                .setText(ApiUtils.getTimeFromDate(event.getCreatedAt(), TimeZone.getTimeZone("UTC"), mTimeZone));
        ((TextView) convertView.findViewById(R.id.row_label)).setText(event.getLabel());
        return convertView;
    }
}
