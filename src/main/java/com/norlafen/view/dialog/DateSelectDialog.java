/*
 * Keeps the chosen date in year, month and day and updates them as the three wheels report
 * selections. A change of year or month rebuilds the day wheel so that day stays within that
 * month. The constructor parses the start date strictly, clamps the year to MIN_YEAR up to the
 * current year, and places each wheel by its offset from the wheel's first value. Clicks on ok, no
 * and the cancel area all close the popup.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.norlafen.view.R;
import com.norlafen.view.adapter.WheelViewAdapter;
import com.norlafen.view.wheel.TosAdapterView;
import com.norlafen.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker popup with year, month and day wheels, starting on the given "yyyy-MM-dd" date (today
 * if it cannot be read). The day wheel follows the length of the chosen month. Only ok reaches l;
 * getDate then gives the choice as "yyyy-MM-dd".
 */
public class DateSelectDialog extends BasePopudialog implements View.OnClickListener,
		TosAdapterView.OnItemSelectedListener {

	private static final int MIN_YEAR = 1900;

	private Context mContext;
	private WheelView yearView, monthView, dayView;
	private WheelViewAdapter yearAdapter, monthAdapter, dayAdapter;
	private View ok;
	/**
	 * The current year, read once at construction; the year wheel runs from MIN_YEAR up to it.
	 */
	private int maxYear;
	private int year, month, day;

	public DateSelectDialog(Context context, String date) {
		super(context);
		mContext = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_date_select, null);
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popwindow_anim_style);

		ok = rootView.findViewById(R.id.date_button_ok);
		ok.setOnClickListener(this);
		rootView.findViewById(R.id.date_button_no).setOnClickListener(this);
		rootView.findViewById(R.id.date_cancel_view).setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		maxYear = calendar.get(Calendar.YEAR);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Strict parsing rejects an impossible date such as a 30th of February instead of
			// rolling it into March, so such input falls back to today.
			format.setLenient(false);
			calendar.setTime(format.parse(date));
		} catch (ParseException | NullPointerException e) {
			// unreadable: start on today
		}
		// Only the year is clamped: a parsed 1850 becomes 1900, and a year after the current one
		// becomes the current year. Month and day are kept as parsed.
		year = Math.max(MIN_YEAR, Math.min(maxYear, calendar.get(Calendar.YEAR)));
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);

		yearView = (WheelView) rootView.findViewById(R.id.date_wheel_year);
		monthView = (WheelView) rootView.findViewById(R.id.date_wheel_month);
		dayView = (WheelView) rootView.findViewById(R.id.date_wheel_day);
		yearAdapter = new WheelViewAdapter(context, MIN_YEAR, maxYear);
		monthAdapter = new WheelViewAdapter(context, 1, 12);
		// Wheel positions are offsets from the first value: year 1990 sits at 1990 - 1900 = 90,
		// and month 3 at position 2.
		initWheelView(yearView, yearAdapter, year - MIN_YEAR);
		initWheelView(monthView, monthAdapter, month - 1);
		initDayView();
		yearView.setOnItemSelectedListener(this);
		monthView.setOnItemSelectedListener(this);
		dayView.setOnItemSelectedListener(this);
	}

	private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int position) {
		wheelView.setBackgroundColor(Color.TRANSPARENT);
		wheelView.setAdapter(adapter);
		wheelView.setSelection(position);
		adapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
	}

	/** Rebuilds the day wheel for year and month, keeping the day where the month allows it. */
	private void initDayView() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the time of day and the other fields, so getActualMaximum depends only on
		// year and month; for example, 2024-02 gives 29 and 2023-02 gives 28.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A day past the end of the new month is pulled back (31 with April becomes 30), and the
		// new adapter starts on that day.
		day = Math.min(day, maxDay);
		dayAdapter = new WheelViewAdapter(mContext, 1, maxDay);
		initWheelView(dayView, dayAdapter, day - 1);
	}

	public String getDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	@Override
	public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
		int darkGrey = mContext.getResources().getColor(R.color.darkGrey);
		if (parent == yearView) {
			yearAdapter.setTextColor(position, Color.BLACK, darkGrey);
			year = yearAdapter.getItem(position);
			initDayView();
		} else if (parent == monthView) {
			monthAdapter.setTextColor(position, Color.BLACK, darkGrey);
			month = monthAdapter.getItem(position);
			initDayView();
		} else if (parent == dayView) {
			dayAdapter.setTextColor(position, Color.BLACK, darkGrey);
			day = dayAdapter.getItem(position);
		}
	}

	@Override
	public void onNothingSelected(TosAdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v == ok && l != null) {
			l.onClick(v);
		}
		dismiss();
	}
}
