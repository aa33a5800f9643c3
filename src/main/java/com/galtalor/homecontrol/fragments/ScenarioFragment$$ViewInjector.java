/*
 * Binds ScenarioFragment's progress bar. inject finds the required view with id progress in the
 * source, casts it to ProgressBar and stores it in mProgress, and reset sets that field back to
 * null.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class ScenarioFragment$$ViewInjector<T extends com.galtalor.homecontrol.fragments.ScenarioFragment> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    // Field injections.
    View view;
    view = (View) finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (ProgressBar) finder.castView(view, R.id.progress, "field 'mProgress'");
  }

  @Override public void reset(T target) {

    // Field injections.
    target.mProgress = null;
  }
}
