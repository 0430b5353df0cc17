/*
 * Fills each calendar cell by inflating the custom day layout into it and giving the cell
 * references to the layout's day-number text and data-tag image, so the cell can update them
 * later.
 */
package com.solbevio.btcontrol.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.intfaces.DayViewAdapter;
import com.solbevio.btcontrol.widget.CalendarCellView;

public class TrendCustomDayViewAdapter implements DayViewAdapter {

    public TrendCustomDayViewAdapter() {

    }

    @Override public void makeCellView(CalendarCellView parent) {
        // With no root passed, the layout root's own layout parameters are dropped, and the view
        // gets the cell's defaults when it is added.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_day_view_custom, null);
        parent.addView(view);
        TextView mTvDayNum = (TextView) view.findViewById(R.id.day_view);
        // Both the inflated view and its text take the cell's pressed or selected state, so
        // state-dependent drawables and colours follow the cell.
        view.setDuplicateParentStateEnabled(true);
        mTvDayNum.setDuplicateParentStateEnabled(true);
        parent.setDayOfMonthTextView(mTvDayNum);
        ImageView mIvDataTag = (ImageView) view.findViewById(R.id.data_tag);
        parent.setDataTagImageView(mIvDataTag);
    }
}
