/*
 * Binds the three device lists, the progress bar, the three section titles and the empty-state
 * view of an inflated layout to the fragment's fields. findRequiredView fails when any id is
 * absent, and castView checks the type of the list and progress views. reset sets all eight fields
 * back to null.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.galtalor.homecontrol.R;

public class MyDataFragment$$ViewInjector<T extends com.galtalor.homecontrol.fragments.MyDataFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tags_list, "field 'mTagList'");
        target.mTagList = (LinearListView) finder.castView(view, R.id.tags_list, "field 'mTagList'");
        view = (View) finder.findRequiredView(source, R.id.sensors_list, "field 'mSensorsList'");
        target.mSensorsList = (LinearListView) finder.castView(view, R.id.sensors_list, "field 'mSensorsList'");
        view = (View) finder.findRequiredView(source, R.id.detectors_list, "field 'mDetectorsList'");
        target.mDetectorsList = (LinearListView) finder.castView(view, R.id.detectors_list, "field 'mDetectorsList'");
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mProgress = (ProgressBar) finder.castView(view, R.id.progress, "field 'mProgress'");
        view = (View) finder.findRequiredView(source, R.id.title_tag, "field 'mTvTitleTag'");
        // No cast is needed here because the title and empty-state fields are declared as plain
        // View, so any view type in the layout is accepted.
        target.mTvTitleTag = view;
        view = (View) finder.findRequiredView(source, R.id.title_sensors, "field 'mTvTitleSensor'");
        target.mTvTitleSensor = view;
        view = (View) finder.findRequiredView(source, R.id.title_detectors, "field 'mTvTitleDetectors'");
        target.mTvTitleDetectors = view;
        view = (View) finder.findRequiredView(source, R.id.empty, "field 'mTvEmpty'");
        target.mTvEmpty = view;
    }

    /**
     * After this runs, the fragment must not use any of these views until inject runs again.
     */
    @Override public void reset(T target) {
        target.mTagList = null;
        target.mSensorsList = null;
        target.mDetectorsList = null;
        target.mProgress = null;
        target.mTvTitleTag = null;
        target.mTvTitleSensor = null;
        target.mTvTitleDetectors = null;
        target.mTvEmpty = null;
    }
}
