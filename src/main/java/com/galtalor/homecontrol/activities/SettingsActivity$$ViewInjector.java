/*
 * Binds the settings screen's views to the target activity. It fills the two text fields and sends
 * clicks from three layouts to the activity's single onClick. reset clears the field references it
 * set.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtalor.homecontrol.R;

public class SettingsActivity$$ViewInjector<T extends com.galtalor.homecontrol.activities.SettingsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout; the string names the binding
    // in that error.
    view = finder.findRequiredView(source, R.id.lock_text, "field 'mLock'");
    target.mLock = finder.castView(view, R.id.lock_text, "field 'mLock'");
    view = finder.findRequiredView(source, R.id.version_id, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.version_id, "field 'mVersion'");
    view = finder.findRequiredView(source, R.id.lock_layout, "method 'onClick'");
    // A debouncing listener drops repeated taps that come in quick succession; the lock, contact
    // and help layouts all call the same target.onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.contact_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void reset(final T target) {
    target.mLock = null;
    target.mVersion = null;
  }
}
