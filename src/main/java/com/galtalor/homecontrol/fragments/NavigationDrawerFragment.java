/*
 * Builds the drawer's section list and site spinner in onCreateView, and turns taps on either into
 * calls on the attached activity. That activity must implement NavigationDrawerCallbacks and,
 * because the site labels come from it, be a HomeActivity. The host calls setUp with the drawer's
 * container id and layout to wire the toggle to the action bar and options menu; until then
 * isDrawerOpen returns false and closeDrawer does nothing. Section clicks go through selectItem,
 * which checks the row, closes the drawer and notifies the activity, while changeNavigationItem
 * only checks the row.
 */
package com.galtalor.homecontrol.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.activities.HomeActivity;
import com.galtalor.homecontrol.api.bean.Site;
import com.galtalor.homecontrol.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's drawer: the site spinner and the seven sections, 0 protection to 6 my data. Choices go to
 * the hosting activity through {@link NavigationDrawerCallbacks}.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);

        void onNavigationDrawerSpinnerItemSelected(int position);
    }

    /**
     * Indexed by drawer position, so this order fixes the numbers passed to
     * onNavigationDrawerItemSelected, from 0 for protection to 6 for my data.
     */
    private static final int[] SECTION_TITLES = {R.string.title_protection, R.string.title_camera,
            R.string.title_device, R.string.title_heating, R.string.title_scenario,
            R.string.title_history, R.string.title_data};

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    /**
     * The spinner reports its first selection itself once laid out; that one is not a choice.
     */
    private boolean mSpinnerShown = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement
        // NavigationDrawerCallbacks; onDetach clears it again, so no callback reaches a detached
        // activity.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onOptionsItemSelected receive the home button, which the drawer toggle uses to open
        // and close the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        List<String> titles = new ArrayList<>();
        for (int title : SECTION_TITLES) {
            titles.add(getString(title));
        }
        mDrawerListView = (ListView) view.findViewById(R.id.drawer_list);
        mDrawerListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
        // Single choice keeps exactly one row checked, which is the row changeNavigationItem sets.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectItem(position);
            }
        });

        List<String> labels = new ArrayList<>();
        // Spinner positions match the indexes of getSitesList, so a position reported to the
        // activity names a site in that list.
        for (Site site : ((HomeActivity) getActivity()).getSitesList()) {
            labels.add(site.getLabel());
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.site_spinner);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, labels));
        int sitePosition = SharedPrefUtils.getIntSharedPref(getActivity(), HomeActivity.STATE_SITE_POSITION, 0);
        // A saved position past the end, for example 3 with two sites, is ignored and the spinner
        // stays on its first site.
        if (sitePosition < labels.size()) {
            spinner.setSelection(sitePosition);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The first call is the spinner's own report of its initial selection, such as the
                // restored site, so it only sets mSpinnerShown; every later call passes the
                // position to the activity.
                if (mSpinnerShown && mCallbacks != null) {
                    mCallbacks.onNavigationDrawerSpinnerItemSelected(position);
                }
                mSpinnerShown = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The drawer is not set up yet, so closeDrawer does nothing here, and the activity,
        // attached by now, is told section 0 is selected.
        selectItem(0);
        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Invalidating the options menu on each open and close lets the activity rebuild its menu
        // for the drawer's new state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the indicator to whether the drawer is open right now, for example after a
        // restore.
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        // False before setUp has run, because mDrawerLayout is still null then.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Highlights a section without selecting it again.
     */
    public void changeNavigationItem(int position) {
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
    }

    /**
     * Checks the row, closes the drawer and only then notifies the activity.
     */
    private void selectItem(int position) {
        changeNavigationItem(position);
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null before setUp, in which case there is no toggle to update.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button press; any other item goes to the default handling.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
