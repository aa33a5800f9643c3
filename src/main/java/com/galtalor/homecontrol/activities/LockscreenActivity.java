package com.galtalor.homecontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.adapters.LockscreenAdapter;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.SharedPrefUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Activity in charge of displaying an unlock screen protecting the access to the app
 *
 * can also set and later modify unlock code
 */
public class LockscreenActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LockscreenAdapter mAdapter;
	@InjectView(R.id.grid) GridView mGrid;
	@InjectView(R.id.pin_views) LinearLayout mPins;

	private String mCode = "";
	private boolean mIsSettingCode = false;
	private static int mBadCodeCounter = 0;

	public static final String IS_SETTING_CODE_PARAM = "settingCodeParam";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockscreen);
		ButterKnife.inject(this);

		Bundle extras = getIntent().getExtras();
		// in case we redirect user to this activity to set his code, IS_SETTING_CODE_PARAM is true
		if (extras != null) {
			mIsSettingCode = extras.getBoolean(IS_SETTING_CODE_PARAM, false);
		}

		mAdapter = new LockscreenAdapter(this);
		for (int i = 1; i <= 10; ++i) {
			mAdapter.add(String.valueOf(i));
		}
		// quick hack if we sort of right justify the deletion arrow
		mAdapter.add("0");
		mAdapter.add("←");

		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		synchronized (this) {
			View pinView;
			// check if the deletion key was pressed
			if (position == 11) {
				// remove the last digit
				pinView = getNextActivatedPin();
				if (pinView != null) {
					mCode = mCode.substring(0, mCode.length() - 1);
					pinView.setActivated(false);
				}
			} else {
				mCode += mAdapter.getItem(position);
				pinView = getNextUnactivatedPin();
				pinView.setActivated(true);

				if (mCode.length() == 4) {
					checkCode();
				}
			}
		}
	}

	private View getNextUnactivatedPin() {
		View pinView;
		for (int i = 0; i < mPins.getChildCount(); ++i) {
			pinView = mPins.getChildAt(i);
			if (pinView != null && !pinView.isActivated()) {
				return pinView;
			}
		}
		return null;
	}

	private View getNextActivatedPin() {
		View pinView;
		for (int i = mPins.getChildCount(); i >= 0; --i) {
			pinView = mPins.getChildAt(i);
			if (pinView != null && pinView.isActivated()) {
				return pinView;
			}
		}
		return null;
	}

	private void checkCode() {
		if (mIsSettingCode) {
			// In this case, we just change unlock code and return to previous activity with a flag code success
			SharedPrefUtils.setSharedPref(this, "galtalor_code", mCode);
			setResult(RESULT_OK);
			finish();
		} else {
			// Called when user want to access the app, we compare it to his entered code
            String code = SharedPrefUtils.getSharedPref(this, "galtalor_code");
			if (mCode.equals(code)) {
				// In case of success,
				mBadCodeCounter = 0;
				finish();
			} else {
				// Otherwise, we reset his entries
				mCode = "";
				View pinView;
				for (int i = 0; i < mPins.getChildCount(); ++i) {
					pinView = mPins.getChildAt(i);
					if (pinView != null) {
						pinView.setActivated(false);
					}
				}
				mBadCodeCounter++;
				if (mBadCodeCounter == 3) {
					mBadCodeCounter = 0;
					AccountManager accountManager = AccountManager.Companion.get();
					accountManager.logout();
			
					// restart from the splash screen in a fresh task
					Intent i = new Intent(LockscreenActivity.this, SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
			
					finish();
				} else {
					Crouton.makeText(this, R.string.lockscreen_error_badcode, Style.ALERT).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mIsSettingCode) {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}
}
