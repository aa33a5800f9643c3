// Stand-in for com.daasuu.bl.BubbleLayout: a FrameLayout drawn as a rounded bubble with an arrow
// under it, pointing down. It reads no custom XML attributes.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws with fixed sizes and colours (arrow 16 by 8 dp, corners 6 dp, white fill, a 1 dp grey
 * stroke, the arrow always on the bottom edge), unlike the library's BubbleLayout, which takes
 * these and the arrow's side from its bl_ attributes and setters.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mBubbleRect = new RectF();
    private final float mArrowWidth;
    private final float mArrowHeight;
    private final float mCornerRadius;
    /**
     * Left edge of the arrow in px from the bubble's left; negative centres it.
     */
    private float mArrowPosition = -1;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mArrowWidth = 16 * density;
        mArrowHeight = 8 * density;
        mCornerRadius = 6 * density;
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setColor(Color.GRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
        // The children stay above the arrow.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) mArrowHeight);
        setWillNotDraw(false);
    }

    public void setArrowPosition(float arrowPosition) {
        mArrowPosition = arrowPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mStrokePaint.getStrokeWidth() / 2;
        mBubbleRect.set(inset, inset, getWidth() - inset, getHeight() - mArrowHeight);
        float arrowLeft = mArrowPosition < 0 ? (getWidth() - mArrowWidth) / 2 : mArrowPosition;
        arrowLeft = Math.max(mCornerRadius, Math.min(arrowLeft, getWidth() - mCornerRadius - mArrowWidth));
        mPath.reset();
        mPath.moveTo(mBubbleRect.left + mCornerRadius, mBubbleRect.top);
        mPath.lineTo(mBubbleRect.right - mCornerRadius, mBubbleRect.top);
        mPath.quadTo(mBubbleRect.right, mBubbleRect.top, mBubbleRect.right, mBubbleRect.top + mCornerRadius);
        mPath.lineTo(mBubbleRect.right, mBubbleRect.bottom - mCornerRadius);
        mPath.quadTo(mBubbleRect.right, mBubbleRect.bottom, mBubbleRect.right - mCornerRadius, mBubbleRect.bottom);
        mPath.lineTo(arrowLeft + mArrowWidth, mBubbleRect.bottom);
        mPath.lineTo(arrowLeft + mArrowWidth / 2, mBubbleRect.bottom + mArrowHeight - inset);
        mPath.lineTo(arrowLeft, mBubbleRect.bottom);
        mPath.lineTo(mBubbleRect.left + mCornerRadius, mBubbleRect.bottom);
        mPath.quadTo(mBubbleRect.left, mBubbleRect.bottom, mBubbleRect.left, mBubbleRect.bottom - mCornerRadius);
        mPath.lineTo(mBubbleRect.left, mBubbleRect.top + mCornerRadius);
        mPath.quadTo(mBubbleRect.left, mBubbleRect.top, mBubbleRect.left + mCornerRadius, mBubbleRect.top);
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);
    }
}
