package com.galtalor.homecontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for layouts. Calligraphy, set up by the Application and BaseActivity, gives it the app's
 * font; TabsFragment and HistoricFragment switch the tabs between bold and book.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
