/*
 * Shows the camera's timeline events between a start and an end time, given in the arguments, as a
 * grid of thumbnails. onCreateView builds the grid and calls refresh. refresh asks the host's
 * event manager for the events in that span and either shows them or shows an empty message. An
 * upsell flag swaps in a button that asks the host to present an offer. The inner adapter binds
 * each event to its start time, a type icon and a sprite image, and a tap asks the manager to open
 * that event.
 */
package com.galtalor.android.mss.sdk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Events/videos grid.
 */
public class LibraryDailyFragment extends Fragment {

    private static final String TAG_START = "start";
    private static final String TAG_STOP = "stop";
    private static final String TAG_UPSELL = "upsell";

    TextView mNoneEvents;
    GridView mEventsGridView;
    Button mUpsellButton;
    EventGridAdapter mAdapter;
    @Nullable
    private Calendar cal;
    @Nullable
    private SimpleDateFormat sdf;

    /**
     * The range and upsell flag are stored as arguments, so they survive the fragment being
     * recreated.
     */
    static LibraryDailyFragment newInstance(long start, long end, boolean shouldDisplayUpsell) {
        Bundle b = new Bundle();
        b.putLong(TAG_START, start);
        b.putLong(TAG_STOP, end);
        b.putBoolean(TAG_UPSELL, shouldDisplayUpsell);
        LibraryDailyFragment f = new LibraryDailyFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Built on first use in the camera's time zone, or the device's if no camera is available yet,
     * and reused on every later call.
     */
    private Calendar getCalendar() {
        if (cal == null) {
            if (getCamera() != null) {
                cal = new GregorianCalendar(getCamera().getTimeZone());
            } else {
                cal = new GregorianCalendar(TimeZone.getDefault());
            }
        }
        return cal;
    }

    /**
     * Event timestamps are treated as seconds and multiplied by 1000, so 3600 becomes 3600000 ms.
     * The result is hour and minute in the camera's time zone, or an empty string while detached.
     * The format keeps the locale and zone of its first use.
     */
    private String getEventTime(long timestamp) {
        String time;
        if (getCamera() != null && getCameraHost() != null) {
            if (sdf == null) {
                sdf = new SimpleDateFormat("HH:mm", getCameraHost().getLocale());
                sdf.setTimeZone(getCamera().getTimeZone());
            }
            Calendar calendar = getCalendar();
            calendar.setTimeInMillis(timestamp * 1000);
            time = sdf.format(calendar.getTime());
        } else {
            time = "";
        }
        return time;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.galtalor_sdk_fragment_library_day, container, false);

        mNoneEvents = (TextView) v.findViewById(R.id.events_none);
        mEventsGridView = (GridView) v.findViewById(R.id.events_gridview);
        mUpsellButton = (Button) v.findViewById(R.id.btn_upsell);
        mAdapter = new EventGridAdapter();
        mEventsGridView.setAdapter(mAdapter);

        if (getArguments() != null) {
            long start = getArguments().getLong(TAG_START);
            long end = getArguments().getLong(TAG_STOP);
            // Runs before the upsell check, so when the flag is set, any empty message shown by
            // refresh is hidden again below.
            refresh(start, end);
            if (getArguments().getBoolean(TAG_UPSELL, false)) {
                mUpsellButton.setVisibility(View.VISIBLE);
                mNoneEvents.setVisibility(View.GONE);
                mUpsellButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCameraHost().presentUpsell();
                    }
                });
            } else {
                mUpsellButton.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Does nothing while the host has no manager or camera, and must run after onCreateView
     * because it touches the views.
     */
    void refresh(long start, long end) {
        if (getManager() != null && getCamera() != null) {
            List<GaltalorTimelineEvent> list = getEventManager(getManager(), getCamera()).getEventsBetween(start, end);
            // An empty span hides the grid and leaves the adapter's previous list in place.
            if (list.size() == 0) {
                mNoneEvents.setVisibility(View.VISIBLE);
                mEventsGridView.setVisibility(View.GONE);
            } else {
                mNoneEvents.setVisibility(View.GONE);
                mEventsGridView.setVisibility(View.VISIBLE);
                mAdapter.refresh(list);
            }
        }
    }

    @NonNull
    private GaltalorTimelineEventManager getEventManager(@NonNull CameraManagerFragment manager, @NonNull GaltalorVideoDevice camera) {
        return manager.getEventManager(camera);
    }

    @Nullable
    private CameraManagerFragment getManager() {
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    @Nullable
    private GaltalorVideoDevice getCamera() {
        return getCameraHost() != null ? getCameraHost().getCamera() : null;
    }

    @Nullable
    private GaltalorCameraPlayerHost getCameraHost() {
        // Throws ClassCastException if the activity does not implement GaltalorCameraPlayerHost.
        // Returns null when detached.
        return (GaltalorCameraPlayerHost) getActivity();
    }


    class EventGridAdapter extends BaseAdapter {

        private List<GaltalorTimelineEvent> mEvents = new ArrayList<>();

        /**
         * The list is swapped and the grid redrawn only when the new list differs by equals, so a
         * refresh with the same events causes no rebind.
         */
        void refresh(List<GaltalorTimelineEvent> evts) {
            if (!mEvents.equals(evts)) {
                mEvents = evts;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public GaltalorTimelineEvent getItem(int position) {
            return mEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the hash of the event's UUID, so they follow the event rather than its
            // position.
            return getItem(position).camera_event_u_u_i_d.hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            GaltalorTimelineEvent event = getItem(position);

            // A row is inflated only when no recycled row is offered; a reused row has every field
            // below set again.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.galtalor_sdk_library_event, parent, false);
            }

            // The listener is replaced on every bind, so a recycled row opens the event at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getManager() != null) {
                        getManager().requestEvent(getItem(position));
                    }
                }
            });

            TextView eventTime = (TextView) convertView.findViewById(R.id.event_time);
            eventTime.setText(getEventTime(event.getStartTime()));

            // Motion is the icon for any type other than tag or smoke.
            int eventTypeId = R.drawable.ic_event_motion;
            switch (event.getType()) {
                case EVENT_TYPE_TAG:
                    eventTypeId = R.drawable.ic_event_tag;
                    break;
                case EVENT_TYPE_SMOKE:
                    eventTypeId = R.drawable.ic_event_smoke;
                    break;
                default:
                    break;
            }
            ImageView eventType = (ImageView) convertView.findViewById(R.id.pic_type_event);
            eventType.setImageDrawable(ContextCompat.getDrawable(getContext(), eventTypeId));

            if (getCamera() != null) {
                // Only with a camera available: the sprite URL is loaded through Glide as a
                // bitmap, with its source data cached on disk and a progress placeholder shown
                // until the sprite view target receives the image.
                String eventUrl = getCamera().getEventMedia(getItem(position), GaltalorTimelineEvent.GaltalorTimelineEventMediaFormat.EVENT_MEDIA_SPRITE);
                SpriteCircleImageView pic = (SpriteCircleImageView) convertView.findViewById(R.id.event_pic);
                GaltalorGlideUrlNoToken url = new GaltalorGlideUrlNoToken(eventUrl);
                Glide.with(getActivity()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ic_progress).into(new SpriteCircleImageView.SpriteViewTarget(pic));
            }

            return convertView;
        }
    }

}
