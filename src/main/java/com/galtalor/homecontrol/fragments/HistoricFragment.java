/*
 * Shows a site's event history for one day in a list, filtered by one of three tabs. onCreate
 * resolves the site id and its time zone and builds the adapter. onCreateView wires the header,
 * the tabs and swipe handling, then requests today's events, and the date menu item requests
 * another day through loadHistory. Each response is kept in mEvents. Tab clicks and swipes refill
 * the adapter from that list using the selected tab's tag, so switching tabs never calls the
 * server again.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.adapters.HistoryAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Site;
import com.galtalor.homecontrol.api.bean.SiteEvent;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.OnSwipeTouchListener;
import com.galtalor.homecontrol.utils.TypefaceCache;
import com.galtalor.homecontrol.utils.UtilsMessage;
import com.galtalor.homecontrol.views.CustomDatePicker;
import com.galtalor.homecontrol.views.FontButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoricFragment extends BaseFragment {

    /**
     * Size of mTabs. initTab fills indexes 0 to 2, and swipes keep mCurrIdx between 0 and NB_TABS
     * - 1.
     */
    private static final int NB_TABS = 3;

    private HistoryAdapter mAdapter;
    /**
     * The full, unfiltered result of the last successful request. Every tab switch filters this
     * list again instead of calling the server.
     */
    private List<SiteEvent> mEvents;
    private TextView mHeader;
    private String mSiteId;
    /**
     * Stays null when the fragment has no arguments, is not attached to a HomeActivity, or the
     * site id is not in that activity's list. It is passed as is to the adapter and to getApiDate.
     */
    private TimeZone mSiteTimeZone;
    private FontButton[] mTabs;
    /**
     * Index of the selected tab. It is kept on the fragment so onViewCreated can select the same
     * tab again when the view is rebuilt.
     */
    private int mCurrIdx = 0;

    @InjectView(R.id.progress)
    ProgressBar mProgress;

    @InjectView(R.id.list)
    ListView mList;

    View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selects only the clicked button and gives it the bold font, gives every other button
            // the book font, and records the clicked button's index in mCurrIdx.
            for (int i = 0; i < mTabs.length; i++) {
                Button b = mTabs[i];
                boolean match = b.equals(v);
                b.setSelected(match);
                Typeface typeface = null;
                if (match) {
                    mCurrIdx = i;
                    typeface = TypefaceCache.get(getActivity(), "fonts/Gotham-Bold-clean.ttf");
                } else {
                    typeface = TypefaceCache.get(getActivity(), "fonts/gotham-book-clean.ttf");
                }
                b.setTypeface(typeface);
            }
            // The clicked view's tag is the filter given to initTab: null for the all tab, "alarm"
            // or "security" for the other two.
            mAdapter.clear();
            mAdapter.addAll(mEvents, (String) v.getTag());
            mList.clearChoices();
            if (mAdapter.getCount() != 0) {
                // Position 0 is the non-selectable header added in onCreateView, so position 1 is
                // the first event row.
                mList.setItemChecked(1, true);
            }
            mList.requestLayout();
        }
    };

    /**
     * The site id is stored under the "selected_site_position" key, and onCreate reads it back
     * into mSiteId.
     */
    public static HistoricFragment newInstance(String selectedSite) {
        HistoricFragment fragment = new HistoricFragment();
        Bundle args = new Bundle();
        args.putString("selected_site_position", selectedSite);
        fragment.setArguments(args);
        return fragment;
    }

    private Callback<BaseResponse> mHistoryCallback = new Callback<BaseResponse>() {
        @Override
        public void success(BaseResponse baseResponse, Response response) {
            // A response whose isOk is false goes through failure(null). It therefore hides the
            // progress bar and shows the same load error as a network failure.
            if (baseResponse.isOk()) {
                mEvents = ApiUtils.parsePayloadItems(baseResponse.getPayload(), SiteEvent.class);
                // When the fragment is detached, the events stay in mEvents and onViewCreated
                // displays them once a view exists.
                if (getActivity() != null) {
                    onHistoryLoaded();
                }
            } else {
                failure(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mProgress.setVisibility(View.GONE);
            UtilsMessage.showError(getActivity(),
                    R.string.historic_error_load);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSiteId = getArguments().getString("selected_site_position");
            Activity act = getActivity();
            if (act instanceof HomeActivity) {
                List<Site> sites = ((HomeActivity) act).getSitesList();
                Site site = new Site();
                site.setSiteId(mSiteId);
                if (sites != null) {
                    // indexOf compares with equals, so the lookup only succeeds if Site.equals
                    // matches a site that carries just this id.
                    int idx = sites.indexOf(site);
                    if (idx > -1) {
                        site = sites.get(idx);
                        mSiteTimeZone = TimeZone.getTimeZone(site.getTimezone());
                    }
                } else {
                    Log.e(HistoricFragment.class.getName(), "cannot get timezone from null site list");
                    // Only a null list falls back to the device's zone. A site missing from a
                    // non-null list leaves mSiteTimeZone null.
                    mSiteTimeZone = TimeZone.getDefault();
                }
            }
        }
        // Created here rather than in onCreateView so the adapter and the loaded events outlive a
        // rebuilt view.
        mAdapter = new HistoryAdapter(getActivity(), mSiteTimeZone);
        mTabs = new FontButton[NB_TABS];
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_history);
        }
        // Called here so the history menu with the date-picker action is offered whenever the
        // fragment resumes.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            // Consumes the date action; every other item goes to the base implementation.
            case R.id.action_pick_date:
                showDatePicker();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private void showDatePicker() {
        Dialog dpg = new CustomDatePicker(getActivity(), new CustomDatePicker.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Loads only while the picker's view is on screen. The values reach loadHistory
                // unchanged, and it compares month with Calendar.MONTH, so the month must be
                // zero-based.
                if (view.isShown()) {
                    loadHistory(year, monthOfYear, dayOfMonth);
                }
            }
        });
        // Window features must be requested before the dialog is shown, since they cannot be added
        // once its content is set.
        dpg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dpg.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_historic, container, false);
        // Injection must come first, because only it sets mList, used by the next lines, and
        // mProgress, used by loadHistory.
        ButterKnife.inject(this, layout);
        mHeader = (TextView) inflater.inflate(R.layout.timeline_header, mList, false);
        // Added before setAdapter because older platform versions reject addHeaderView once an
        // adapter is set. Marking the header not selectable keeps it out of choices, which is why
        // event rows start at position 1.
        mList.addHeaderView(mHeader, null, false);
        mList.setAdapter(mAdapter);
        // The index is the tab's slot in mTabs and fixes the order swipes follow. The tag becomes
        // the adapter's filter.
        initTab((FontButton) ButterKnife.findById(layout, R.id.all_tab), null, 0);
        initTab((FontButton) ButterKnife.findById(layout, R.id.alerts_tab), "alarm", 1);
        initTab((FontButton) ButterKnife.findById(layout, R.id.protection_tab), "security", 2);
        Calendar c = Calendar.getInstance();
        // The first load always uses the device's current date. mHeader must exist before this
        // call, because loadHistory sets its text.
        loadHistory(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        mList.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            @Override
            public void onSwipeLeft() {
                // Swiping left moves to the next tab and swiping right to the previous one. At
                // either end the gesture is ignored.
                if (mCurrIdx < NB_TABS - 1) {
                    ++mCurrIdx;
                    launch();
                }
            }

            @Override
            public void onSwipeRight() {
                if (mCurrIdx > 0) {
                    --mCurrIdx;
                    launch();
                }
            }

            private void launch() {
                // Reuses the click handler, so selection, fonts and list contents change exactly
                // as they do for a tap.
                mTabListener.onClick(mTabs[mCurrIdx]);
            }
        });
        return layout;
    }

    /**
     * Makes the same font choice as the click handler, based on the button's current selected
     * state.
     */
    private void setTypefaceOnTab(Button b) {
        Typeface typeface;
        if (b.isSelected()) {
            typeface = TypefaceCache.get(getActivity(), "fonts/Gotham-Bold-clean.ttf");
        } else {
            typeface = TypefaceCache.get(getActivity(), "fonts/gotham-book-clean.ttf");
        }
        b.setTypeface(typeface);
    }

    private void initTab(FontButton b, String tag, int idx) {
        // idx must be below NB_TABS, or this array write throws.
        mTabs[idx] = b;
        b.setTag(tag);
        b.setOnClickListener(mTabListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows a response that arrived while the fragment was detached, or events kept from an
        // earlier view.
        if (mEvents != null) {
            onHistoryLoaded();
        }
        // On first creation mCurrIdx is 0, so the all tab starts selected.
        for (int i = 0; i < mTabs.length; ++i) {
            mTabs[i].setSelected(i == mCurrIdx);
            setTypefaceOnTab(mTabs[i]);
        }
    }

    private void loadHistory(int year, int month, int day) {
        AccountManager acctMgr = AccountManager.Companion.get();
        // Empties the list at once, while mEvents keeps the previous day's events until the new
        // response replaces them.
        mAdapter.clear();
        mProgress.setVisibility(View.VISIBLE);
        Calendar currDate = Calendar.getInstance();
        // Computed before the lines below overwrite currDate with the requested date.
        boolean isToday = currDate.get(Calendar.YEAR) == year
                && currDate.get(Calendar.MONTH) == month
                && currDate.get(Calendar.DAY_OF_MONTH) == day;
        // set the header
        currDate.set(Calendar.YEAR, year);
        currDate.set(Calendar.MONTH, month);
        currDate.set(Calendar.DAY_OF_MONTH, day);
        DateFormat df = SimpleDateFormat.getDateInstance();
        // For the current day the header reads the today string, a space and the date. For any
        // other day it starts with a lone space. The date uses the default locale's default date
        // style.
        mHeader.setText((isToday ? getString(R.string.today) : "") + " " + df.format(currDate.getTime()));

        // Both bounds come from getApiDate for the same day in the site's zone, differing only in
        // the boolean flag. The response arrives in mHistoryCallback.
        getApi().getAllHistory(acctMgr.getToken(), mSiteId,
                ApiUtils.getApiDate(year, month, day, true, mSiteTimeZone),
                ApiUtils.getApiDate(year, month, day, false, mSiteTimeZone), -1, mHistoryCallback);
    }

    /**
     * Shows only the events matching the selected tab, in place of what the adapter held, so a
     * later response replaces an earlier one.
     */
    private void onHistoryLoaded() {
        mProgress.setVisibility(View.GONE);
        mAdapter.clear();
        // If no tab is selected, the adapter stays empty.
        for (Button b : mTabs) {
            if (b.isSelected()) {
                mAdapter.addAll(mEvents, (String) b.getTag());
            }
        }
        if (mAdapter.getCount() != 0) {
            mList.setItemChecked(1, true);
        }
    }
}
