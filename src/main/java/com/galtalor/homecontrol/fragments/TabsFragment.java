/*
 * Shows a ViewPager whose adapter class and layout are chosen by the caller, with a row of tab
 * buttons kept in step with the pager. onCreate reads the arguments and builds the adapter by
 * reflection. onCreateView inflates the layout, binds the views, hooks up the pager and collects
 * the tabs. Tab clicks and page selections both go through changeTab, which records the current
 * index that onResume uses for the action bar title.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.utils.SharedPrefUtils;
import com.galtalor.homecontrol.utils.TypefaceCache;
import com.galtalor.homecontrol.views.FontButton;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class TabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String TITLE_ARG = "titleIdArg";
    private static final String ADAPTER_CLASS_ARG = "adapterClassArg";
    private static final String LAYOUT_RES_ID_ARG = "layoutResIdArg";
    /**
     * Index of the selected tab, set by changeTab and read in onResume for the title.
     */
    private int mCurrIdx;

    private PagerAdapter mAdapter;
    private String mSiteId;

    @InjectView(R.id.pager)
    ViewPager mPager;

    @InjectView(R.id.tabs)
    LinearLayout mTabsLayout;

    private List<Button> mTabs;
    private int mLayoutResId;

    public TabsFragment() {
        // Required empty public constructor
    }

    /**
     * adapterClass must have a public constructor taking a FragmentManager and two Strings, which
     * onCreate looks up by reflection.
     */
    public static TabsFragment newInstance(String siteId, int layoutResId, Class<? extends PagerAdapter> adapterClass) {
        TabsFragment fragment = new TabsFragment();
        Bundle args = new Bundle();

        args.putString(SharedPrefUtils.STATE_SITE_POSITION, siteId);
        args.putInt(LAYOUT_RES_ID_ARG, layoutResId);
        args.putSerializable(ADAPTER_CLASS_ARG, adapterClass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mTabs = new ArrayList<>();

        Class<? extends PagerAdapter> cls = null;

        Bundle args = getArguments();
        if (args != null) {
            Log.e("###", args.getSerializable(ADAPTER_CLASS_ARG) + "");
            mSiteId = args.getString(SharedPrefUtils.STATE_SITE_POSITION);
            mLayoutResId = args.getInt(LAYOUT_RES_ID_ARG);
            cls = (Class<? extends PagerAdapter>) args.getSerializable(ADAPTER_CLASS_ARG);
        }
        try {
            // getConstructor finds public constructors only. The arguments are the child fragment
            // manager, the device title and the site id. On any exception mAdapter stays null, and
            // onResume checks for that.
            Constructor<?> ctor = cls.getConstructor(FragmentManager.class, String.class, String.class);
            mAdapter = (PagerAdapter) ctor.newInstance(getChildFragmentManager(), getString(R.string.title_device),mSiteId);
        }
        catch (Exception e) {
            Log.e("###", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from the arguments must contain the pager and tabs ids, as both bindings are
        // required.
        View v = inflater.inflate(mLayoutResId, container, false);
        ButterKnife.inject(this, v);

        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // Runs after injection because it reads mTabsLayout.
        initTabs();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActionBar();
        if (mAdapter != null) {
            CharSequence title = mAdapter.getPageTitle(mCurrIdx);
            if (actionBar != null && title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabs.size(); i++) {
                Button btn = mTabs.get(i);
                // Finds the index of the clicked button so that changeTab and setCurrentItem agree
                // on it; if the page changes, onPageSelected calls changeTab again with the same
                // index.
                if (v.equals(btn)) {
                    changeTab(i);
                    mPager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        changeTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    private void changeTab(int position) {
        mCurrIdx = position;
        // For example, position 1 of three tabs makes tab 1 bold and selected, and tabs 0 and 2
        // regular weight and unselected.
        for (int i = 0; i < mTabs.size(); i++) {
            Button btn = mTabs.get(i);
            boolean selected = position == i;
            // Typefaces come from TypefaceCache, so each font file is loaded once however often
            // the tabs change.
            Typeface type = (selected) ? TypefaceCache.get(getActivity(), "fonts/Gotham-Bold-clean.ttf"): TypefaceCache.get(getActivity(), "fonts/gotham-book-clean.ttf");
            btn.setTypeface(type);
            btn.setSelected(selected);
        }
    }

    private void initTabs() {
        // Clearing first keeps a recreated view from holding on to the old view's buttons; every
        // child of the tab layout must be a FontButton.
        mTabs.clear();
        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            FontButton btn = (FontButton) mTabsLayout.getChildAt(i);
            mTabs.add(btn);
            btn.setOnClickListener(mTabListener);
        }
        // Starts with the first tab selected, which also resets mCurrIdx to 0.
        changeTab(0);
    }
}
