/*
 * Bottom sheet that shows one tab and one ViewPager page per calendar day, from the oldest day in
 * the camera's history span up to today. getDaysList builds the shared mDays list, which both the
 * tabs and the pager adapter read. refresh either updates the time bounds of the pages already
 * shown, or rebuilds the tabs and pages when the day labels change. Each page is a
 * LibraryDailyFragment created with the UTC start and end of its day. The host activity supplies
 * the camera through GaltalorCameraPlayerHost, and the sheet height comes from the fragment
 * arguments.
 */
package com.galtalor.android.mss.sdk;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;

public class LibraryFragment extends BottomSheetDialogFragment {
    /**
     * Argument key for the sheet height, either a pixel value or a LayoutParams constant such as
     * WRAP_CONTENT.
     */
    public static final String TAG_HEIGHT = "height";
    private TabLayout mTabLayout;
    private ViewPager viewPager;
    private RelativeLayout mTabsContainer;
    private LibraryViewPagerAdapter viewPagerAdapter;

    /**
     * Days currently shown. The adapter reads this list for its page count and page bounds, so it
     * must be replaced before notifyDataSetChanged is called.
     */
    private List<LibraryDailyData> mDays = new ArrayList<>();


    static LibraryFragment newInstance(int height){
        Bundle args = new Bundle();
        // Kept in the arguments rather than in a field so the framework restores it when it
        // recreates the fragment.
        args.putInt(TAG_HEIGHT, height);

        LibraryFragment instance = new LibraryFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.galtalor_sdk_fragment_library, container,false);

        int finalHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(getArguments() != null){
            // Without arguments or without the key, the root keeps WRAP_CONTENT.
            finalHeight = getArguments().getInt(TAG_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final int layoutHeight = finalHeight;
        // The height is applied on the first layout only. The done flag stops each later layout
        // pass from resetting the height and calling requestLayout again.
        mainView.findViewById(R.id.root).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            private boolean done = false;
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(!done) {
                    view.getLayoutParams().height = layoutHeight;
                    view.requestLayout();
                    done=true;
                }
            }
        });

        mTabsContainer = (RelativeLayout) mainView.findViewById(R.id.library_tabs_container);
        viewPagerAdapter = new LibraryViewPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) mainView.findViewById(R.id.library_viewpager);
        viewPager.setAdapter(viewPagerAdapter);
        // Keeps one page on each side of the current one alive; refreshItem updates only pages
        // that are still added.
        viewPager.setOffscreenPageLimit(1);
        mTabLayout = (TabLayout) mainView.findViewById(R.id.library_tabs);
        mTabLayout.setTabTextColors(ContextCompat.getColorStateList(getActivity(), R.color.black));
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.grey_dark));
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setSmoothScrollingEnabled(true);
        // Tab clicks move the pager, and the page change listener below moves the tab selection,
        // so the two stay in step.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        // In the layout editor preview, the tab strip is hidden.
        if(mainView.isInEditMode()){
            mTabsContainer.setVisibility(View.GONE);
        }

        // Landscape hides the whole sheet; portrait shows it.
        setLayoutConfiguration(mainView, getResources().getConfiguration().orientation);

        // First fill of the tabs and pages.
        refresh();

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            // FLAG_DIM_BEHIND with a zero dim amount leaves the content behind the sheet undimmed.
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    /**
     * Day lists are compared by their concatenated labels only. If the labels match, the existing
     * pages get the current days' time bounds instead of being rebuilt.
     */
    void refresh(){
        // Labels are weekday names plus today's label. With a span of 2 on a Wednesday, the string
        // is Monday, Tuesday, then today's text. The next day it starts with Tuesday, the strings
        // differ, and the tabs are rebuilt.
        List<LibraryDailyData> currentDays = getDaysList();
        if(LibraryDailyData.getDaysString(mDays).equals(LibraryDailyData.getDaysString(currentDays))){
            /*No need to reset fragements*/
            mDays = currentDays;
            refreshListsEvents();
        }
        else {
            insertTabs();
        }
    }

    private void insertTabs() {
        // All tabs are removed, and the day list is rebuilt from the current time before new tabs
        // are added in list order.
        mTabLayout.removeAllTabs();
        mDays = getDaysList();
        TabLayout.Tab tab;

        for (LibraryDailyData day : mDays) {
            tab = mTabLayout.newTab();
            tab.setText(day.day);
            mTabLayout.addTab(tab);
        }

        // Selecting the last tab opens the sheet on the newest day, which is today when a camera
        // is present.
        TabLayout.Tab lastTab = mTabLayout.getTabAt(mTabLayout.getTabCount() - 1);
        if(lastTab != null)
            lastTab.select();

        // Scrolls the strip so the selected rightmost tab is in view.
        mTabLayout.fullScroll(View.FOCUS_RIGHT);

        // Runs after mDays is replaced. Because getItemPosition returns POSITION_NONE, every page
        // is recreated from the new days.
        viewPagerAdapter.notifyDataSetChanged();
    }

    private void refreshListsEvents() {
        // Bounded by both sizes so no index is read past the end of either list.
        for (int i = 0; i < viewPagerAdapter.getCount() && i < mDays.size(); i++) {
            viewPagerAdapter.refreshItem(i, mDays.get(i));
        }
    }

    private List<LibraryDailyData> getDaysList(){

        List<LibraryDailyData> days = new ArrayList<>();

        long time = System.currentTimeMillis();
        // Today comes first, labeled with the string resource, and anchors the backward walk.
        days.add(new LibraryDailyData(getActivity().getString(R.string.BV_001_txt_today), time));

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());

        // Without a host camera, the list holds only today and is left unreversed.
        if(getCameraHost() != null && getCameraHost().getCamera() != null) {
            int historySpan = getCameraHost().getCamera().getCVRTimelineSpan();

            for(int i=0; i < historySpan; i++){
                // Steps back 86,400,000 ms per day from the current moment, so each entry keeps
                // today's time of day.
                time = time - 1000 * 60 * 60 * 24;
                String day = sdf.format(new Date(time));
                if (day != null) {
                    // EEEE gives the full weekday name in the default locale. The name is
                    // lowercased and then its first letter is capitalized, so it comes out as, for
                    // example, Monday.
                    StringBuilder strBuilder = new StringBuilder(day.toLowerCase());
                    strBuilder.setCharAt(0, Character.toUpperCase(strBuilder.charAt(0)));
                    day = strBuilder.toString();

                    days.add(new LibraryDailyData(day, time));
                }
            }
            // Reversal puts the oldest day first and today last; for example, a span of 2 gives
            // two days back, then yesterday, then today.
            Collections.reverse(days);
        }

        return days;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView may be null here, in which case setLayoutConfiguration does nothing.
        setLayoutConfiguration(getView(), newConfig.orientation);
    }

    private void setLayoutConfiguration(View view, int orientation){
        int visibility = orientation==Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        if(view != null)
            view.setVisibility(visibility);
    }

    @Nullable
    private GaltalorCameraPlayerHost getCameraHost(){
        // The host activity must implement GaltalorCameraPlayerHost, or this cast throws. The result
        // is null when the fragment is not attached.
        return  (GaltalorCameraPlayerHost) getActivity();
    }

    /**
     * A tab label together with the UTC day that contains a given instant, stored as start and end
     * epoch milliseconds.
     */
    static class LibraryDailyData {

        private String day;
        private long start;
        private long end;

        private final Calendar calUTC;

        LibraryDailyData(String day, long timeInDay) {

            //Contains UTC calendar data

            this.calUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            this.day = day;

            // Any instant inside a UTC day, say 15:30, gives a start of 00:00:00.000 and an end of
            // 23:59:59.000 of that day. The milliseconds stay zero from the first truncation.
            calUTC.setTime(new Date(timeInDay));

            calUTC.set(Calendar.HOUR_OF_DAY, 0);
            calUTC.set(Calendar.MINUTE, 0);
            calUTC.set(Calendar.SECOND, 0);
            calUTC.set(Calendar.MILLISECOND, 0);

            start = calUTC.getTimeInMillis();

            calUTC.set(Calendar.HOUR_OF_DAY, 23);
            calUTC.set(Calendar.MINUTE, 59);
            calUTC.set(Calendar.SECOND, 59);

            end = calUTC.getTimeInMillis();
        }

        /**
         * Labels are joined without a separator; refresh compares the resulting strings.
         */
        static String getDaysString(List<LibraryDailyData> days){
            StringBuilder sb = new StringBuilder();
            for(LibraryDailyData day : days)
                sb.append(day.day);

            return sb.toString();
        }

        @Override
        public String toString() {
            // Readable dump of the label and bounds, with the dates printed in the default zone.
            return day +
                    " starts at : " + new Date(start) +
                    " and ends at : " + new Date(end) + "\n";
        }

    }

    /**
     * Inner class that reads the fragment's mDays directly, so its count and page bounds follow
     * the current list.
     */
    class LibraryViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a position to the page last created for it, so refreshItem can reach that page.
         */
        private WeakHashMap<Integer, LibraryDailyFragment> mInstances = new WeakHashMap<>();

        LibraryViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The flag is true only for the first page when there are fewer than three days; for
            // example, the days yesterday and today give true for page 0.
            LibraryDailyFragment fragment = LibraryDailyFragment.newInstance(
                    mDays.get(position).start,
                    mDays.get(position).end,
                    position == 0 && getCount() < 3);
            // Recorded so refreshItem can reach this page later.
            mInstances.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mDays.size();
        }

        /**
         * Pages are rebuilt with the new days' bounds when the days change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        void refreshItem(int i, LibraryDailyData dailyData){
            LibraryDailyFragment instance = mInstances.get(i);
            // Pages never created or already detached are left alone. A page recreated later reads
            // its bounds from mDays in getItem.
            if(instance != null && instance.isAdded())
                instance.refresh(dailyData.start, dailyData.end);
        }
    }
}
