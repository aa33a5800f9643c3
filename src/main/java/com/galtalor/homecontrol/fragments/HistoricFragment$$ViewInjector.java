/*
 * Copies the list and progress views of an inflated layout into the fragment's fields.
 * findRequiredView fails when an id is absent, and castView checks each view's type. reset sets
 * both fields back to null.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

public class HistoricFragment$$ViewInjector<T extends com.galtalor.homecontrol.fragments.HistoricFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = (ListView) finder.castView(view, R.id.list, "field 'mList'");
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mProgress = (ProgressBar) finder.castView(view, R.id.progress, "field 'mProgress'");
    }

    /**
     * After this runs, the fragment must not use mList or mProgress until inject runs again.
     */
    @Override public void reset(T target) {
        target.mList = null;
        target.mProgress = null;
    }
}
