/*
 * Sets the icon tint again whenever the view's drawable state changes: grey when disabled, orange
 * when activated, and no filter otherwise.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose icon follows its state: greyed when disabled, orange when activated, as drawn
 * otherwise.
 */
public class TintableImageView extends ImageView {

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Disabled is checked first, so a view that is both disabled and activated is grey, not
        // orange.
        if (!isEnabled()) {
            setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_dark), PorterDuff.Mode.SRC_IN);
        } else if (isActivated()) {
            setColorFilter(ContextCompat.getColor(getContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
        } else {
            // This also removes a filter set by other code, since every state change runs through
            // here.
            clearColorFilter();
        }
    }
}
