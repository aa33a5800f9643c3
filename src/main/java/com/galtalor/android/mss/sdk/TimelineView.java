/*
 * Draws a scrollable, zoomable time ruler for a camera's history: a labelled tick band at the top,
 * event bars in the middle, a scroll strip at the bottom and a marker at the centre position.
 * calculateView is the hub. Setters, size changes, drags and flings all pass a position time to
 * it, and it clamps that time to [mStartTimeGlobal, mNow], centres the visible window
 * mStartTime..mEndTime on it, derives pixel rates and invalidates, so onDraw repaints from those
 * fields. Drags and flings flag the position as user-driven. A task that reposts itself every 500
 * ms reports the position to the listener once it has held still for 750 ms, and until then
 * setCurrentPosition is ignored. Time zone, locale and events come lazily from the Context when it
 * implements the host interface.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimelineView extends View {

    private static final long MS_PER_SECOND = 1000;
    private static final long MS_PER_MINUTE = 60 * MS_PER_SECOND;
    private static final long MS_PER_HOUR = 60 * MS_PER_MINUTE;
    private static final long MS_PER_DAY = 24 * MS_PER_HOUR;

    /**
     * Half-width in px of the position marker triangle, whose tip reaches RULER_Y +
     * RULER_MARKER_BIG.
     */
    private static final int INDICATOR_TRIANGLE_SIZE = 15;

    /**
     * Y in px of the ruler baseline: ticks and labels sit above it, while event bars and the
     * position line run below it down to mHeight - SCROLLER_HEIGHT.
     */
    private static final int RULER_Y = 90;

    private static final int RULER_MARKER_SMALL = 7;
    private static final int RULER_MARKER_BIG = 15;
    /**
     * Height in px of the bottom scroll strip; its thumb is widened to at least SCROLLER_MIN_WIDTH
     * px.
     */
    private static final int SCROLLER_HEIGHT = 10;
    private static final int SCROLLER_MIN_WIDTH = 30;

    /**
     * Alpha applied by color_alpha to most event fills; (int)(255 * 0.7) gives 178.
     */
    private static final float EVENT_COLOR_ALPHA = 0.7f;

    /**
     * x px per second
     */
    private float mPixelPerSec;
    /**
     * x px per minute
     */
    private float mPixelPerMin;
    /**
     * x px per hour
     */
    private float mPixelPerHour;

    // Dimensions
    private int mWidth;
    /**
     * mWidth and mHeight mirror the view size from the last onSizeChanged. Before that both are 0,
     * the pixel rates come out 0 and drawRuler draws no ticks.
     */
    private int mHeight;
    /**
     * 2 dp in px, the narrowest width an event bar is drawn at.
     */
    private int m2dpPx;
    /**
     * Taken from the pir-motion icon's width alone (100 px without it) and used as the size of
     * every event icon; an icon is drawn only in a bar wider than this.
     */
    private int mIconSizePx;
    /**
     * Upsell icon width (400 px without it), used as both width and height of the tap rect.
     */
    private int mIconUpsellSizePx;

    /**
     * Time span in ms across the full width, set by setZoom to between one minute and one day.
     */
    private long mTotalTime;
    /**
     * Time at the centre of the view, kept by calculateView within [mStartTimeGlobal, mNow].
     */
    private long mCurrentPositionTime;
    /**
     * Earliest scrollable time: mNow minus the configured number of days.
     */
    private long mStartTimeGlobal;

    /**
     * Latest scrollable time, refreshed by setTimelineConfiguration and setCurrentPosition.
     */
    private long mNow;
    /**
     * Visible window edges, each half of mTotalTime away from mCurrentPositionTime.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * Created lazily in the camera's time zone; null until a camera is reachable.
     */
    private Calendar mStartTimeCalendar;
    private Calendar mRulerTextCalendar;
    /**
     * Device-zone fallbacks returned by the getters while no camera is reachable.
     */
    private final Calendar mDefaultStartTimeCalendar = new GregorianCalendar(TimeZone.getDefault());
    private final Calendar mDefaultRulerTextCalendar = new GregorianCalendar(TimeZone.getDefault());

    private Paint mRulerPaint;
    private Paint mRulerLabelPaint;
    private Paint mUpsellLabelPaint;
    private Paint mTimelineBgPaint;
    private Paint mTimelineBgRulerPaint;
    private Paint mScrollerPaint;
    private Paint mScrollerBgPaint;
    private Paint mEventPirmotionPaint;
    private Paint mEventSmokePaint;
    private Paint mEventPirPaint;
    private Paint mEventTagPaint;
    private Paint mEventShutterPaint;
    private Paint mSectionPaint;
    private Paint mIndicatorPaint;

    /**
     * Cached from the manager on first successful lookup; null means not yet resolved.
     */
    @Nullable
    private Locale mLocale;
    @Nullable
    private SimpleDateFormat mFormatDate;

    /**
     * Scratch shapes reused by every draw call instead of allocating one per shape.
     */
    private Rect mRect;
    private RectF mRectF;

    /**
     * The detector routes touches to FlingManager, mScroller animates flings, and mInterpolator
     * shapes the zoom curve in setZoom.
     */
    private GestureDetector mGesture;
    private Scroller mScroller;
    private DecelerateInterpolator mInterpolator;
    //pir motion icon
    private Bitmap mIconPirmotion;
    //smoke icon
    private Bitmap mIconSmoke;
    //shutter close icon
    private Bitmap mIconShutter;
    //pir icon
    private Bitmap mIconPir;
    //tag icon
    private Bitmap mIconTag;
    //upsell icon
    private Bitmap mIconUpsell;

    /**
     * upsell label text
     **/
    private String upsellTxt = "";

    /**
     * our upsell rect (if the upsell is drawn)
     **/
    private Rect mUpsellRect = null;

    /**
     * in stable mode, we only report user position if it doesn't change for a given period of time
     **/
    private static final long DELAY_POSITION_STABLE = 750;

    /**
     * Wall-clock ms of the last user-driven position change; the task waits until
     * DELAY_POSITION_STABLE has passed since then.
     */
    private long mLastStablePositionUpdate;
    /**
     * Last position reported or configured, used to skip duplicate reports.
     */
    private long mLastStablePosition;
    /**
     * Set by every drag or fling step and cleared by the task. While it is set, setCurrentPosition
     * is ignored, so external updates don't override the user's scroll.
     */
    private boolean mStablePositionCalculationInProgress;
    @Nullable
    private TimelineListener mListener;

    /**
     * Example: the last drag step is at wall time 1000 ms. A poll at 1500 sees 500 ≤ 750 and
     * waits, and the poll at 2000 sees 1000 > 750 and reports. A report therefore arrives 750 to
     * about 1250 ms after the last change.
     */
    private Runnable mPositionUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (mStablePositionCalculationInProgress && System.currentTimeMillis() - mLastStablePositionUpdate > DELAY_POSITION_STABLE) {
                mStablePositionCalculationInProgress = false;
                // The flag is already cleared even when the position equals the last report, so
                // setCurrentPosition resumes in both cases.
                if (mLastStablePosition != mCurrentPositionTime) {
                    mLastStablePosition = mCurrentPositionTime;
                    if (mListener != null) {
                        mListener.onNewUserPosition(mLastStablePosition);
                    }
                }
            }
            // Reposts unconditionally; the loop ends only when onDetachedFromWindow removes the
            // callback.
            postDelayed(mPositionUpdateTask, 500);
        }
    };

    /**
     * Every constructor funnels into init; the three-argument one passes defStyle as the default
     * style attribute.
     */
    public TimelineView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reads colours and icon resources from the styled attributes, builds each Paint once, creates
     * the gesture, scroll and zoom helpers, then sets a one-day span. The helpers must exist
     * before the closing setTimelineConfiguration call, because setZoom uses mInterpolator and
     * mScroller.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.GaltalorTimelineView, defStyle, 0);

        int bgColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_bgColor, Color.WHITE);
        int bgRulerColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_bgRulerColor, Color.WHITE);
        int indicatorColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_indicatorColor, Color.BLACK);
        int rulerColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_rulerColor, Color.GRAY);
        int rulerLabelColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_rulerLabelColor, Color.BLACK);

        int pirMotionColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_pirMotionColor, Color.GRAY);
        int smokeColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_smokeColor, Color.GRAY);
        int tagColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_tagColor, Color.GRAY);

        int shutterColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_shutterColor, Color.GRAY);
        int sectionColor = a.getColor(R.styleable.GaltalorTimelineView_galtalor_sectionColor, Color.LTGRAY);

        mIconPirmotion = getBitmapFromStyle(a, R.styleable.GaltalorTimelineView_galtalor_pirMotionDrawable);
        mIconSmoke = getBitmapFromStyle(a, R.styleable.GaltalorTimelineView_galtalor_smokeDrawable);
        mIconShutter = getBitmapFromStyle(a, R.styleable.GaltalorTimelineView_galtalor_shutterDrawable);
        mIconPir = getBitmapFromStyle(a, R.styleable.GaltalorTimelineView_galtalor_pirDrawable);
        mIconTag = getBitmapFromStyle(a, R.styleable.GaltalorTimelineView_galtalor_tagDrawable);

        // Only the pir-motion icon's width sizes every event icon.
        mIconSizePx = mIconPirmotion != null ? mIconPirmotion.getWidth() : 100;
        mIconUpsell = getBitmapFromStyle(a, R.styleable.GaltalorTimelineView_galtalor_upsellDrawable);
        mIconUpsellSizePx = mIconUpsell != null ? mIconUpsell.getWidth() : 400;

        // All attribute reads come before this; the TypedArray must not be used afterwards.
        a.recycle();

        // Ruler
        mRulerPaint = new Paint();
        mRulerPaint.setColor(rulerColor);
        mRulerPaint.setStrokeWidth(1);
        mRulerPaint.setAntiAlias(true);
        mRulerPaint.setStyle(Paint.Style.STROKE);

        mRulerLabelPaint = new Paint();
        mRulerLabelPaint.setColor(rulerLabelColor);
        mRulerLabelPaint.setAntiAlias(true);
        mRulerLabelPaint.setStyle(Paint.Style.FILL);
        // Sizes are given in sp and converted to px, so the labels follow the user's font scale.
        mRulerLabelPaint.setTextSize(sp_to_px(12));
        mRulerLabelPaint.setFakeBoldText(true);

        mUpsellLabelPaint = new Paint();
        mUpsellLabelPaint.setColor(rulerLabelColor);
        mUpsellLabelPaint.setAntiAlias(true);
        mUpsellLabelPaint.setStyle(Paint.Style.FILL);
        mUpsellLabelPaint.setTextSize(sp_to_px(14));
        mUpsellLabelPaint.setTextAlign(Paint.Align.CENTER);
        mUpsellLabelPaint.setFakeBoldText(true);

        mScrollerPaint = constructPaintFilled(rulerLabelColor);
        mScrollerBgPaint = constructPaintFilled(rulerColor);
        mTimelineBgPaint = constructPaintFilled(bgColor);
        mTimelineBgRulerPaint = constructPaintFilled(bgRulerColor);

        // Event bars get 70% alpha; the shutter and section paints stay opaque.
        mEventPirmotionPaint = constructPaintFilled(event_color_alpha(pirMotionColor));
        mEventSmokePaint = constructPaintFilled(event_color_alpha(smokeColor));
        mEventPirPaint = constructPaintFilled(event_color_alpha(tagColor));
        mEventTagPaint = constructPaintFilled(event_color_alpha(tagColor));
        mEventShutterPaint = constructPaintFilled(shutterColor);
        mSectionPaint = constructPaintFilled(sectionColor);

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(indicatorColor);
        mIndicatorPaint.setStrokeWidth(1);
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mRectF = new RectF();
        mRect = new Rect();

        mScroller = new Scroller(getContext());
        mGesture = new GestureDetector(getContext(), new FlingManager());
        mInterpolator = new DecelerateInterpolator();

        m2dpPx = dp_to_px(2);

        mStablePositionCalculationInProgress = false;
        upsellTxt = context.getString(R.string.player_gallery_upsell_moreEvents);
        // One day back, positioned at now; onAttachedToWindow replaces the day count with the
        // camera's span once a camera is reachable.
        this.setTimelineConfiguration(1, System.currentTimeMillis());
    }

    /**
     * An ACTION_UP inside the last drawn upsell rect calls presentUpsell on the host, and the
     * event still goes on to the gesture detector. When the view is disabled, false is returned
     * and no drag or fling happens, though the upsell check still runs.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
    	if(ev.getAction() == MotionEvent.ACTION_UP) {
    		if(mUpsellRect != null) {
    			if(mUpsellRect.contains((int)ev.getX(), (int)ev.getY())) {
    				getCameraHost().presentUpsell();
    			}
    		}
    	}
        return isEnabled() && mGesture.onTouchEvent(ev);
    }

    /**
     * Pixel rates depend on mWidth, so they are recomputed at the current position.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = this.getWidth();
        mHeight = this.getHeight();
        calculateView(mCurrentPositionTime);
    }

    /**
     * Applies the camera's span in days, which also resets the position to now and the zoom to 1.
     * Calling the task directly makes the first check and starts its 500 ms loop.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getGaltalorCamera() != null) {
            this.setTimelineConfiguration(getGaltalorCamera().getCVRTimelineSpan(), System.currentTimeMillis());
        }
        mPositionUpdateTask.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mPositionUpdateTask);
    }

    private Paint constructPaintFilled(int color) {
        Paint p = new Paint();
        p.setColor(color);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /**
     * Resource id 0 means the attribute is absent; the null returned is treated by callers as no
     * icon.
     */
    private Bitmap getBitmapFromStyle(TypedArray a, int styleable_index) {
        int res_id = a.getResourceId(styleable_index, 0);
        if (res_id != 0) {
            return BitmapFactory.decodeResource(a.getResources(), res_id);
        } else {
            return null;
        }
    }

    /**
     * Draw order sets the layering: backgrounds, ruler, scroll strip, event bars, and the position
     * marker last so it stays on top. Events are skipped in edit mode (layout preview).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTimelineBackground(canvas);

        drawRuler(canvas);

        drawScroller(canvas);

        if (!isInEditMode()) {
            drawEvents(canvas);
        }

        drawCurrentPositionTime(canvas);
    }

    /**
     * Ruler band from y = 0 to RULER_Y, then the event area from RULER_Y down to the scroll strip.
     */
    private void drawTimelineBackground(Canvas canvas) {
        mRectF.set(0, 0, mWidth, RULER_Y);
        canvas.drawRect(mRectF, mTimelineBgRulerPaint);

        mRectF.set(0, RULER_Y, mWidth, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, mTimelineBgPaint);

        mRectF.set(90, RULER_Y, 90, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, mEventTagPaint);
    }

    /**
     * The window is always centred on the position, so x comes out as mWidth / 2, for example 540
     * on 1080 px. A vertical line runs from the triangle's tip to the strip, under a downward
     * triangle 30 px wide whose base is on the baseline.
     */
    private void drawCurrentPositionTime(Canvas canvas) {
        if (is_visible(mCurrentPositionTime)) {
            int x = (int) x_dist(relative_dist(mStartTime, mCurrentPositionTime));
            canvas.drawLine(x, RULER_Y + RULER_MARKER_BIG, x, mHeight - SCROLLER_HEIGHT, mIndicatorPaint);

            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(x - INDICATOR_TRIANGLE_SIZE, RULER_Y);
            path.lineTo(x + INDICATOR_TRIANGLE_SIZE, RULER_Y);
            path.lineTo(x, RULER_Y + RULER_MARKER_BIG);
            path.close();
            canvas.drawPath(path, mIndicatorPaint);
        }
    }


    /**
     * Picks the finest scale whose spacing still fits. Example on 1080 px: at zoom 1 (one minute)
     * px/sec is 18 ≥ 5, so second ticks. At zoom 0 (one day) px/min is 0.75, a quarter hour is
     * 11.25 < 25 and px/hour is 45 ≥ 20, so hour ticks. Below 20 px/hour only the baseline is
     * drawn.
     */
    private void drawRuler(Canvas canvas) {
        canvas.drawLine(0, RULER_Y, mWidth, RULER_Y, mRulerPaint);

        if (mPixelPerSec >= 5) {
            drawRulerScale0(canvas);
        } else if (mPixelPerMin >= 10) {
            drawRulerScale1(canvas);
        } else if (mPixelPerMin * 15 >= 25) {
            drawRulerScale2(canvas);
        } else if (mPixelPerHour >= 20) {
            drawRulerScale3(canvas);
        }
    }

    /**
     * Seconds are zeroed so idx 0 falls on the minute of mStartTime. Ticks left of the window get
     * a negative x and fall off the canvas.
     */
    private void drawRulerScale0(Canvas canvas) { // by seconds
        int idx = 0;
        float x;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);

        //now scroll.
        long time = getStartTimeCalendar().getTimeInMillis();
        while (time < mEndTime) {
            x = x_dist(relative_dist(mStartTime, time));

            if (idx % 30 == 0) { // 1 big tick every 30 seconds
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);
            } else {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
            }

            if (idx % 60 == 0) { // text every 60 seconds
                drawRulerText(canvas, x, RULER_Y - RULER_MARKER_BIG - 10, time);
            }

            // Wrapping at 59 keeps idx equal to the second within the minute, so idx % 60 == 0
            // only at idx 0.
            if (idx == 59) { // wrap around every minute
                idx = 0;
            } else {
                idx++;
            }

            time += MS_PER_SECOND;
        }
    }

    /**
     * Starts at the hour containing mStartTime, so idx is the minute of the hour. Below 20 px/min
     * (compact), labels appear only at :00 and :30 and small ticks only on even minutes. Example
     * at 15 px/min: labels at idx 0 and 30, small ticks at 2, 4, 6, 8, 12 and so on.
     */
    private void drawRulerScale1(Canvas canvas) { // by minutes
        int idx = 0;
        float x;

        boolean compact = mPixelPerMin < 20;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);
        getStartTimeCalendar().set(Calendar.MINUTE, 0);

        long time = getStartTimeCalendar().getTimeInMillis();
        while (time < mEndTime) {
            x = x_dist(relative_dist(mStartTime, time));

            if (idx % 5 == 0) { // 1 big every 5 minutes
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);

                // text for max every 30 minutes
                if (!compact || idx % 30 == 0) {
                    drawRulerText(canvas, x, RULER_Y - RULER_MARKER_BIG - 10, time);
                }
            } else {
                if (!compact || idx % 2 == 0) {
                    canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
                }
            }

            if (idx == 59) {
                idx = 0;
            } else {
                idx++;
            }

            time += MS_PER_MINUTE;
        }
    }

    /**
     * Quarter-hour steps from the hour containing mStartTime; idx counts quarters without
     * wrapping, so idx % 2 == 0 marks :00 and :30 and idx % 4 == 0 marks :00. Below 60 px per
     * quarter (compact), only whole hours are labelled.
     */
    private void drawRulerScale2(Canvas canvas) { // by 15 minutes
        int idx = 0;
        float x;

        boolean compact = mPixelPerMin * 15 < 60;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);
        getStartTimeCalendar().set(Calendar.MINUTE, 0);

        long time = getStartTimeCalendar().getTimeInMillis();
        while (time < mEndTime) {
            x = x_dist(relative_dist(mStartTime, time));

            if (idx % 2 == 0) { // every 30 minutes
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);

                // text for max every hour
                if (!compact || idx % 4 == 0) {
                    drawRulerText(canvas, x, RULER_Y - RULER_MARKER_BIG - 10, time);
                }
            } else {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
            }

            idx++;

            time += MS_PER_MINUTE * 15;
        }
    }

    /**
     * Hour steps from midnight of mStartTime's day in the calendar's zone; idx wraps at 23 to stay
     * the hour of day. Big ticks every 3 hours, each labelled, or only 0, 6, 12 and 18 when below
     * 60 px/hour.
     */
    private void drawRulerScale3(Canvas canvas) { // by hours
        int idx = 0;
        float x;

        boolean compact = mPixelPerHour < 60;

        getStartTimeCalendar().setTimeInMillis(mStartTime);
        getStartTimeCalendar().set(Calendar.SECOND, 0);
        getStartTimeCalendar().set(Calendar.MINUTE, 0);
        getStartTimeCalendar().set(Calendar.HOUR_OF_DAY, 0);

        long time = getStartTimeCalendar().getTimeInMillis();
        while (time < mEndTime) {
            x = x_dist(relative_dist(mStartTime, time));

            if (idx % 3 == 0) { // 1 big every three hours
                canvas.drawLine(x, RULER_Y - RULER_MARKER_BIG, x, RULER_Y, mRulerPaint);

                // text for max every 6 hours
                if (!compact || idx % 6 == 0) {
                    drawRulerText(canvas, x, RULER_Y - RULER_MARKER_BIG - 10, time);
                }
            } else {
                canvas.drawLine(x, RULER_Y - RULER_MARKER_SMALL, x, RULER_Y, mRulerPaint);
            }

            if (idx == 23) {
                idx = 0;
            } else {
                idx++;
            }

            time += MS_PER_HOUR;
        }
    }

    /**
     * Reads the camera-zone calendar. Midnight gets the date; other times get HH:mm or hh:mm AM/PM
     * per the device's 24-hour setting, for example 13:05 becomes "13:05" or "01:05 PM".
     * Calendar.HOUR is 0 at noon and midnight and is shown as 12, and AM_PM 0 means AM. Callers
     * pass y = RULER_Y - RULER_MARKER_BIG - 10 = 65 as the text baseline.
     */
    private void drawRulerText(Canvas canvas, float x, float y, long time) {
        getRulerTextCalendar().setTimeInMillis(time);

        int hour = getRulerTextCalendar().get(Calendar.HOUR_OF_DAY);
        int hour12 = getRulerTextCalendar().get(Calendar.HOUR);
        if (hour12 == 0) {
            hour12 = 12;
        }
        int am = getRulerTextCalendar().get(Calendar.AM_PM);
        int minute = getRulerTextCalendar().get(Calendar.MINUTE);

        String text;
        // draw the date at the beginning of the day, the time otherwise
        if (hour != 0 || minute != 0) {
            if (DateFormat.is24HourFormat(getContext())) {
                text = String.format(getPlayerLocale(), "%02d", hour) + ":" + String.format(getPlayerLocale(), "%02d", minute);
            } else {
                text = String.format(getPlayerLocale(), "%02d", hour12) + ":" + String.format(getPlayerLocale(), "%02d", minute) + (am == 0 ? " AM" : " PM");
            }
        } else {
            text = format_date(time);
        }

        mRulerLabelPaint.getTextBounds(text, 0, text.length(), mRect);
        // x is centered on the right graduation
        canvas.drawText(text, (x - mRect.width() / 2), y, mRulerLabelPaint);
    }

    /**
     * width_left and width_right always add up to the whole range, so size is about 0 and the
     * thumb is widened to SCROLLER_MIN_WIDTH px centred on the position's share of the range.
     * Example: a one-day range with the position 6 h before now on 1080 px gives left 810 and
     * right 270, so the thumb runs from 795 to 825.
     */
    private void drawScroller(Canvas canvas) {
        long total_scrollable_time = mNow - mStartTimeGlobal;

        long time_dist_left = mCurrentPositionTime - mStartTimeGlobal;
        long time_dist_right = mNow - mCurrentPositionTime;

        float width_left = ((float) time_dist_left) / total_scrollable_time * mWidth;
        float width_right = ((float) time_dist_right) / total_scrollable_time * mWidth;

        // Draw background
        mRectF.set(0, mHeight - SCROLLER_HEIGHT, mWidth, mHeight);
        canvas.drawRect(mRectF, mScrollerBgPaint);

        // Draw scroller
        float size = (mWidth - width_left - width_right);
        if (size < SCROLLER_MIN_WIDTH) {
            width_left -= (SCROLLER_MIN_WIDTH - size) / 2;
            width_right -= (SCROLLER_MIN_WIDTH - size) / 2;
        }
        mRectF.set(width_left, mHeight - SCROLLER_HEIGHT, mWidth - width_right, mHeight);
        canvas.drawRect(mRectF, mScrollerPaint);
    }

    /**
     * Window bounds go to the manager as whole seconds. Sequences are drawn first, then individual
     * events over them. With no events and the camera in privacy state, one shutter-closed bar
     * spans from the scrollable start to now. The upsell span, from the window's left edge to
     * mStartTimeGlobal, is drawn last.
     */
    private void drawEvents(final Canvas canvas) {
        if (getEventManager() != null) 
        {
            getEventManager().getSequences(mStartTime / MS_PER_SECOND, mEndTime / MS_PER_SECOND, new GaltalorTimelineGenericEvent.GaltalorTimelineEventIterationCallback() {
                @Override
                public void onEventIteration(GaltalorTimelineGenericEvent e) {
                    drawEvent(canvas, e);
                }
            });

            getEventManager().getEvents(mStartTime / MS_PER_SECOND, mEndTime / MS_PER_SECOND, new GaltalorTimelineGenericEvent.GaltalorTimelineEventIterationCallback() {
                @Override
                public void onEventIteration(GaltalorTimelineGenericEvent e) {
                    drawEvent(canvas, e);
                }
            });

            if (getEventManager().hasZeroEvents() && getGaltalorCamera() != null && getGaltalorCamera().getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.PRIVACY) {
                GaltalorTimelineEvent shutterClosedEvent = GaltalorTimelineEvent.newEmptyShutterClosedEvent();
                // Event bounds are int seconds; drawEvent multiplies them back to ms.
                shutterClosedEvent.occurred_at = (int) (mStartTimeGlobal / MS_PER_SECOND);
                shutterClosedEvent.end_at = (int) (System.currentTimeMillis() / MS_PER_SECOND);
                drawEvent(canvas, shutterClosedEvent);
            }

            drawUpsellEvent(canvas,mStartTime,mStartTimeGlobal);
        }
    }
    
    private void drawEvent(Canvas canvas, @NonNull GaltalorTimelineGenericEvent e) {
        drawEvent(canvas, e, e.getStartTime() * MS_PER_SECOND, e.getEndTime() * MS_PER_SECOND);
    }
    
    /**
     * Fills the span with the plain background. If the span is wider than the upsell icon, the
     * icon and label are centred in it and the icon's area is stored in mUpsellRect for
     * onTouchEvent; otherwise the rect is cleared so taps do nothing. Example: a window edge 2 h
     * before mStartTimeGlobal at a one-day span on 1080 px gives 90 px, under the 400 px default,
     * so no icon.
     */
    private void drawUpsellEvent(Canvas canvas, long start_time, long end_time) {
        float x1 = x_dist(relative_dist(mStartTime, start_time));
        float x2 = x_dist(relative_dist(mStartTime, end_time));

        float size = x2 - x1;
        float upsell_width = (float)200*size/mWidth+10;
        
        // make event distinguishable when multiple events are stacked on "the same" millisecond
        if (size < m2dpPx) {
            x1 -= (m2dpPx - size) / 2;
            x2 += (m2dpPx - size) / 2;
        }
        // Draw background
        Paint p = mTimelineBgPaint;
        Bitmap b = mIconUpsell;
        mRectF.set(x1, RULER_Y, x2, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, p);
        
        if(x2-x1  > mIconUpsellSizePx) {
	        if (b != null) {
	            float x = x1 + (x2 - x1 - mIconUpsellSizePx) / 2;
	            // Puts the icon's vertical centre at the middle of the event area between RULER_Y
	            // and the scroll strip.
	            float y = RULER_Y - (b.getHeight() / 2) + (getHeight() - SCROLLER_HEIGHT - RULER_Y) / 2;
	            canvas.drawBitmap(b, x, y, null);
	            //draw upsell text
	            canvas.drawText(upsellTxt, mIconUpsellSizePx/2+x, y+mIconUpsellSizePx+RULER_Y, mUpsellLabelPaint);
	            
	            //calculate upsell rect based on image position to allow click on the entire upsell
	            mUpsellRect = new Rect((int)x,(int)y,(int)(x+mIconUpsellSizePx),(int)(y+mIconUpsellSizePx));
	        }
	        else {
	        	//if there is no icon, set upsell rect to null
	        	mUpsellRect = null;
	        }
        } else {
        	//if space is not enough, set upsell rect to null
        	mUpsellRect = null;
        }
    }

    /**
     * Maps the ms bounds to x and widens bars narrower than 2 dp about their centre. The fill and
     * icon are chosen by type, with unknown types getting the section paint and no icon. The bar
     * fills the event area's height, and the icon is drawn only if the bar is wider than
     * mIconSizePx. Example at density 3 (2 dp = 6 px): a bar from 100 to 101 becomes 97.5 to
     * 103.5.
     */
    private void drawEvent(Canvas canvas, GaltalorTimelineGenericEvent e, long start_time, long end_time) {
        float x1 = x_dist(relative_dist(mStartTime, start_time));
        float x2 = x_dist(relative_dist(mStartTime, end_time));

        float size = x2 - x1;

        // make event distinguishable when multiple events are stacked on "the same" millisecond
        if (size < m2dpPx) {
            x1 -= (m2dpPx - size) / 2;
            x2 += (m2dpPx - size) / 2;
        }

        Paint p;
        Bitmap b;

        switch (e.getType()) {
            case EVENT_TYPE_PIRMOTION:
                p = mEventPirmotionPaint;
                b = mIconPirmotion;
                break;
            case EVENT_TYPE_SMOKE:
                p = mEventSmokePaint;
                b = mIconSmoke;
                break;
            case EVENT_TYPE_TAG:
                p = mEventTagPaint;
                b = mIconTag;
                break;
            case EVENT_TYPE_PIR:
                p = mEventPirPaint;
                b = mIconPir;
                break;
            case EVENT_TYPE_SHUTTER_CLOSE:
                p = mEventShutterPaint;
                b = mIconShutter;
                break;
            default:
                p = mSectionPaint;
                b = null;
                break;
        }

        // Draw background
        mRectF.set(x1, RULER_Y, x2, mHeight - SCROLLER_HEIGHT);
        canvas.drawRect(mRectF, p);

        if (b != null) {

            if(x2-x1  > mIconSizePx) {
		            float x = x1 + (x2 - x1 - mIconSizePx) / 2;
		            // Same vertical centring as the upsell icon.
		            float y = RULER_Y - (b.getHeight() / 2) + (getHeight() - SCROLLER_HEIGHT - RULER_Y) / 2;
		            canvas.drawBitmap(b, x, y, null);
            }
        }
    }

    /**
     * Strict bounds: a time exactly on either edge counts as not visible.
     */
    private boolean is_visible(long time) {
        return (mStartTime < time && time < mEndTime);
    }

    /**
     * Fraction of the visible span between two times; it is negative or above 1 outside the
     * window. Example: 30 s into a 60 s span gives 0.5.
     */
    private float relative_dist(long time1, long time2) {
        return ((float) (time2 - time1)) / mTotalTime;
    }

    /**
     * Fraction of the view width between two x positions; this is how FlingManager turns a drag in
     * px into a share of the span.
     */
    private float relative_dist(float posx1, float posx2) {
        return (posx2 - posx1) / mWidth;
    }

    /**
     * Scales a fraction back to px; time_dist below scales it to ms. Example: a 540 px drag on
     * 1080 px at a one-minute span moves 30000 ms.
     */
    private float x_dist(float relative_dist) {
        return mWidth * relative_dist;
    }

    private long time_dist(float relative_dist) {
        return (long) (mTotalTime * relative_dist);
    }

    /**
     * Uses the ruler calendar's zone so the date label agrees with the hour labels.
     */
    private String format_date(long time) {
        SimpleDateFormat format = getFormatDate();
        format.setTimeZone(getRulerTextCalendar().getTimeZone());
        return format.format(new Date(time));
    }

    private int dp_to_px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private int sp_to_px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }

    private int event_color_alpha(int color) {
        return color_alpha(color, EVENT_COLOR_ALPHA);
    }

    /**
     * Replaces the alpha byte and keeps the RGB. Example: 0.7 gives 178 (0xB2), so 0xFF888888
     * becomes 0xB2888888.
     */
    private int color_alpha(int color, float alpha) {
        int alpha_i = (int) (255 * alpha);
        return (alpha_i << 24) | (color & 0xffffff);
    }

//    Getters

    private Calendar getStartTimeCalendar() {
        // Cached only once a camera is reachable, after which the camera's time zone stays fixed
        // for this view. Until then a default-zone calendar is used.
        if (mStartTimeCalendar == null) {
            if (getGaltalorCamera() == null) {
                return mDefaultStartTimeCalendar;
            }

            mStartTimeCalendar = new GregorianCalendar(getGaltalorCamera().getTimeZone());
        }
        return mStartTimeCalendar;
    }

    /**
     * Follows the same lazy rule as getStartTimeCalendar, with its own instance.
     */
    private Calendar getRulerTextCalendar() {
        if (mRulerTextCalendar == null) {
            if (getGaltalorCamera() == null) {
                return mDefaultRulerTextCalendar;
            }

            mRulerTextCalendar = new GregorianCalendar(getGaltalorCamera().getTimeZone());
        }

        return mRulerTextCalendar;
    }

    /**
     * Until a manager is reachable, each call returns a new device-locale formatter and nothing is
     * cached; after that, one player-locale instance is reused.
     */
    private SimpleDateFormat getFormatDate() {
        if (mFormatDate == null) {
            if (getManager() == null) {
                return new SimpleDateFormat("d MMM", Locale.getDefault());
            }

            mFormatDate = new SimpleDateFormat("d MMM", getManager().getPlayerLocale());
        }
        return mFormatDate;
    }

    /**
     * Cached the same way as the formatter, and never null because the device default fills in.
     */
    @NonNull
    private Locale getPlayerLocale() {
        if (mLocale == null) {
            if (getManager() == null) {
                return Locale.getDefault();
            }

            mLocale = getManager().getPlayerLocale();
        }
        return mLocale;
    }

    /**
     * Hitting the end stops a running fling. The stability timer is stamped only during a user
     * scroll with an actual change. Example: position 12:00:00 with a 60000 ms span gives a window
     * of 11:59:30 to 12:00:30; on 1080 px that is 0.018 px/ms, so 18 px/sec and 1080 px/min, which
     * drawRuler uses to pick its scale.
     */
    private void calculateView(long position_time) {
        long half_time_visible = (long) (mTotalTime / 2.0f);

        if (position_time > mNow) {
            position_time = mNow;
            mScroller.forceFinished(true); // if we scroll to the end of the timeline, the scroll behaviour is forced to end
        } else if (position_time < mStartTimeGlobal) {
            position_time = mStartTimeGlobal;
        }

        if (mStablePositionCalculationInProgress && mCurrentPositionTime != position_time) {
            mLastStablePositionUpdate = System.currentTimeMillis();
        }
        mCurrentPositionTime = position_time;

        mStartTime = position_time - half_time_visible;
        mEndTime = position_time + half_time_visible;

        float pixelPerMs = ((float) mWidth) / mTotalTime;
        // calculate some rates because most of the work will use them
        mPixelPerSec = pixelPerMs * MS_PER_SECOND;
        mPixelPerMin = pixelPerMs * MS_PER_MINUTE;
        mPixelPerHour = pixelPerMs * MS_PER_HOUR;

        invalidate();
    }

    /**
     * A positive fraction moves later in time. Marking the scroll as user-driven makes the task
     * report it once it holds still.
     */
    private void scrollTimelineView(float relativeDistX) {
        long deltaTime = time_dist(relativeDistX);

        mStablePositionCalculationInProgress = true;

        calculateView(mCurrentPositionTime + deltaTime);
    }

    //    APIs / setters
    void setTimelineConfiguration(int nb_days, long current_position) {
        // Resets the range to the last nb_days days ending now and stores the position without
        // reporting it. setZoom then sets a one-minute span, clamps the position and redraws.
        long now = System.currentTimeMillis();
        mStartTimeGlobal = now - MS_PER_DAY * nb_days;
        mNow = now;

        mCurrentPositionTime = current_position;
        mLastStablePosition = current_position;

        setZoom(1.0f);
    }

    /**
     * @param zoom a zoom parameter between 0 and 1, with 0: widest time span (one day), 1: narrowest time span (one minute).
     */
    void setZoom(float zoom) { // zoom at 1 shows one minute (max zoom), zoom 0 shows a whole day
        // The interpolator eases the zoom curve: 0 gives one day, 1 gives one minute, and 0.5
        // becomes 0.75, giving 60000 + 86340000 × 0.25 = 21645000 ms, about 6 h.
        long max_time_displayed = MS_PER_DAY;
        long min_time_displayed = MS_PER_MINUTE;

        float zoom_i = mInterpolator.getInterpolation(zoom);

        mTotalTime = (long) (min_time_displayed + (max_time_displayed - min_time_displayed) * (1 - zoom_i));

        mScroller.forceFinished(true); // if a zoom is forced, the scroll behaviour is forced to end
        calculateView(mCurrentPositionTime);
    }

    /**
     * @param time the time of the new position
     */
    void setCurrentPosition(long time) {
        // Skipped while a user scroll awaits its stable report; otherwise mNow moves forward so
        // the range's end follows real time.
        if (!mStablePositionCalculationInProgress) {
            mNow = System.currentTimeMillis();
            calculateView(time);
        }
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null stops reports.
     */
    void setTimelineListener(TimelineListener listener) {
        mListener = listener;
    }

//    userspace

    @Nullable
    private GaltalorCameraPlayerHost getCameraHost() {
        // Host features need the Context itself to implement the host interface; any other Context
        // gives null, leaving time zone, locale and events at their fallbacks.
        return getContext() != null && getContext() instanceof GaltalorCameraPlayerHost ?
                (GaltalorCameraPlayerHost) getContext() : null;
    }

    @Nullable
    private CameraManagerFragment getManager() {
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    @Nullable
    private GaltalorVideoDevice getGaltalorCamera() {
        return getCameraHost() != null ? getCameraHost().getCamera() : null;
    }

    @Nullable
    private GaltalorTimelineEventManager getEventManager() {
        // Needs both the manager and the camera; null makes drawEvents draw nothing.
        return getManager() != null && getGaltalorCamera() != null ?
                getManager().getEventManager(getGaltalorCamera()) : null;
    }

    /**
     * onDown returns true so the detector goes on to deliver scroll and fling callbacks. A fling
     * starts mScroller from the centre x at an eighth of the velocity, bounded to [0, mWidth], and
     * run() reposts itself while the scroller has more, turning each x step into a time shift.
     */
    class FlingManager extends GestureDetector.SimpleOnGestureListener implements Runnable {
        private int lastX;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollTimelineView(relative_dist(0, distanceX));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastX = mWidth / 2;
            mScroller.fling(lastX, 0, (int) velocityX / 8, 0, 0, mWidth, 0, 0);
            post(this);
            return true;
        }

        @Override
        public void run() {
            // Also ends after forceFinished, which setZoom and reaching mNow both call.
            if (mScroller.isFinished()) {
                return;
            }

            boolean hasNext = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            // A fling step moves the timeline ten times as far as a drag of the same px. Example:
            // 27 px on 1080 px gives 0.25 of the span, and moving right gives a negative value, so
            // earlier times.
            float dist = ((float) (lastX - x)) / mWidth * 10;
            scrollTimelineView(dist);
            lastX = x;
            if (hasNext) {
                post(this);
            }
        }
    }

    /**
     * Receives the centre time in ms once a user scroll has held still for DELAY_POSITION_STABLE.
     */
    interface TimelineListener {

        void onNewUserPosition(long position);
    }
}
