/*
 * Binds the view with id progress from the inflated layout into the fragment's mProgress field on
 * inject, failing if that view is absent, and sets the field back to null on reset.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class DeviceFragment$$ViewInjector<T extends com.galtalor.homecontrol.fragments.DeviceFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = view;
  }

  @Override public void reset(T target) {
    target.mProgress = null;
  }
}
