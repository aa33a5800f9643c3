/*
 * Binds the CamerasFragment layout's views to the fragment's fields and routes clicks on the
 * record, list and picture buttons to cameraActions. inject must run on an inflated layout before
 * the fields are used. reset clears the bound fields again.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galtalor.homecontrol.R;

// Generated code from Butter Knife. Do not modify!
public class CamerasFragment$$ViewInjector<T extends com.galtalor.homecontrol.fragments.CamerasFragment> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the string names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.record_inprogress, "field 'mRecordInProgressContainer'");
    // Kept as a plain View, so no cast step is needed.
    target.mRecordInProgressContainer = view;
    view = finder.findRequiredView(source, R.id.camera_rec, "field 'mIbRecord' and method 'cameraActions'");
    target.mIbRecord = finder.castView(view, R.id.camera_rec, "field 'mIbRecord'");
    // The debouncing listener collapses rapid repeated taps into a single cameraActions call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cameraActions(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.duration, "field 'mDuration'");
    target.mDuration = finder.castView(view, R.id.duration, "field 'mDuration'");
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mBottomBar = finder.castView(view, R.id.bottom_bar, "field 'mBottomBar'");
    // camera_list and camera_picture have no field; only their click binding is made.
    view = finder.findRequiredView(source, R.id.camera_list, "method 'cameraActions'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cameraActions(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.camera_picture, "method 'cameraActions'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cameraActions(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.mProgress = null;
    target.mPager = null;
    target.mIndicator = null;
    target.mRecordInProgressContainer = null;
    target.mIbRecord = null;
    target.mDuration = null;
    target.mBottomBar = null;
  }
}
