/*
 * Binds the heating screen's three device lists, its progress and empty views and its three
 * section titles to views found by id in the fragment's layout, and nulls them all in reset. The
 * lists are checked as LinearListView, while the other five fields are plain views assigned
 * without a cast.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.galtalor.homecontrol.R;

public class HeatingFragment$$ViewInjector<T extends HeatingFragment> implements ButterKnife.Injector<T> {

    /**
     * Each findRequiredView fails with an exception naming the field when the id is absent from
     * source, so the layout must hold all eight ids; fields after a missing one stay unset.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.boiler_list, "field 'mBoilerList'");
        target.mBoilerList = (LinearListView) finder.castView(view, R.id.boiler_list, "field 'mBoilerList'");
        view = (View) finder.findRequiredView(source, R.id.wired_list, "field 'mWiredList'");
        target.mWiredList = (LinearListView) finder.castView(view, R.id.wired_list, "field 'mWiredList'");
        view = (View) finder.findRequiredView(source, R.id.thermostat_list, "field 'mThermostatList'");
        target.mThermostatList = (LinearListView) finder.castView(view, R.id.thermostat_list, "field 'mThermostatList'");
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mProgress = view;
        view = (View) finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
        target.mEmpty = view;
        view = (View) finder.findRequiredView(source, R.id.title_wired, "field 'mTitleWired'");
        target.mTitleWired = view;
        view = (View) finder.findRequiredView(source, R.id.title_boiler, "field 'mTitleBoiler'");
        target.mTitleBoiler = view;
        view = (View) finder.findRequiredView(source, R.id.title_thermostat, "field 'mTitleThermostat'");
        target.mTitleThermostat = view;
    }

    /**
     * Clears the eight references so the fragment no longer holds the destroyed layout.
     */
    @Override public void reset(T target) {
        target.mBoilerList = null;
        target.mWiredList = null;
        target.mThermostatList = null;
        target.mProgress = null;
        target.mEmpty = null;
        target.mTitleWired = null;
        target.mTitleBoiler = null;
        target.mTitleThermostat = null;
    }
}
