/*
 * Wires ProtectionFragment's second and third protection buttons so that each debounced click
 * calls target.changeProtection with the tapped view; reset leaves the listeners in place.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtalor.homecontrol.R;

public class ProtectionFragment$$ViewInjector<T extends ProtectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the description names the
    // binding in that failure.
    view = finder.findRequiredView(source, R.id.second_prot_button, "method 'changeProtection'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changeProtection(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.third_prot_button, "method 'changeProtection'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changeProtection(p0);
        }
      });
  }

  @Override public void reset(T target) {
  }
}
