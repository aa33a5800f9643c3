/*
 * Wires HeatingChangeActivity at inject time. It assigns the label, state and progress views to
 * the target's package-private fields, failing if any id is absent, and attaches debouncing
 * listeners to the four mode buttons. reset clears only the three view fields.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtalor.homecontrol.R;

public class HeatingChangeActivity$$ViewInjector<T extends HeatingChangeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.heater_label, "field 'mLabel'");
    target.mLabel = (TextView) finder.castView(view, R.id.heater_label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.heater_state, "field 'mState'");
    target.mState = (TextView) finder.castView(view, R.id.heater_state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = view;
    // All four mode buttons call the same onHeaterChange and pass the clicked view, which the
    // handler switches on by id.
    view = finder.findRequiredView(source, R.id.heater_on, "method 'onHeaterChange'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onHeaterChange(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.heater_off, "method 'onHeaterChange'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onHeaterChange(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.heater_eco, "method 'onHeaterChange'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onHeaterChange(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.heater_frost, "method 'onHeaterChange'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onHeaterChange(p0);
        }
      });
  }

  /**
   * Listeners stay attached to their views; only the field references are dropped.
   */
  @Override public void reset(T target) {
    target.mLabel = null;
    target.mState = null;
    target.mProgress = null;
  }
}
