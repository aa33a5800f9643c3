/*
 * Binds LoginActivity's login and password edit fields from the layout and fails if either is
 * absent. reset nulls both so the activity no longer references the views after unbinding.
 */
package com.galtalor.homecontrol.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class LoginActivity$$ViewInjector<T extends com.galtalor.homecontrol.activities.LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_login, "field 'mEditLogin'");
    target.mEditLogin = finder.<EditText>castView(view, R.id.edit_login, "field 'mEditLogin'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.<EditText>castView(view, R.id.edit_password, "field 'mEditPassword'");
  }

  @Override public void reset(T target) {
    target.mEditLogin = null;
    target.mEditPassword = null;
  }
}
