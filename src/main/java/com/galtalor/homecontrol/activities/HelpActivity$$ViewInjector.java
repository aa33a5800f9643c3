/*
 * Binds HelpActivity's version TextView into its mVersion field, failing if R.id.version_id is
 * absent; reset sets that field back to null.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class HelpActivity$$ViewInjector<T extends HelpActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.version_id, "field 'mVersion'");
    target.mVersion = (TextView) finder.castView(view, R.id.version_id, "field 'mVersion'");
  }

  @Override public void reset(T target) {
    target.mVersion = null;
  }
}
