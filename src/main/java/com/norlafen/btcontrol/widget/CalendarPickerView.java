package com.norlafen.btcontrol.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.adapter.DefaultDayViewAdapter;
import com.norlafen.btcontrol.intfaces.DayViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Month calendar: a vertical list of month grids from the month of the first date to the month of
 * the last date. Days from the first to the last date (both included) can be tapped; days with
 * data are marked. In RANGE mode the first tap picks the start day, the second tap a later day
 * ends the range (an earlier day becomes the new start, the start itself clears it), and a tap
 * after a complete range starts a new one.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        /** One day; the default until inMode is called. */
        SINGLE,
        /** A start day and an end day with every day between them. */
        RANGE
    }

    public interface OnDateSelectedListener {
        /**
         * Called after the selection has changed, with the tapped day at 00:00.
         */
        void onDateClick(Date date);
    }

    private static final int MAX_WEEKS = 6;
    private static final int DAYS_OF_WEEK = 7;

    private final MonthAdapter monthAdapter = new MonthAdapter();
    private final List<Calendar> months = new ArrayList<>();
    private DayViewAdapter dayViewAdapter;
    private OnDateSelectedListener dateListener;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Locale locale = Locale.getDefault();
    private boolean displayOnly;
    private List<Date> haveDataDates = new ArrayList<>();
    private final Set<Integer> haveDataDays = new HashSet<>();
    private int minDay;
    private int maxDay;
    private int today;
    /** First and last selected day at 00:00; lastSelected stays null until a range is complete. */
    private Calendar firstSelected;
    private Calendar lastSelected;
    private SimpleDateFormat monthTitleFormat;
    private SimpleDateFormat weekdayFormat;
    private int firstDayOfWeek;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setSelector(android.R.color.transparent);
        setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * @param minDate       first day that can be picked
     * @param maxDate       last day that can be picked (included)
     * @param haveDataDates days with data; these Date objects are what getHaveDataSelectedDates
     *                      returns
     * @param locale        month and weekday names and the first day of the week; null for the
     *                      default locale
     * @param displayOnly   true shows the days without letting them be tapped
     */
    public FluentInitializer init(Date minDate, Date maxDate, List<Date> haveDataDates, Locale locale,
                                  boolean displayOnly) {
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.displayOnly = displayOnly;
        this.haveDataDates = new ArrayList<>(haveDataDates);
        haveDataDays.clear();
        for (Date date : haveDataDates) {
            haveDataDays.add(dayKey(toCalendar(date)));
        }
        Calendar min = toCalendar(minDate);
        Calendar max = toCalendar(maxDate);
        minDay = dayKey(min);
        maxDay = dayKey(max);
        today = dayKey(toCalendar(new Date()));
        selectionMode = SelectionMode.SINGLE;
        firstSelected = null;
        lastSelected = null;
        monthTitleFormat = new SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(this.locale, "yyyyMMMM"), this.locale);
        weekdayFormat = new SimpleDateFormat("EEE", this.locale);
        firstDayOfWeek = Calendar.getInstance(this.locale).getFirstDayOfWeek();

        months.clear();
        Calendar month = startOfDay(min);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)
                <= max.get(Calendar.YEAR) * 12 + max.get(Calendar.MONTH)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        setAdapter(monthAdapter);
        return new FluentInitializer();
    }

    public class FluentInitializer {
        /**
         * Sets how taps select days; any selection is cleared.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            firstSelected = null;
            lastSelected = null;
            monthAdapter.notifyDataSetChanged();
            return this;
        }
    }

    /**
     * Sets what fills each day cell. Call it before init; a later call rebuilds the shown months.
     */
    public void setCustomDayView(DayViewAdapter dayViewAdapter) {
        this.dayViewAdapter = dayViewAdapter;
        if (getAdapter() != null) {
            setAdapter(monthAdapter);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    /**
     * Shows the month that holds the date at the top, if the calendar has that month.
     */
    public void scrollToDate(Date date) {
        Calendar calendar = toCalendar(date);
        for (int i = 0; i < months.size(); i++) {
            Calendar month = months.get(i);
            if (month.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                setSelection(i);
                return;
            }
        }
    }

    /**
     * Every selected day at 00:00, earliest first: the start day only while a range is open, every
     * day from start to end once it is complete, empty when nothing is selected.
     */
    public ArrayList<Date> getAllSelectedDates() {
        ArrayList<Date> dates = new ArrayList<>();
        if (firstSelected == null) {
            return dates;
        }
        int last = dayKey(lastSelected == null ? firstSelected : lastSelected);
        Calendar day = (Calendar) firstSelected.clone();
        while (dayKey(day) <= last) {
            dates.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * The dates passed to init as having data that fall on a selected day, earliest first.
     */
    public ArrayList<Date> getHaveDataSelectedDates() {
        ArrayList<Date> dates = new ArrayList<>();
        if (firstSelected == null) {
            return dates;
        }
        int first = dayKey(firstSelected);
        int last = dayKey(lastSelected == null ? firstSelected : lastSelected);
        for (Date date : haveDataDates) {
            int day = dayKey(toCalendar(date));
            if (day >= first && day <= last) {
                dates.add(date);
            }
        }
        Collections.sort(dates);
        return dates;
    }

    private void selectDay(Calendar day) {
        if (selectionMode == SelectionMode.RANGE) {
            if (firstSelected == null || lastSelected != null) {
                firstSelected = day;
                lastSelected = null;
            } else if (dayKey(day) == dayKey(firstSelected)) {
                firstSelected = null;
            } else if (dayKey(day) < dayKey(firstSelected)) {
                firstSelected = day;
            } else {
                lastSelected = day;
            }
        } else {
            firstSelected = day;
            lastSelected = null;
        }
    }

    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CalendarCellView cell = (CalendarCellView) v;
            if (displayOnly || !cell.isSelectable()) {
                return;
            }
            Date date = (Date) cell.getTag();
            selectDay(toCalendar(date));
            monthAdapter.notifyDataSetChanged();
            if (dateListener != null) {
                dateListener.onDateClick(date);
            }
        }
    };

    private Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTime(date);
        return startOfDay(calendar);
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * yyyyMMdd as a number, so days compare in date order.
     */
    private static int dayKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void bindMonth(MonthHolder holder, Calendar month) {
        holder.title.setText(monthTitleFormat.format(month.getTime()));
        Calendar weekday = (Calendar) month.clone();
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            weekday.set(Calendar.DAY_OF_WEEK, (firstDayOfWeek - 1 + i) % DAYS_OF_WEEK + 1);
            holder.weekdays[i].setText(weekdayFormat.format(weekday.getTime()));
        }
        int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_OF_WEEK) % DAYS_OF_WEEK;
        int weekCount = (offset + month.getActualMaximum(Calendar.DAY_OF_MONTH) + DAYS_OF_WEEK - 1) / DAYS_OF_WEEK;
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -offset);
        for (int week = 0; week < MAX_WEEKS; week++) {
            holder.weeks[week].setVisibility(week < weekCount ? View.VISIBLE : View.GONE);
            for (int i = 0; i < DAYS_OF_WEEK; i++) {
                bindDay(holder.cells[week][i], day, day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private void bindDay(CalendarCellView cell, Calendar day, boolean inMonth) {
        if (!inMonth) {
            // Days of the neighbouring months leave their place empty.
            cell.setVisibility(View.INVISIBLE);
            cell.setSelectable(false);
            cell.setTag(null);
            return;
        }
        int key = dayKey(day);
        boolean inRange = key >= minDay && key <= maxDay;
        cell.setVisibility(View.VISIBLE);
        cell.setTag(day.getTime());
        cell.getDayOfMonthTextView().setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        cell.setSelectable(inRange);
        cell.setClickable(inRange && !displayOnly);
        cell.setToday(key == today);
        cell.setHaveData(haveDataDays.contains(key));

        RangeState rangeState = RangeState.NONE;
        boolean selected = false;
        if (firstSelected != null) {
            int first = dayKey(firstSelected);
            int last = lastSelected == null ? first : dayKey(lastSelected);
            selected = key >= first && key <= last;
            if (selected && lastSelected != null) {
                rangeState = key == first ? RangeState.FIRST : key == last ? RangeState.LAST : RangeState.MIDDLE;
            }
        }
        cell.setRangeState(rangeState);
        cell.setSelected(selected);
    }

    private CalendarCellView makeCell(ViewGroup week, int cellHeight) {
        CalendarCellView cell = new CalendarCellView(getContext());
        cell.setBackgroundResource(R.drawable.calendar_day_bg);
        if (dayViewAdapter != null) {
            dayViewAdapter.makeCellView(cell);
        } else {
            new DefaultDayViewAdapter().makeCellView(cell);
        }
        cell.setOnClickListener(cellClickListener);
        week.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1f));
        return cell;
    }

    private static class MonthHolder {
        TextView title;
        TextView[] weekdays = new TextView[DAYS_OF_WEEK];
        LinearLayout[] weeks = new LinearLayout[MAX_WEEKS];
        CalendarCellView[][] cells = new CalendarCellView[MAX_WEEKS][DAYS_OF_WEEK];
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = createMonthView(parent);
            }
            bindMonth((MonthHolder) view.getTag(), months.get(position));
            return view;
        }

        private View createMonthView(ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.calendar_month, parent, false);
            MonthHolder holder = new MonthHolder();
            holder.title = (TextView) view.findViewById(R.id.calendar_title);
            LinearLayout weekdayRow = (LinearLayout) view.findViewById(R.id.calendar_weekdays);
            for (int i = 0; i < DAYS_OF_WEEK; i++) {
                holder.weekdays[i] = (TextView) weekdayRow.getChildAt(i);
            }
            LinearLayout grid = (LinearLayout) view.findViewById(R.id.calendar_grid);
            int cellHeight = getResources().getDimensionPixelSize(R.dimen.calendar_cell_height);
            for (int week = 0; week < MAX_WEEKS; week++) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.weeks[week] = row;
                for (int i = 0; i < DAYS_OF_WEEK; i++) {
                    holder.cells[week][i] = makeCell(row, cellHeight);
                }
            }
            view.setTag(holder);
            return view;
        }
    }
}
