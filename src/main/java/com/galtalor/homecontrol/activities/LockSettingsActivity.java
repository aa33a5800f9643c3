/*
 * Settings screen for the unlock code, where the toggle mirrors whether a code is stored. Turning
 * it on opens LockscreenActivity in code-setting mode, and turning it off deletes the stored code.
 * onActivityResult unchecks the toggle when setting was cancelled and no code exists.
 */
package com.galtalor.homecontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.utils.SharedPrefUtils;

public class LockSettingsActivity extends SecureActivity {
	@InjectView(R.id.code_toggle_button) ToggleButton mCodeToggle;

	private static final int CODE_SETTING_REQUEST_CODE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_settings);
		ButterKnife.inject(this);

		// The state is set before the listener is attached, so restoring it does not launch the
		// code screen.
		mCodeToggle.setChecked(SharedPrefUtils.hasSharedPref(this, "galtalor_code"));
		mCodeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					startCodeSettingActivity();
				} else {
					SharedPrefUtils.rmSharedPref(LockSettingsActivity.this, "galtalor_code");
				}
			}
		});

		setDisplayHomeAsUpEnabled();
	}

	@OnClick(R.id.change_lock)
	public void changeLock() {
		// Checking the toggle fires its listener, which launches the code screen, so both branches
		// open it exactly once.
		if (!mCodeToggle.isChecked()) {
			mCodeToggle.setChecked(true);
		} else {
			startCodeSettingActivity();
		}
	}

	private void startCodeSettingActivity() {
		Intent intent = new Intent(this, LockscreenActivity.class);
		intent.putExtra(LockscreenActivity.IS_SETTING_CODE_PARAM, true);
		startActivityForResult(intent, CODE_SETTING_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CODE_SETTING_REQUEST_CODE:
				// A cancelled change leaves the toggle on while an older code is still stored.
				// Unchecking here also runs the listener's removal for a code that is already
				// absent.
				if (resultCode == RESULT_CANCELED && !SharedPrefUtils.hasSharedPref(this, "galtalor_code")) {
					mCodeToggle.setChecked(false);
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
