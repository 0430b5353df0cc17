/*
 * Turns horizontal drags into a pixel offset, maps it to a tick value and draws the ticks around
 * the centre mark. Touch moves mOffset through scrollToOffset, which clamps it and calls
 * onValueChanged whenever the rounded tick changes. On release a Scroller flings or snaps, and
 * computeScroll feeds its positions back through the same method until it stops. It then aligns
 * mOffset to the tick and calls onScrollFinished. mDragging and mSettling track these phases, so
 * onScrollStarted fires when a drag starts from rest and not when a drag interrupts a settle.
 * setTicks resets the scroller and the value without any callback.
 */
package com.norlafen.view.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.norlafen.view.R;

/**
 * Horizontal ruler that is dragged under a fixed centre mark. One tick is a tenth of a unit,
 * every fifth tick is longer and every tenth is labelled with the whole unit. The value is kept
 * in ticks from 0 to the maximum; dragging and flinging always come to rest on a tick. Subclasses
 * pass the value in their own units and report changes to their own listener type.
 */
public abstract class BaseRulerWheel extends View {

    /**
     * Length of the snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 200;

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Slop and fling limits come from ViewConfiguration in px, so gesture thresholds follow the
     * platform at any density.
     */
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private float mDensity;
    /** Distance between two ticks in px. */
    private float mTickSpacing;

    /**
     * mValue is the tick under the centre mark and mMax the highest tick, both in ticks.
     */
    private int mValue;
    private int mMax;
    /** Scroll position in px: the tick under the centre mark is mOffset / mTickSpacing. */
    private float mOffset;
    /**
     * mDownX is the x of ACTION_DOWN, kept for the slop test; mLastX is the previous x, so each
     * move applies only its own delta.
     */
    private float mDownX;
    private float mLastX;
    /**
     * mDragging turns on once the slop is passed; mSettling stays on while the Scroller owns the
     * offset.
     */
    private boolean mDragging;
    private boolean mSettling;

    public BaseRulerWheel(Context context) {
        super(context);
        init(context);
    }

    public BaseRulerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRulerWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;
        // At density 3 a tick is 24 px, so a maximum of 2000 ticks spans 48000 px of offset.
        mTickSpacing = 8 * mDensity;
        mTickPaint.setColor(ContextCompat.getColor(context, R.color.view_ruler_tick));
        mTickPaint.setStrokeWidth(mDensity);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.view_ruler_text));
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.view_ruler_indicator));
        mIndicatorPaint.setStrokeWidth(3 * mDensity);
        mIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Called with old and new value in ticks whenever the tick under the centre mark changes. */
    protected abstract void onValueChanged(int oldValue, int newValue);

    protected abstract void onScrollStarted();

    protected abstract void onScrollFinished();

    /** Shows value (in ticks, clamped to 0..max) without reporting a change. */
    protected void setTicks(int value, int max) {
        // Stopping the scroller and clearing mSettling keeps computeScroll from overwriting the
        // new offset or reporting a finish.
        mScroller.forceFinished(true);
        mSettling = false;
        // A negative max becomes 0, and the value is clamped into range: setTicks(650, 600) shows
        // 600.
        mMax = Math.max(0, max);
        mValue = Math.max(0, Math.min(value, mMax));
        mOffset = mValue * mTickSpacing;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height is 60 dp plus padding, and an exact height spec overrides it.
        int height = resolveSize(Math.round(60 * mDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        float shortTick = 12 * mDensity;
        float middleTick = 18 * mDensity;
        float longTick = 24 * mDensity;
        canvas.drawLine(0, top, getWidth(), top, mTickPaint);
        // Only ticks within half the width on each side are drawn. For example, with centerX 540,
        // spacing 24 and offset 14400, first is 577 and last is 623.
        int first = Math.max(0, (int) Math.floor((mOffset - centerX) / mTickSpacing));
        int last = Math.min(mMax, (int) Math.ceil((mOffset + centerX) / mTickSpacing));
        for (int tick = first; tick <= last; tick++) {
            // The tick whose position equals mOffset lands exactly on centerX.
            float x = centerX + tick * mTickSpacing - mOffset;
            float length = tick % 10 == 0 ? longTick : tick % 5 == 0 ? middleTick : shortTick;
            canvas.drawLine(x, top, x, top + length, mTickPaint);
            if (tick % 10 == 0) {
                // ascent() is negative, so subtracting it puts the top of the label 4 dp below the
                // long tick; tick 620 is labelled 62.
                canvas.drawText(String.valueOf(tick / 10), x, top + longTick + 4 * mDensity - mTextPaint.ascent(), mTextPaint);
            }
        }
        canvas.drawLine(centerX, top, centerX, top + longTick + 2 * mDensity, mIndicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch go to other views.
        if (!isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mSettling is left set here, so a drag that follows knows it interrupted a
                // settle.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                mDownX = mLastX = event.getX();
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Resetting mLastX to the current x keeps the slop distance from being applied
                    // as a jump.
                    mLastX = x;
                    if (!mSettling) {
                        onScrollStarted();
                    }
                    mSettling = false;
                }
                if (mDragging) {
                    // A finger moving left raises the offset and the value: moving from x 500 to
                    // 476 adds 24 px, one tick at density 3.
                    scrollToOffset(mOffset + mLastX - x);
                    mLastX = x;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getXVelocity();
                    // Only ACTION_UP may fling; CANCEL always snaps. The velocity is negated
                    // because the offset runs against the finger.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
                        fling(-velocity);
                    } else {
                        snap();
                    }
                } else if (mSettling) {
                    // A touch stopped a running fling: rest on the nearest tick.
                    snap();
                }
                mDragging = false;
                // The tracker lasts one gesture and is obtained again on the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollToOffset(float offset) {
        mOffset = Math.max(0, Math.min(offset, mMax * mTickSpacing));
        // The nearest tick wins: an offset of 36 px with 24 px spacing is 1.5, which rounds to
        // tick 2.
        int value = Math.round(mOffset / mTickSpacing);
        if (value != mValue) {
            int old = mValue;
            mValue = value;
            onValueChanged(old, value);
        }
        invalidate();
    }

    private void fling(float velocity) {
        // The fling is bounded to the offset range 0..mMax * mTickSpacing.
        mScroller.fling(Math.round(mOffset), 0, Math.round(velocity), 0, 0, Math.round(mMax * mTickSpacing), 0, 0);
        int tick = Math.max(0, Math.min(Math.round(mScroller.getFinalX() / mTickSpacing), mMax));
        // Moving the final x to the nearest tick makes the fling come to rest on a tick.
        mScroller.setFinalX(Math.round(tick * mTickSpacing));
        mSettling = true;
        postInvalidateOnAnimation();
    }

    private void snap() {
        int start = Math.round(mOffset);
        // An offset of 40 px with 24 px spacing gives tick 2, so the target is 48 and the snap
        // scrolls 8 px.
        int target = Math.round(Math.round(mOffset / mTickSpacing) * mTickSpacing);
        mScroller.startScroll(start, 0, target - start, 0, SNAP_DURATION);
        mSettling = true;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Every frame passes through scrollToOffset, so the listener hears each tick crossed
            // during the animation.
            scrollToOffset(mScroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (mSettling) {
            mSettling = false;
            // The Scroller works in whole pixels, so the offset is re-aligned exactly to the tick
            // before the single finish callback.
            mOffset = mValue * mTickSpacing;
            invalidate();
            onScrollFinished();
        }
    }
}
