/*
 * Binds TabsFragment's pager and tab strip. inject looks up the required views with ids pager and
 * tabs in the source, casts them to ViewPager and LinearLayout and stores them, and reset sets
 * both fields to null.
 */
package com.galtalor.homecontrol.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class TabsFragment$$ViewInjector<T extends com.galtalor.homecontrol.fragments.TabsFragment> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    // Field injections.
    View view;
    // A required lookup fails, quoting the field name, when the layout lacks the id.
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = (ViewPager) finder.castView(view, R.id.pager, "field 'mPager'");
    view = (View) finder.findRequiredView(source, R.id.tabs, "field 'mTabsLayout'");
    target.mTabsLayout = (LinearLayout) finder.castView(view, R.id.tabs, "field 'mTabsLayout'");
  }

  @Override public void reset(T target) {

    // Field injections.
    target.mPager = null;
    target.mTabsLayout = null;
  }
}
