/*
 * Fills each calendar cell with a single day-number TextView styled by CalendarCell_CalendarDate
 * and registers it on the cell.
 */
package com.norlafen.btcontrol.adapter;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.intfaces.DayViewAdapter;
import com.norlafen.btcontrol.widget.CalendarCellView;

public class DefaultDayViewAdapter implements DayViewAdapter {
  @Override public void makeCellView(CalendarCellView parent) {
    TextView dayOfMonthTextView = new TextView(
        new ContextThemeWrapper(parent.getContext(), R.style.CalendarCell_CalendarDate));
    // Lets the text follow the cell's pressed or selected state.
    dayOfMonthTextView.setDuplicateParentStateEnabled(true);
    parent.addView(dayOfMonthTextView);
    parent.setDayOfMonthTextView(dayOfMonthTextView);
  }
}
