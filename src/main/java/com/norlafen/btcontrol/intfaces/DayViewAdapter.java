package com.norlafen.btcontrol.intfaces;

import com.norlafen.btcontrol.widget.CalendarCellView;

/**
 * Fills one empty day cell of the calendar picker. The picker calls it once per cell it creates;
 * the adapter adds its views to the cell and registers the day text (and optionally the data tag
 * image) with it. The picker sets the text and the cell states afterwards.
 */
public interface DayViewAdapter {
    void makeCellView(CalendarCellView parent);
}
