/*
 * Builds each calendar day cell for the trend view. It adds the trend_day_view_custom layout to
 * the cell and registers that layout's day-number text and data-tag image with the cell.
 */
package com.norlafen.btcontrol.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.intfaces.DayViewAdapter;
import com.norlafen.btcontrol.widget.CalendarCellView;

public class TrendCustomDayViewAdapter implements DayViewAdapter {

    @Override
    public void makeCellView(CalendarCellView parent) {
        // Inflated with no parent, so the layout root's own layout_ attributes are dropped, and
        // addView gives it default parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_day_view_custom, null);
        parent.addView(view);
        TextView cellText = (TextView) view.findViewById(R.id.day_view);
        // Both views mirror the cell's drawable state, such as selected or pressed, so state-based
        // backgrounds and colors follow the cell.
        view.setDuplicateParentStateEnabled(true);
        cellText.setDuplicateParentStateEnabled(true);
        parent.setDayOfMonthTextView(cellText);
        parent.setDataTagImageView((ImageView) view.findViewById(R.id.data_tag));
    }
}
