/*
 * Binds the thermostat change screen's views to the target activity. It fills the label, state
 * text and progress view, and sends clicks from the auto, away, boost and off buttons to one
 * handler. reset clears only the three field references.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtalor.homecontrol.R;

public class ThermostatChangeActivity$$ViewInjector<T extends com.galtalor.homecontrol.activities.ThermostatChangeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.heater_label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.heater_label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.heater_state, "field 'mState'");
    target.mState = finder.castView(view, R.id.heater_state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    // The progress view is stored as a plain View, so no cast is needed.
    target.mProgress = view;
    view = finder.findRequiredView(source, R.id.heater_auto, "method 'onHeaterChange'");
    // Each of the four mode buttons has its own debouncing listener, and all of them call
    // onHeaterChange, which picks the mode from the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final android.view.View p0
      ) {
        target.onHeaterChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.heater_away, "method 'onHeaterChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final android.view.View p0
      ) {
        target.onHeaterChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.heater_boost, "method 'onHeaterChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final android.view.View p0
      ) {
        target.onHeaterChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.heater_off, "method 'onHeaterChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final android.view.View p0
      ) {
        target.onHeaterChange(p0);
      }
    });
  }

  /**
   * Listeners set in inject remain on their views after reset.
   */
  @Override public void reset(final T target) {
    target.mLabel = null;
    target.mState = null;
    target.mProgress = null;
  }
}
