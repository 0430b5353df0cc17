/*
 * Keeps the wheel's position as a pixel offset and rebuilds the visible row views from the adapter
 * whenever it changes, recycling them through mScrap. Drags move mOffset directly, while flings,
 * snaps and taps run a Scroller that computeScroll follows frame by frame. When the scroller
 * finishes, mSelected becomes the nearest row. Selection reaches the listener only through the
 * posted mReport runnable, which runs while idle and only when mSelected differs from the last
 * reported row. The data set observer clamps the selection and relays out the rows when the
 * adapter's contents change.
 */
package com.norlafen.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.norlafen.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It shows five rows of the adapter's views with the selected one in the
 * middle between two lines. Dragging and flinging always come to rest on a row, a tap moves the
 * tapped row to the middle, and the listener hears about the row the wheel rests on, with the
 * adapter's view for it. setSelection reports the same way once the wheel has been laid out.
 */
public class WheelView extends TosAdapterView<BaseAdapter> {

    /**
     * Five rows tall: the measured height is five row heights plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length of a snap in milliseconds.
     */
    private static final int SNAP_DURATION = 250;

    /**
     * The adapter is kept here because getAdapter and setAdapter are overridden.
     */
    private BaseAdapter mAdapter;
    /**
     * Detached row views offered back to the adapter as convertView, last one first.
     */
    private final List<View> mScrap = new ArrayList<>();
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private Paint mDividerPaint;

    /** Height of one row in px, taken from the adapter's first view. */
    private int mItemHeight;
    /** Scroll position in px: row p sits in the middle when mOffset is p * mItemHeight. */
    private float mOffset;
    /**
     * Adapter position of child 0, used by getSelectedView to find the selected row's view.
     */
    private int mFirstPosition;
    /**
     * The row the wheel rests on, or INVALID_POSITION when there is no adapter or it is empty.
     */
    private int mSelected = INVALID_POSITION;
    /**
     * The last row given to the listener. Resetting it makes the next settled row report again.
     */
    private int mReported = INVALID_POSITION;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mSettling;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // An empty adapter clears the selection; otherwise it is clamped. Selection 8 becomes
            // 4 when the list shrinks to 5 rows, and INVALID_POSITION becomes 0 once rows exist.
            int count = mAdapter.getCount();
            if (count == 0) {
                mSelected = INVALID_POSITION;
            } else {
                mSelected = Math.max(0, Math.min(mSelected, count - 1));
            }
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled like a change.
            onChanged();
        }
    };

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            // Idleness is checked when the runnable runs, not when it is posted. If a gesture has
            // started by then, the report waits for the next layout or settle.
            if (mSelected != mReported && isIdle()) {
                mReported = mSelected;
                fireSelected(mSelected);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(ContextCompat.getColor(context, R.color.view_wheel_divider));
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // Unregistering the old observer keeps changes in the previous adapter from touching this
        // wheel.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Views of the old adapter are dropped, scrap included, so none is passed as convertView
        // to the new one.
        removeAllViewsInLayout();
        mScrap.clear();
        mScroller.forceFinished(true);
        mSettling = false;
        mOffset = 0;
        // Both markers are reset, so a non-empty new adapter reports row 0 after layout.
        mReported = INVALID_POSITION;
        mSelected = INVALID_POSITION;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            if (adapter.getCount() > 0) {
                mSelected = 0;
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Moves the given row to the middle at once. Out-of-range positions go to the nearest row.
     */
    @Override
    public void setSelection(int position) {
        // Calls are ignored without rows.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mScroller.forceFinished(true);
        mSettling = false;
        // Out-of-range positions are clamped: -3 gives row 0, and 99 on 12 rows gives row 11.
        mSelected = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        // Before the first measure mItemHeight is 0. onLayout recomputes the offset from mSelected
        // when idle, so the position still ends up right.
        mOffset = mSelected * mItemHeight;
        // The layout this requests runs reportIfChanged, which posts the report.
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // The index is relative to the first laid-out child; a row outside the visible range
        // yields null.
        int index = mSelected - mFirstPosition;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingH = getPaddingLeft() + getPaddingRight();
        int childWidth = 0;
        int itemHeight = 0;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // An exact width is passed to the rows minus padding; any other mode lets them report
            // their natural width.
            int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - paddingH), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The first and the last row stand for all rows; the last usually has the longest label.
            int[] positions = {0, mAdapter.getCount() - 1};
            for (int position : positions) {
                View child = obtainView(position);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // A positive lp.height is used as an exact height. MATCH_PARENT and WRAP_CONTENT
                // are negative, so those rows are measured unspecified.
                int heightSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(widthSpec, heightSpec);
                itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
                childWidth = Math.max(childWidth, child.getMeasuredWidth());
                // Measured views go to scrap so the next layoutChildren reuses them.
                mScrap.add(child);
            }
        }
        mItemHeight = itemHeight;
        if (mItemHeight <= 0) {
            // With no rows, or rows measuring 0, the height falls back to 40 dp, so the offset
            // math never divides by zero.
            mItemHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        }
        int width = resolveSize(Math.max(childWidth + paddingH, getSuggestedMinimumWidth()), widthMeasureSpec);
        // With 120 px rows the wanted height is 600 px plus padding.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only when idle, so a layout pass during a gesture or animation does not jump the wheel;
        // this also re-aligns the offset after the row height changes.
        if (isIdle() && mSelected != INVALID_POSITION) {
            mOffset = mSelected * mItemHeight;
        }
        layoutChildren();
        reportIfChanged();
    }

    private boolean isIdle() {
        return !mDragging && !mSettling && mScroller.isFinished();
    }

    private View obtainView(int position) {
        // The adapter may reuse the recycled view or return a new one.
        View convertView = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
        View child = mAdapter.getView(position, convertView, this);
        // Rows without params get MATCH_PARENT width and WRAP_CONTENT height, which onMeasure
        // reads.
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return child;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** Rebinds and places the rows that are visible at the current offset. */
    private void layoutChildren() {
        // Every current child goes to scrap before the rebuild, so each pass rebinds rows through
        // the adapter.
        for (int i = 0; i < getChildCount(); i++) {
            mScrap.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0 || mItemHeight <= 0) {
            return;
        }
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = centerY();
        // Number of rows needed on each side of the middle. With centerY 300 and 120 px rows, half
        // is 4, so centre row 3 lays out rows 0 to 7, capped at the last row.
        int half = (int) Math.ceil(centerY / mItemHeight) + 1;
        int centerPosition = Math.round(mOffset / mItemHeight);
        int first = Math.max(0, centerPosition - half);
        int last = Math.min(count - 1, centerPosition + half);
        mFirstPosition = first;
        for (int position = first; position <= last; position++) {
            View child = obtainView(position);
            // addViewInLayout adds the row without requesting another layout, since this runs
            // inside layout and scrolling.
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            // A row sits in the middle when its position times mItemHeight equals mOffset. Row 3
            // at offset 360, with centerY 300 and 120 px rows, gets top 240 and spans 240 to 360.
            int top = Math.round(centerY - mItemHeight / 2f + position * mItemHeight - mOffset);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + innerWidth, top + mItemHeight);
        }
        invalidate();
    }

    private void reportIfChanged() {
        if (mSelected != mReported) {
            // Removing before posting leaves at most one pending report.
            removeCallbacks(mReport);
            post(mReport);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dividers are drawn after the children, so they sit on top of the rows.
        super.dispatchDraw(canvas);
        if (mItemHeight > 0) {
            float centerY = centerY();
            float top = centerY - mItemHeight / 2f;
            float bottom = centerY + mItemHeight / 2f;
            canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mDividerPaint);
            canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mDividerPaint);
        }
    }

    private int maxOffset() {
        // The offset at which the last row is in the middle: 12 rows of 120 px give 1320.
        return (mAdapter.getCount() - 1) * mItemHeight;
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, mAdapter.getCount() - 1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The rows are display only, so the wheel takes every gesture itself.
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows, or before a row height is known, the touch goes elsewhere.
        if (!isEnabled() || mAdapter == null || mAdapter.getCount() == 0 || mItemHeight <= 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Grabbing the wheel stops any animation where it is; UP or CANCEL then snaps from
                // there.
                mScroller.forceFinished(true);
                mSettling = false;
                mDragging = false;
                mDownY = mLastY = event.getY();
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    // Resetting mLastY keeps the slop distance from being applied as a jump.
                    mLastY = y;
                }
                if (mDragging) {
                    // A finger moving up raises the offset toward later rows, clamped to
                    // 0..maxOffset().
                    mOffset = Math.max(0, Math.min(mOffset + mLastY - y, maxOffset()));
                    mLastY = y;
                    layoutChildren();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    // A fast release flings; otherwise the wheel snaps to the nearest row.
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        fling(-velocity);
                    } else {
                        snapTo(Math.round(mOffset / mItemHeight));
                    }
                } else {
                    // A tap brings the tapped row to the middle.
                    snapTo(Math.round((mOffset + event.getY() - centerY()) / mItemHeight));
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel never flings; it snaps to the nearest row.
                snapTo(Math.round(mOffset / mItemHeight));
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void fling(float velocity) {
        // The fling is bounded to 0..maxOffset() on the y axis.
        mScroller.fling(0, Math.round(mOffset), 0, Math.round(velocity), 0, 0, 0, maxOffset());
        // The fling ends exactly on a row.
        int row = clampPosition(Math.round((float) mScroller.getFinalY() / mItemHeight));
        // Clamping the row keeps the new end inside the offset range.
        mScroller.setFinalY(row * mItemHeight);
        mSettling = true;
        postInvalidateOnAnimation();
    }

    private void snapTo(int position) {
        int start = Math.round(mOffset);
        int target = clampPosition(position) * mItemHeight;
        // A snap of zero distance still sets mSettling, so computeScroll completes the settle and
        // reports.
        mScroller.startScroll(0, start, 0, target - start, SNAP_DURATION);
        mSettling = true;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // mSelected is not changed during the animation, only once it ends.
            mOffset = mScroller.getCurrY();
            layoutChildren();
            postInvalidateOnAnimation();
        } else if (mSettling) {
            mSettling = false;
            // The settled row is clamped and the offset aligned to it exactly, then the report is
            // posted.
            mSelected = clampPosition(Math.round(mOffset / mItemHeight));
            mOffset = mSelected * mItemHeight;
            layoutChildren();
            reportIfChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending report is dropped, so the listener is not called after detach.
        removeCallbacks(mReport);
        super.onDetachedFromWindow();
    }
}
