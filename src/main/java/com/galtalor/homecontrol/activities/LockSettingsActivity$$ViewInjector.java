/*
 * Binds LockSettingsActivity's code toggle field and routes clicks on the change-lock view to
 * changeLock. inject fails if either view is missing, and reset clears the field so the view is no
 * longer held.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtalor.homecontrol.R;

public class LockSettingsActivity$$ViewInjector<T extends com.galtalor.homecontrol.activities.LockSettingsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code_toggle_button, "field 'mCodeToggle'");
    target.mCodeToggle = finder.<ToggleButton>castView(view, R.id.code_toggle_button, "field 'mCodeToggle'");
    view = finder.findRequiredView(source, R.id.change_lock, "method 'changeLock'");
    // The debouncing listener drops repeated clicks that arrive before the previous one is
    // handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changeLock();
        }
      });
  }

  @Override public void reset(T target) {
    target.mCodeToggle = null;
  }
}
