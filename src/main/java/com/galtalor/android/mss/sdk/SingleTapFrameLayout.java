package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Reports single taps on its content without consuming them: every touch still reaches the
 * children, which may consume it.
 */
public class SingleTapFrameLayout extends FrameLayout {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private OnSingleTapListener mListener;
    private final GestureDetector mGestureDetector;

    public SingleTapFrameLayout(Context context) {
        this(context, null);
    }

    public SingleTapFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSingleTap();
                }
                return false;
            }
        });
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only watches; dispatching goes on as usual.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
