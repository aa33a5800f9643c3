/*
 * Binds LockscreenActivity's keypad grid and the row holding the PIN indicator views to their
 * fields. inject fails if either view is absent from the layout, and reset sets both fields to
 * null after teardown.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class LockscreenActivity$$ViewInjector<T extends com.galtalor.homecontrol.activities.LockscreenActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid, "field 'mGrid'");
    target.mGrid = finder.<GridView>castView(view, R.id.grid, "field 'mGrid'");
    view = finder.findRequiredView(source, R.id.pin_views, "field 'mPins'");
    target.mPins = finder.<LinearLayout>castView(view, R.id.pin_views, "field 'mPins'");
  }

  @Override public void reset(T target) {
    target.mGrid = null;
    target.mPins = null;
  }
}
