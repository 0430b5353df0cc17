/*
 * Lets the user pick a date range on a calendar and returns the picked dates to the calling
 * screen. The calendar runs from the first date in the "haveDatas" extra up to the current moment,
 * and it marks those dates. onCreate reads the extras, binds the views and sets up the calendar in
 * range mode, with this activity as its date listener. Each date click updates the label and
 * enables the confirm button only once a range covering at least one marked date is chosen.
 * onOtherClick checks the same rules again before it returns both lists and finishes.
 */
package com.norlafen.btcontrol.activity.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.adapter.TrendCustomDayViewAdapter;
import com.norlafen.btcontrol.widget.CalendarPickerView;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Trend Calendar Activity
 */
public class TrendCalendarActivity extends CommonWhiteActivity implements CalendarPickerView.OnDateSelectedListener {

    public static final String TAG = "TrendCalendarActivity";
    private CalendarPickerView calendarView;
    private CustomTextView dateText;
    private CustomTextView sureBto;

    private List<Date> dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page title fills the trendDateSelect string with the "typeName" extra given by the
        // caller.
        String pageName = getString(R.string.trendDateSelect, getIntent().getStringExtra("typeName"));
        setContentSubView(R.layout.activity_trend_calendar, pageName);
        // Unchecked cast of the "haveDatas" extra. The caller must supply it, because
        // initCalendarView calls size() on it straight away.
        dates = (List<Date>) getIntent().getSerializableExtra("haveDatas");
        calendarView = (CalendarPickerView) findViewById(R.id.calendarView);
        dateText = (CustomTextView) findViewById(R.id.dateText);
        sureBto = (CustomTextView) findViewById(R.id.sureBto);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        initCalendarView();
        sureBto.setOnClickListener(this);
        refreshDateText(getString(R.string.trend_not_select_date_hint));
    }

    /**
     * init calendar view
     */
    private void initCalendarView() {
        // With an empty list the calendar is never initialised and no listener is set, so
        // onDateClick never runs and the label keeps its hint.
        if (dates.size() > 0) {
            Calendar startCalendar = Calendar.getInstance();
            for (int index = 0; index < dates.size(); index++) {
                LogUtil.i(TAG, "++dates++" + dates.get(index).toString());
            }
            // The range starts at the first list entry, so the caller's order decides the earliest
            // selectable day.
            startCalendar.setTime(dates.get(0));
            LogUtil.i(TAG, "++startCalendar++" + startCalendar.getTime().toString());
            Calendar endCalendar = Calendar.getInstance();
            LogUtil.i(TAG, "++endCalendar++" + endCalendar.getTime().toString());
            calendarView.setCustomDayView(new TrendCustomDayViewAdapter());
            // The marked dates let the picker report which selected days have data. RANGE mode
            // lets a second click form a span.
            calendarView.init(startCalendar.getTime(), endCalendar.getTime(), dates, null, false).inMode(CalendarPickerView.SelectionMode.RANGE);
            // Scrolls to today, the last selectable day, so the newest month shows first.
            calendarView.scrollToDate(endCalendar.getTime());
            calendarView.setOnDateSelectedListener(this);
        }
    }

    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
        ArrayList<Date> selectHaveDatas = calendarView.getHaveDataSelectedDates();
        ArrayList<Date> allSelectDatas = calendarView.getAllSelectedDates();
        // Fewer than two selected dates means no complete range yet.
        if (allSelectDatas.size() < 2) {
            //0/1 return
            showToast(R.string.trend_not_select_date_hint);
        } else if (allSelectDatas.size() != 0 && selectHaveDatas.size() == 0) {
            //none data
            showToast(R.string.trend_select_date_not_data);
        } else {
            // At this point the range has at least two dates and at least one marked date. Both
            // lists go back under "selectDate" and "allSelectDate".
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectDate", selectHaveDatas);
            bundle.putSerializable("allSelectDate", allSelectDatas);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * @param date clicked date
     */
    @Override
    public void onDateClick(Date date) {
        List<Date> allSelectDatas = calendarView.getAllSelectedDates();
        ArrayList<Date> haveSelectDatas = calendarView.getHaveDataSelectedDates();
        // An empty selection resets the label to the hint and keeps confirm disabled.
        if (allSelectDatas.size() == 0) {
            //none date selected
            sureBto.setEnabled(false);
            refreshDateText(getString(R.string.trend_not_select_date_hint));
        } else if (allSelectDatas.size() == 1) {
            //just one day selected
            sureBto.setEnabled(false);
            // The pattern is yyyy/MM/dd when the UI is Chinese and MM/dd/yyyy otherwise. The
            // trailing "~" shows that the range end is still open.
            String time = TimeUtil.parseTimes(allSelectDatas.get(0).getTime(), LanguageUIUtil.getInstance(this).isChinese() ? "yyyy/MM/dd" : "MM/dd/yyyy");
            String dateTextDes = time + "~";
            refreshDateText(dateTextDes);
        } else {
            //range selected
            String startDate = TimeUtil.parseTimes(allSelectDatas.get(0).getTime(), LanguageUIUtil.getInstance(this).isChinese() ? "yyyy/MM/dd" : "MM/dd/yyyy");
            // Takes the last selected entry as the range end, assuming the picker returns the
            // selection in date order.
            String endDate = TimeUtil.parseTimes(allSelectDatas.get(allSelectDatas.size() - 1).getTime(), LanguageUIUtil.getInstance(this).isChinese() ? "yyyy/MM/dd" : "MM/dd/yyyy");
            String dateTextDes = startDate + "~" + endDate;
            refreshDateText(dateTextDes);
            // Confirm is enabled only when the range holds a marked date, the same rule
            // onOtherClick enforces.
            sureBto.setEnabled(haveSelectDatas.size() != 0);
        }
    }

    /**
     * refresh date text
     */
    public void refreshDateText(String text) {
        // The single place where the range label is written, used both for hints and for formatted
        // ranges.
        dateText.setText(text);
    }


}
