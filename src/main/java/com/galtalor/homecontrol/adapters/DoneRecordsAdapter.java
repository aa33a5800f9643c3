/*
 * Binds each LibraryItem, either an Image or a Video, to a row with its date, kind label and
 * thumbnail. The thumbnail comes from the item's stored preview. When the item has none yet,
 * getView starts a load through ApiUtils with the account token, the site id and the item's id,
 * passing the ImageView and the item along. Videos also get the shared play listener.
 */
package com.galtalor.homecontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.Image;
import com.galtalor.homecontrol.api.bean.Video;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.bean.LibraryItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Images and videos of the library with their thumbnail and date. Videos also get a play button
 * that carries the Video as the tag.
 */
public class DoneRecordsAdapter extends ArrayAdapter<LibraryItem> {

    private final String mSiteId;
    private View.OnClickListener mPlayListener;

    /**
     * context must be an Activity: the thumbnails are shown on its UI thread.
     */
    public DoneRecordsAdapter(Context context, String siteId) {
        super(context, R.layout.row_done_record);
        mSiteId = siteId;
    }

    public void setUpAltButtons(View.OnClickListener playListener) {
        mPlayListener = playListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_done_record, parent, false);
        }
        LibraryItem item = getItem(position);
        // getDate reads the creation time as UTC, and a null date leaves the time text blank
        // rather than reaching format.
        Date date = ApiUtils.getDate(item.getCreatedAt(), TimeZone.getTimeZone("UTC"));
        ((TextView) convertView.findViewById(R.id.row_time)).setText(date == null ? ""
                : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date));

        // setImageBitmap with a null preview clears any image a recycled row was showing.
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.row_thumbnail);
        // A fetched thumbnail is kept on the item, so it is fetched once.
        thumbnail.setImageBitmap(item.getPreview());
        // The token is read again on each bind, so loads started later use the current one.
        String token = AccountManager.Companion.get().getToken();
        // This cast throws ClassCastException if the adapter was built with a context that is not
        // an Activity.
        Activity activity = (Activity) getContext();

        TextView label = (TextView) convertView.findViewById(R.id.row_label);
        View play = convertView.findViewById(R.id.record_play_button);
        // Anything that is not a Video is cast to Image below, so items must be one of these two
        // kinds.
        if (item instanceof Video) {
            Video video = (Video) item;
            label.setText(R.string.adapter_video);
            // Visibility is set in both branches because a recycled row may switch between a video
            // and an image.
            play.setVisibility(View.VISIBLE);
            play.setTag(video);
            play.setOnClickListener(mPlayListener);
            // Once the item holds a preview, hasPreview stops any further load for it.
            if (!item.hasPreview()) {
                ApiUtils.loadPreviewFromLibraryWithCorrectMethod(activity, token, mSiteId, video.getVideoId(), thumbnail, item);
            }
        } else {
            label.setText(R.string.adapter_image);
            play.setVisibility(View.GONE);
            if (!item.hasPreview()) {
                ApiUtils.loadImageFromLibraryWithCorrectMethod(activity, token, mSiteId, ((Image) item).getImageId(), thumbnail, item);
            }
        }
        return convertView;
    }
}
