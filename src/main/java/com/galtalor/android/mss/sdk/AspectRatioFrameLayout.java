/*
 * Sizes the layout to 16:9 by passing exact measure specs to FrameLayout. By default it keeps the
 * offered width and derives the height. After setApplyRatioToWidth it keeps the offered height and
 * derives the width.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Enforces a 16:9 aspect ratio on its content.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * 16 / 9.f is float division, about 1.778; integer 16 / 9 would give 1.
     */
    private static final float ASPECT_RATIO = 16 / 9.f;

    private boolean mApplyToHeight = true;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
    	int widthMeasure = View.MeasureSpec.getSize(widthMeasureSpec);
    	int heightMeasure = View.MeasureSpec.getSize(heightMeasureSpec);
    	
    	float calculatedWidth = heightMeasure * ASPECT_RATIO;
    	float calculatedHeight = widthMeasure / ASPECT_RATIO;

    	float width, height;
    	
    	// A zero height always falls back to width-based sizing; for example, width 1280 gives
    	// height 720.
    	if (mApplyToHeight || heightMeasure == 0) {
    		width = widthMeasure;
    		height = calculatedHeight;
    	} else {
    		// For example, height 360 gives width 640.
    		width = calculatedWidth;
    		height = heightMeasure;
    	}
    	
    	// The casts truncate fractions. EXACTLY makes FrameLayout measure at these sizes whatever
    	// mode the parent passed.
    	super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) height, View.MeasureSpec.EXACTLY));
    }

	public void setApplyRatioToWidth() {
		mApplyToHeight  = false;
	}

	public void setApplyRatioToHeight() {
		mApplyToHeight  = true;
	}
}
