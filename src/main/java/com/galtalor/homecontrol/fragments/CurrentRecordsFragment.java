/*
 * Lists the recordings currently running at one site and lets the user stop each one. onCreate
 * reads the site id from the arguments, builds the adapter with a stop-button listener and
 * requests the running-video list at once. The reply is parsed into Video items and appended to
 * the adapter, which onCreateView attaches to the inflated ListView. A stop button carries its
 * Video as the view tag, and a successful stop call removes that item from the adapter.
 */
package com.galtalor.homecontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.CurrentRecordsAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Video;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.UtilsMessage;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The sequence of records view fragment.
 */
public class CurrentRecordsFragment extends BaseFragment {
	private CurrentRecordsAdapter mAdapter;
	private AccountManager mHelper;
	private String mSiteId;

	/**
	 * Stores the site id in the arguments bundle so it is still there when the fragment is
	 * recreated; onCreate reads it back under the same key.
	 */
	public static CurrentRecordsFragment newInstance(String siteId) {
		CurrentRecordsFragment f = new CurrentRecordsFragment();

		Bundle b = new Bundle();
		b.putString("selected_site_position", siteId);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();

		// Without arguments mSiteId stays null and is passed as null to the adapter and to both
		// API calls below.
		if (b != null) mSiteId = b.getString("selected_site_position");

		mHelper =  AccountManager.Companion.get();
		mAdapter = new CurrentRecordsAdapter(getActivity(),mSiteId);
		mAdapter.setUpAltButtons(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Video video = (Video) v.getTag();
				// The Video comes from the button's tag, so the adapter must tag each stop button
				// with its item; that item's camera id selects which recording to stop.
				getApi().stopRecording(mHelper.getToken(), mSiteId,video.getCameraId(), new Callback<BaseResponse>() {
					@Override
					public void success(BaseResponse baseResponse, Response response) {
						if(baseResponse.isOk()){
							mAdapter.remove(video);
						}else {
							// A reply that is not ok shows the same stop error as a transport
							// failure.
							failure(null);
						}
					}
					@Override
					public void failure(RetrofitError retrofitError) {
						UtilsMessage.showError(getActivity(),R.string.currentRecords_error_stopRecord);
					}
				});

			}
		});
		/* Take the records being made - asynchronous method */
		getApi().getVideoList(mHelper.getToken(), mSiteId,true,new Callback<BaseResponse>() {
			@Override
			public void success(BaseResponse baseResponse, Response response) {
				// This request passes true for the flag that DoneRecordsFragment passes as false
				// for its video list, so both fragments use the same endpoint method with opposite
				// flags.
				if(baseResponse.isOk()){
					onRecordsLoaded(baseResponse.getPayload());
				}else {
					failure(null);
				}
			}
			@Override
			public void failure(RetrofitError retrofitError) {
				UtilsMessage.showError(getActivity(), R.string.currentRecords_error_getRecords);
			}
		});
	}

	/**
	 * Parses the payload into Video items and appends them after whatever the adapter already
	 * holds.
	 */
	private void onRecordsLoaded(JsonObject payload) {
		List<Video> items = ApiUtils.parsePayloadItems(payload, Video.class);
		mAdapter.addAll(items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_current_records, container, false);
		ListView listView = (ListView) v;
		listView.setAdapter(mAdapter);
		return v;
	}
}
