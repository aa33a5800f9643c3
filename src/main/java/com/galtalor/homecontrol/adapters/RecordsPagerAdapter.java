package com.galtalor.homecontrol.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtalor.homecontrol.fragments.CurrentRecordsFragment;
import com.galtalor.homecontrol.fragments.DoneRecordsFragment;

/**
 * Pages of the records tabs, in the order of the layout's tab buttons: recordings in progress,
 * then the library.
 */
public class RecordsPagerAdapter extends FragmentPagerAdapter {

    private final String mTitle;
    private final String mSiteId;

    /**
     * TabsFragment builds it by reflection with exactly these parameter types.
     */
    public RecordsPagerAdapter(FragmentManager fm, String title, String siteId) {
        super(fm);
        mTitle = title;
        mSiteId = siteId;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? CurrentRecordsFragment.newInstance(mSiteId) : DoneRecordsFragment.newInstance(mSiteId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * The action bar title, the same for both pages.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle;
    }
}
