package com.galtalor.homecontrol.utils;

import android.view.View;

import butterknife.ButterKnife;

// Base view holder whose fields are injected by ButterKnife from the given view.
public class ViewHolder {

	/**
	 * Not usable directly. Subclasses must pass the view to inject.
	 */
	private ViewHolder() {

	}

	public ViewHolder(View v) {
		ButterKnife.inject(this, v);
	}
	
}
