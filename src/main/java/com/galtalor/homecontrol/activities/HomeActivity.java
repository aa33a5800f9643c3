/*
 * Hosts the main screen: it loads the user's site list from the API, then shows one of seven
 * content fragments for the chosen drawer item and site. onCreate starts the load and retries once
 * after 500 ms before switching to the offline screen. sitesCallback then either shows an empty
 * layout with a logout dialog or inflates the drawer. Drawer callbacks replace the container
 * fragment, and a stack of positions mirrors the fragment back stack so back presses can
 * re-highlight the right drawer item. The chosen site index is kept in shared preferences across
 * launches.
 */
package com.galtalor.homecontrol.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.DevicePagerAdapter;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.api.bean.Site;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.fragments.CamerasFragment;
import com.galtalor.homecontrol.fragments.HeatingFragment;
import com.galtalor.homecontrol.fragments.HistoricFragment;
import com.galtalor.homecontrol.fragments.MyDataFragment;
import com.galtalor.homecontrol.fragments.NavigationDrawerFragment;
import com.galtalor.homecontrol.fragments.ProtectionFragment;
import com.galtalor.homecontrol.fragments.ScenarioFragment;
import com.galtalor.homecontrol.fragments.TabsFragment;
import com.galtalor.homecontrol.utils.Logger;
import com.galtalor.homecontrol.utils.SharedPrefUtils;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends SecureActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Preference key under which the selected site index is saved; onCreate reads it back with a
	 * default of 0.
	 */
	public static final String STATE_SITE_POSITION = "selected_site_position";

    /**
     * Null until the site request succeeds. getCurrentSite checks for that; the other methods
     * assume it is set.
     */
    private List<Site> mSitesList;
    /**
     * Drawer position currently shown, with -1 meaning none yet. A value that matches no case in
     * the switch builds no fragment, though it is still pushed.
     */
    private int mLastPosition = -1;
	/**
	 * store fragment position so we can navigate correctly between back button presses
	 */
	private Stack<Integer> mFragmentPositionList;


	private NavigationDrawerFragment mNavigationDrawerFragment;

	// Index of the selected site
	private int mCurSiteIdx = 0;

	/**
	 * Each call pushes the position so mFragmentPositionList stays one-to-one with back-stack
	 * entries. For example, with stack [0, 2] and item 2 chosen again, the pop gives [0] and the
	 * push gives [0, 2], so the new fragment replaces the old one rather than stacking on it. With
	 * no sites the activity finishes.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// selecting the same item again pops the current fragment first
		if (mLastPosition == position) {
			// The immediate pop removes the stale fragment before the replace below is committed.
			getSupportFragmentManager().popBackStackImmediate();
			mFragmentPositionList.pop();
		}

		mLastPosition = position;
		mFragmentPositionList.push(mLastPosition);

		// Check field 'sites', there is no sites => exit
		if (mSitesList.size() == 0) {
			finish();
		} else {
			// The saved index may exceed the current list. For example, index 3 saved but only 2
			// sites returned falls back to site 0.
			if (mCurSiteIdx >= mSitesList.size()) {
				mCurSiteIdx = 0;
			}
			Site site = mSitesList.get(mCurSiteIdx);

			String id = site.getSiteId();
			String buzzId = site.getBuzzSiteId();
			String token = site.getArcsoftToken();

			Fragment mCurrentFragment = null;
			// update the main content by replacing fragments
			switch (mLastPosition) {
				case 0:
					mCurrentFragment = ProtectionFragment.newInstance(id);
					break;
				case 1:
					mCurrentFragment = CamerasFragment.newInstance(id, buzzId, token);
					break;
				case 2:
					mCurrentFragment = TabsFragment.newInstance(id, R.layout.layout_devices,
                            DevicePagerAdapter.class);
					break;
				case 3:
					mCurrentFragment = HeatingFragment.newInstance(id);
					break;
				case 4:
					mCurrentFragment = ScenarioFragment.newInstance(id);
					break;
				case 5:
					mCurrentFragment = HistoricFragment.newInstance(id);
					break;
				case 6:
					mCurrentFragment = MyDataFragment.newInstance(id);
					break;
			}
			if (mCurrentFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				// commitAllowingStateLoss lets the commit go ahead after state has been saved
				// instead of throwing; such a change may be lost if the activity is recreated.
				fragmentManager.beginTransaction().replace(R.id.container, mCurrentFragment, null)
						.addToBackStack(null).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Switching site saves the index, closes the drawer and replays the current drawer position.
	 * Because mLastPosition equals that position, the current fragment is popped and rebuilt for
	 * the new site.
	 */
	@Override
	public void onNavigationDrawerSpinnerItemSelected(int position) {
		mCurSiteIdx = position;

        // Store this position in shared preferences
		SharedPrefUtils.setIntSharedPref(this, STATE_SITE_POSITION, position);

        // close drawer if needed
		try {
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.closeDrawer();
			}
			// relaunch the last menu selection with the new idx: it pops the current fragment
			onNavigationDrawerItemSelected(mLastPosition);
		} catch (IllegalStateException ise) {		
				Log.e(HomeActivity.class.getName(),"can't change drawer " + ise.getStackTrace());
		}

	};

    public List<Site> getSitesList() {
        return mSitesList;
    }

	/**
	 * No menu is shown while the drawer is open, or before the sites have loaded and the drawer
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mNavigationDrawerFragment == null || mNavigationDrawerFragment.isDrawerOpen()) {
			return super.onCreateOptionsMenu(menu);
		}

		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The current site's getAXA value goes to SettingsActivity as the axa extra, but only when
		// a site is selected.
		if (id == R.id.action_settings) {
            Intent i = new Intent(HomeActivity.this, SettingsActivity.class);
            Site currentSite = getCurrentSite();
            if (currentSite != null) {
                i.putExtra("axa", currentSite.getAXA());
            }
            startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back first closes an open drawer. Otherwise, with more than one back-stack entry, it pops
	 * one and reads the new top of mFragmentPositionList to re-sync mLastPosition and the drawer
	 * highlight; for example, [0, 3] becomes [0] and item 0 is shown selected. With one entry or
	 * fewer the activity finishes rather than leaving the container empty.
	 */
	@Override
	public void onBackPressed() {
		if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else {
			FragmentManager fm = this.getSupportFragmentManager();
			try {
				if (fm != null && fm.getBackStackEntryCount() > 1) {
					fm.popBackStack();
					mFragmentPositionList.pop();
					int pos = mFragmentPositionList.peek();
					mLastPosition = pos;
					mNavigationDrawerFragment.changeNavigationItem(pos);
				} else {
					finish();
				}
			} catch (EmptyStackException ese) {
				Log.e(HomeActivity.class.getName(),"can't perform back " + ese.getStackTrace());
				super.onBackPressed();
			}
			catch (final Exception e) {		
				Log.e(HomeActivity.class.getName(), "dirty global catch " + e.getStackTrace());
				super.onBackPressed();
			}
		}
	}
    
	/**
	 * The position stack must exist before any drawer callback arrives. The drawer itself is only
	 * built in sitesCallback, once the request below returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        super.preLock();

        // Remember the selected position
        mCurSiteIdx = SharedPrefUtils.getIntSharedPref(this, STATE_SITE_POSITION, 0);

        // prepare the fragment position list to remember past fragment moves
        mFragmentPositionList = new Stack<>();

        // Retrieve site list
        final AccountManager helper = AccountManager.Companion.get();
        getApi().getSitesList(helper.getToken(), new retrofit.Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // A response that is not ok goes through failure(null), so it also gets the single
                // retry.
                if (baseResponse.isOk()) {
                    sitesCallback(baseResponse.getPayload());
                } else {
                    // something went wrong
                    failure(null);
                }
            }

            // The first failure posts a repeat of the request 500 ms later, reading the token
            // again.
            @Override
            public void failure(RetrofitError error) {
                Log.e("Fail-Retry : ", String.valueOf(error));

                // Retry once
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getApi().getSitesList(helper.getToken(), new retrofit.Callback<BaseResponse>() {

                            @Override
                            public void success(BaseResponse baseResponse, Response response) {
                                // Here failure(null) resolves to this inner callback, so a second
                                // bad response goes straight to NoInternetActivity with no further
                                // retries.
                                if (baseResponse.isOk()) {
                                    sitesCallback(baseResponse.getPayload());
                                } else {
                                    // something went wrong
                                    failure(null);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Logger.d("Fail : ", error);
                                startActivity(new Intent(HomeActivity.this, NoInternetActivity.class));
                                finish();
                            }
                        });
                    }
                }, 500);
            }
        });
	}

    /**
     * Returns null when the sites are not loaded yet or the saved index is out of range, so
     * callers must check the result.
     */
    public Site getCurrentSite() {
        Site currentSite=null;
        if (mSitesList != null && mCurSiteIdx > -1 && mCurSiteIdx < mSitesList.size()) {
            currentSite = mSitesList.get(mCurSiteIdx);
        }
        return currentSite;
    }

    /**
     * Parses the payload into Site objects. With zero sites it shows the empty layout and a dialog
     * where both OK and cancel log out. Otherwise it inflates the home layout and sets up the
     * drawer fragment found in it. An InflateException is only logged, leaving
     * mNavigationDrawerFragment unassigned.
     */
    private void sitesCallback(JsonObject result) {

        mSitesList = ApiUtils.parsePayloadItems(result, Site.class);

        // No sites
        if (mSitesList.size() == 0) {
            Log.e("HomeActivity","No sites");
            setContentView(R.layout.activity_empty_home);
            // Display message
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(R.string.no_sites);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    logOut();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    logOut();
                }
            });
            builder.show();
        } else {
            // Sites available
            try {
                setContentView(R.layout.activity_home);

                mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
                // Set up the drawer.
                mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

            } catch (InflateException ie) {
                Log.e("HomeActivity","cannot inflate layout " + ie.toString());
            }
        }
    }

    /**
     * Clears the account, then starts SplashActivity with NEW_TASK and CLEAR_TASK so back cannot
     * return into the logged-out activity stack.
     */
    private void logOut() {
        AccountManager accountManager = AccountManager.Companion.get();
        accountManager.logout();

        // restart from the splash screen in a fresh task
        Intent i = new Intent(this, com.galtalor.homecontrol.activities.SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        finish();
    }
}
