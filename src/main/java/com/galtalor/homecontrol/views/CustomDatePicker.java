package com.galtalor.homecontrol.views;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Date dialog that opens on today. The chosen date reaches the inherited
 * CustomDatePicker.OnDateSetListener, month zero-based.
 */
public class CustomDatePicker extends DatePickerDialog {

    public CustomDatePicker(Context context, OnDateSetListener listener) {
        this(context, listener, Calendar.getInstance());
    }

    private CustomDatePicker(Context context, OnDateSetListener listener, Calendar today) {
        super(context, listener, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
