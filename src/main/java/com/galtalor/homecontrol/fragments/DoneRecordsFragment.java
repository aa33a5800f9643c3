/*
 * Shows the past image and video records of one site in one list and plays a video on demand.
 * onCreate reads the site id, builds the adapter with a play-button listener and starts two list
 * requests. Both are answered by this fragment's success, which parses each batch as Image or
 * Video according to the request URL, sorts it and appends it to the adapter. A play click fetches
 * a stream for the tagged Video behind a progress dialog and opens VideoViewActivity with the
 * stream location.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.activities.VideoViewActivity;
import com.galtalor.homecontrol.adapters.DoneRecordsAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Image;
import com.galtalor.homecontrol.api.bean.Stream;
import com.galtalor.homecontrol.api.bean.Video;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.bean.LibraryItem;
import com.galtalor.homecontrol.utils.UtilsMessage;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The historic sequences of records view fragment.
 */
public class DoneRecordsFragment extends BaseFragment implements Callback<BaseResponse> {
    private DoneRecordsAdapter mAdapter;
    private String             mSiteId;
    private AccountManager     mHelper;

    public static DoneRecordsFragment newInstance(String siteId) {
        DoneRecordsFragment f = new DoneRecordsFragment();

        Bundle b = new Bundle();
        b.putString("selected_site_position", siteId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Take Id of site selected */
        Bundle b = getArguments();
        // Without arguments the site id stays null for the adapter and for every request.
        if (b != null) mSiteId = b.getString("selected_site_position");

        mHelper =  AccountManager.Companion.get();
        mAdapter = new DoneRecordsAdapter(getActivity(),mSiteId);
        mAdapter.setUpAltButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Video video = (Video) v.getTag();
                // The dialog is indeterminate, and both callback paths dismiss it before doing
                // anything else, so any new branch must dismiss it too.
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null,
                        getString(R.string.getting_flux), true /* indeterminate */);
                getApi().playVideo(mHelper.getToken(), mSiteId,video.getVideoId(),new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        progressDialog.dismiss();
                        if(baseResponse.isOk()){
                            // The payload holds a single Stream; its location is the address
                            // handed to the video activity.
                            Stream stream = ApiUtils.parsePayloadItem(baseResponse.getPayload(), Stream.class);
                            startActivity(VideoViewActivity.createIntent(getActivity(), stream.getLocation(), null, 0));
                        }else {
                            failure(null);
                        }
                    }
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        progressDialog.dismiss();
                        UtilsMessage.showError(getActivity(), R.string.doneRecords_error_loadStream);
                    }
                });

            }
        });
        /* Take list of historic images records - asynchrone method */
        getApi().getImageList(mHelper.getToken(), mSiteId, this);

        /* Take list of historic videos records - asynchrone method */
        getApi().getVideoList(mHelper.getToken(), mSiteId, false, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_done_records, container, false);
        ListView listView = (ListView) v;
        listView.setAdapter(mAdapter);
        return v;
    }

    /**
     * Batches from the image and video requests arrive in either order; each is sorted on its own
     * with LibraryItemComparator and appended, so the adapter holds two sorted runs one after the
     * other rather than one merged order.
     */
    private void onLibraryItemsLoaded(JsonObject payload, String url) {
        // The lock keeps the two callbacks from interleaving their parse, sort and add steps.
        synchronized (this) {
            List<? extends LibraryItem> items;
            // The request URL picks the bean class: a URL containing /library/image/ is parsed as
            // Image, and any other URL, such as the video list, is parsed as Video.
            if(isImageCallback(url)) items = ApiUtils.parsePayloadItems(payload, Image.class);
            else items = ApiUtils.parsePayloadItems(payload, Video.class);
            Collections.sort(items, LibraryItem.LibraryItemComparator.getInstance());

            mAdapter.addAll(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    /*********/
    /* Listener */
    /*********/
    @Override
    public void success(BaseResponse baseResponse, Response response) {
        // Both list requests land here; a reply that is not ok shows the same library error as a
        // transport failure.
        if(baseResponse.isOk()){
            onLibraryItemsLoaded(baseResponse.getPayload(), response.getUrl());
        }else {
            failure(null);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        UtilsMessage.showError(getActivity(), R.string.doneRecords_error_loadLibrary);
    }

    /**
     * A plain substring test, so it depends on the image endpoint path containing this segment and
     * the video path not containing it.
     */
    private static boolean isImageCallback(String url) {
        return url.contains("/library/image/");
    }
}
