/*
 * Inflates the camera player layout into itself and sets it up once at construction: reads the
 * live-preview attribute, hooks the library toggle to the host's manager and applies the current
 * orientation. The host and the activity are both taken from the view's context; when the context
 * is not an Activity, orientation changes leave the layout untouched. Landscape puts the toolbar
 * at the bottom, gives the timeline half the content height and enters immersive fullscreen, while
 * other orientations undo this.
 */
package com.galtalor.android.mss.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * View hosting the camera player layout (video, toolbar and timeline),
 * adapting it to the screen orientation.
 */
public class CameraPlayerView extends FrameLayout {

    /**
     * Looked up once in init from the inflated layout, so the layout must contain these ids.
     */
    private View mToggleLibrary;
    private View mToolbarTimeline;
    private View mTimeline;

    public CameraPlayerView(Context context) {
        super(context);
        // Every constructor funnels into init, so inflation and wiring happen whichever way the
        // view is created.
        init(context,null, 0);
    }

    public CameraPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs, 0);
    }

    public CameraPlayerView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CameraPlayerView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs, defStyleAttr);
    }

    /**
     * Style attributes are read and recycled before inflation. galtalor_live_preview_only defaults to
     * false.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.GaltalorPlayerView, defStyle, 0);
        boolean livePreviewMode = a.getBoolean(R.styleable.GaltalorPlayerView_galtalor_live_preview_only, false);
        a.recycle();

        // Inflating with this as root attaches the layout to this view, so v is this view and the
        // lookups below search the new children.
        View v = inflate(getContext(), R.layout.galtalor_sdk_view_player, this);
        mToolbarTimeline = v.findViewById(R.id.camera_toolbar_timeline);
        mToggleLibrary  = v.findViewById(R.id.toggle_library);
        mTimeline = v.findViewById(R.id.camera_timeline);

        mToggleLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The manager is looked up on each click rather than stored, and a click does nothing
            // when the context is not a camera player host.
            if (getManager() != null) {
                getManager().toggleLibrary();
            }
            }
        });

        // In live preview only, the whole toolbar-and-timeline block is hidden; the orientation
        // layout is still applied.
        if (livePreviewMode) {
            mToolbarTimeline.setVisibility(GONE);
        }
        setLayoutConfiguration(getResources().getConfiguration().orientation);
        // Views are attached only if a manager is already reachable while the view is built.
        if (getManager() != null) {
            getManager().attachViews();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // Called when the activity stays alive through the configuration change, so the layout is
        // adjusted in place rather than inflated again.
        setLayoutConfiguration(newConfig.orientation);
    }

    private void setLayoutConfiguration(int orientation) {
        // Without an Activity context there is no window for the system UI flags, so nothing
        // changes.
        if (getActivity() == null || getActivity().getWindow() == null)
            return;
        // Any orientation other than landscape, including an undefined one, gets the portrait
        // layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToggleLibrary.setVisibility(GONE);
            moveToolbarOnBottom();
            setTimelineFixedHeight(getActivity());
            setFullscreenMode(getActivity().getWindow().getDecorView());

        }
        else {
            mToggleLibrary.setVisibility(VISIBLE);
            moveToolbarBelowVideo();
            setTimelineFullHeight();
            resetFullscreenMode(getActivity().getWindow().getDecorView());
        }
    }

    private void moveToolbarOnBottom() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mToolbarTimeline.getLayoutParams();
        // Passing 0 as the anchor removes the BELOW rule, so the toolbar is pinned only to the
        // parent's bottom.
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.BELOW, 0);
    }
    private void moveToolbarBelowVideo() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mToolbarTimeline.getLayoutParams();
        // Clears the bottom alignment and anchors the toolbar under the camera_video view.
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        p.addRule(RelativeLayout.BELOW, R.id.camera_video);
    }
    private void setTimelineFixedHeight(@NonNull final Activity activity) {
        // The content height is not known until layout has run, so the height is set in the first
        // global-layout pass and the listener removes itself so it runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mTimeline.getLayoutParams();
                // Half the activity's content height, e.g. 1080 px gives a 540 px timeline; weight
                // 0 makes this fixed height take effect.
                p.height = activity.findViewById(android.R.id.content).getHeight() / 2;
                p.weight = 0;
                mTimeline.setLayoutParams(p);
            }
        });

    }
    private void setTimelineFullHeight() {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mTimeline.getLayoutParams();
        // Height 0 with weight 1 makes the timeline fill whatever space is left in its
        // LinearLayout.
        p.height = 0;
        p.weight = 1;

    }
 void setFullscreenMode(View decorView) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The immersive flag exists only from KitKat on; with it, the hidden bars stay hidden
        // until the user swipes them back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        decorView.setSystemUiVisibility(flags);
    }

     void resetFullscreenMode(View decorView) {
        // Keeps only LAYOUT_STABLE, which clears every hide and fullscreen flag set above.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }



    private @Nullable CameraManagerFragment getManager() {
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    private @Nullable
    GaltalorCameraPlayerHost getCameraHost() {
       // Only a context that directly implements GaltalorCameraPlayerHost is used; any other context
       // gives null.
       return getContext() instanceof GaltalorCameraPlayerHost ? (GaltalorCameraPlayerHost)getContext() : null;
    }
    private @Nullable Activity getActivity() {
        // Only a context that is itself an Activity counts; a wrapping context gives null.
        return getContext() instanceof Activity ? (Activity)getContext() : null;
    }

}
