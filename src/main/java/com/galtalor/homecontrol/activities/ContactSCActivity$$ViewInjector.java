/*
 * Binds ContactSCActivity's contact button: findRequiredView fails if R.id.btn_contact is absent
 * from the layout, and the debouncing listener forwards each click to target.contact(). reset has
 * nothing to clear because no fields are bound.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtalor.homecontrol.R;

public class ContactSCActivity$$ViewInjector<T extends ContactSCActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_contact, "method 'contact'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.contact();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
