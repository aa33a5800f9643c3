/*
 * Binds the nine view fields of the camera fragment's view holder to views found by id in a
 * layout, and clears them again. inject must run on a layout holding every listed id before the
 * holder's fields are read. reset undoes it by nulling the same fields. The quoted field names
 * only label the view in the library's error messages.
 */
package com.galtalor.homecontrol.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtalor.homecontrol.R;

/**
 * The type parameter lets the same binder fill any subclass of the holder, since it only touches
 * the holder's own fields.
 */
public class HCSCameraFragment$ViewHolder$$ViewInjector<T extends HCSCameraFragment.ViewHolder> implements ButterKnife.Injector<T> {

    /**
     * Each field takes two steps. findRequiredView looks the id up in source and fails with an
     * exception naming the field if it is absent, then castView checks that the view has the
     * field's widget type before assignment. A missing or mistyped view stops binding at that
     * field and leaves the later fields unset.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.camera_button, "field 'button'");
        target.button = (ImageButton) finder.castView(view, R.id.camera_button, "field 'button'");
        view = (View) finder.findRequiredView(source, R.id.camera_date, "field 'date'");
        target.date = (TextView) finder.castView(view, R.id.camera_date, "field 'date'");
        view = (View) finder.findRequiredView(source, R.id.camera_preview, "field 'preview'");
        target.preview = (ImageView) finder.castView(view, R.id.camera_preview, "field 'preview'");
        view = (View) finder.findRequiredView(source, R.id.msc_explanation_label, "field 'mscLabel'");
        target.mscLabel = (TextView) finder.castView(view, R.id.msc_explanation_label, "field 'mscLabel'");
        view = (View) finder.findRequiredView(source, R.id.camera_text, "field 'text'");
        target.text = (TextView) finder.castView(view, R.id.camera_text, "field 'text'");
        view = (View) finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
        target.mainLayout = (RelativeLayout) finder.castView(view, R.id.main_layout, "field 'mainLayout'");
        view = (View) finder.findRequiredView(source, R.id.msc_launch_action, "field 'mscLaunchButton'");
        target.mscLaunchButton = (Button) finder.castView(view, R.id.msc_launch_action, "field 'mscLaunchButton'");
        view = (View) finder.findRequiredView(source, R.id.loading_preview, "field 'previewLoading'");
        target.previewLoading = (ProgressBar) finder.castView(view, R.id.loading_preview, "field 'previewLoading'");
        view = (View) finder.findRequiredView(source, R.id.camera_preview_wrapper, "field 'previewLayout'");
        target.previewLayout = (RelativeLayout) finder.castView(view, R.id.camera_preview_wrapper, "field 'previewLayout'");
    }

    /**
     * Drops every view reference set by inject, so the holder stops keeping the old layout alive;
     * the fields read null until inject runs again.
     */
    @Override public void reset(T target) {
        target.button = null;
        target.date = null;
        target.preview = null;
        target.mscLabel = null;
        target.text = null;
        target.mainLayout = null;
        target.mscLaunchButton = null;
        target.previewLoading = null;
        target.previewLayout = null;
    }
}
