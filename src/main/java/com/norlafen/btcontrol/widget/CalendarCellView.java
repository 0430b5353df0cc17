package com.norlafen.btcontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.btcontrol.R;

/**
 * One day of the calendar picker. Its content comes from a DayViewAdapter; the picker sets the
 * states, which reach the content as drawable states (state_selectable, state_today,
 * state_have_data, state_range_first/middle/last, plus the selected and pressed states), so
 * selectors such as @color/calendar_day_text style the day.
 */
public class CalendarCellView extends FrameLayout {
    private static final int[] STATE_SELECTABLE = {R.attr.state_selectable};
    private static final int[] STATE_TODAY = {R.attr.state_today};
    private static final int[] STATE_HAVE_DATA = {R.attr.state_have_data};
    private static final int[] STATE_RANGE_FIRST = {R.attr.state_range_first};
    private static final int[] STATE_RANGE_MIDDLE = {R.attr.state_range_middle};
    private static final int[] STATE_RANGE_LAST = {R.attr.state_range_last};

    private boolean isSelectable;
    private boolean isToday;
    private boolean isHaveData;
    private RangeState rangeState = RangeState.NONE;
    private TextView dayOfMonthTextView;
    private ImageView dataTagImageView;

    public CalendarCellView(Context context) {
        super(context);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The day lies between the picker's first and last date.
     */
    public void setSelectable(boolean isSelectable) {
        if (this.isSelectable != isSelectable) {
            this.isSelectable = isSelectable;
            refreshDrawableState();
        }
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setToday(boolean isToday) {
        if (this.isToday != isToday) {
            this.isToday = isToday;
            refreshDrawableState();
        }
    }

    /**
     * The day has a record; the data tag image, if the adapter gave one, shows only then.
     */
    public void setHaveData(boolean isHaveData) {
        if (dataTagImageView != null) {
            dataTagImageView.setVisibility(isHaveData ? View.VISIBLE : View.INVISIBLE);
        }
        if (this.isHaveData != isHaveData) {
            this.isHaveData = isHaveData;
            refreshDrawableState();
        }
    }

    /**
     * Where the day sits in a selected range of several days; NONE outside a range.
     */
    public void setRangeState(RangeState rangeState) {
        if (this.rangeState != rangeState) {
            this.rangeState = rangeState;
            refreshDrawableState();
        }
    }

    public void setDayOfMonthTextView(TextView textView) {
        dayOfMonthTextView = textView;
    }

    public TextView getDayOfMonthTextView() {
        return dayOfMonthTextView;
    }

    public void setDataTagImageView(ImageView imageView) {
        dataTagImageView = imageView;
        dataTagImageView.setVisibility(isHaveData ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 4);
        if (isSelectable) {
            mergeDrawableStates(state, STATE_SELECTABLE);
        }
        if (isToday) {
            mergeDrawableStates(state, STATE_TODAY);
        }
        if (isHaveData) {
            mergeDrawableStates(state, STATE_HAVE_DATA);
        }
        if (rangeState == RangeState.FIRST) {
            mergeDrawableStates(state, STATE_RANGE_FIRST);
        } else if (rangeState == RangeState.MIDDLE) {
            mergeDrawableStates(state, STATE_RANGE_MIDDLE);
        } else if (rangeState == RangeState.LAST) {
            mergeDrawableStates(state, STATE_RANGE_LAST);
        }
        return state;
    }

    /**
     * The adapters mark their views to copy the cell's state, in some cases after adding them, when
     * the cell no longer notes that it has such children. So every copying view is refreshed here.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshDuplicateStateChildren(this);
    }

    private static void refreshDuplicateStateChildren(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isDuplicateParentStateEnabled()) {
                child.refreshDrawableState();
                if (child instanceof ViewGroup) {
                    refreshDuplicateStateChildren((ViewGroup) child);
                }
            }
        }
    }
}
