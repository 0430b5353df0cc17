/*
 * Holds the choice in hour, minute and state, each equal to its wheel position, since the hour and
 * minute wheels start at 0 and states is indexed from 0. The constructor parses and clamps the
 * start time and looks up the label in states. It then places and highlights each wheel before
 * attaching the selection listener. Every button closes the popup, and getValue joins the three
 * fields.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.norlafen.view.R;
import com.norlafen.view.adapter.WheelViewAdapter;
import com.norlafen.view.adapter.WheelViewStringTextAdapter;
import com.norlafen.view.wheel.TosAdapterView;
import com.norlafen.view.wheel.WheelView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reminder time popup: hour, minute and repeat (justOne, everyDay, monToFri) wheels. It starts on
 * time ("HH:mm") and state (one of the labels, surrounding spaces ignored; else justOne). Only ok
 * reaches l; getValue then gives "HH:mm-label".
 */
public class TimeSelectDialog extends BasePopudialog implements View.OnClickListener,
		TosAdapterView.OnItemSelectedListener {

	private Context mContext;
	private WheelView hourView, minuteView, stateView;
	private WheelViewAdapter hourAdapter, minuteAdapter;
	private WheelViewStringTextAdapter stateAdapter;
	private View ok;
	private List<String> states;
	private int hour, minute, state;

	/**
	 * anchor is the view the caller shows the popup at; the popup itself covers the window.
	 */
	public TimeSelectDialog(Context context, View anchor, String time, String stateLabel) {
		super(context);
		mContext = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_time_select, null);
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popwindow_anim_style);

		ok = rootView.findViewById(R.id.time_button_ok);
		ok.setOnClickListener(this);
		rootView.findViewById(R.id.time_button_no).setOnClickListener(this);
		rootView.findViewById(R.id.time_cancel_view).setOnClickListener(this);

		try {
			// Example: " 7:5 " is trimmed and split into "7" and "5", giving 07:05 in getValue,
			// while "25:70" clamps to 23:59. A missing colon, a null time or a non-number throws,
			// and the time falls back to 00:00.
			String[] parts = time.trim().split(":");
			hour = Math.max(0, Math.min(23, Integer.parseInt(parts[0].trim())));
			minute = Math.max(0, Math.min(59, Integer.parseInt(parts[1].trim())));
		} catch (RuntimeException e) {
			// unreadable: start on 00:00
			hour = 0;
			minute = 0;
		}
		// The labels come from string resources, so state matching and getValue use the text of
		// the app's current language.
		states = Arrays.asList(context.getString(R.string.justOne),
				context.getString(R.string.everyDay), context.getString(R.string.monToFri));
		// indexOf needs an exact match after trimming. A null or unknown label gives -1, which
		// becomes 0 (justOne).
		state = stateLabel == null ? -1 : states.indexOf(stateLabel.trim());
		if (state < 0)
			state = 0;

		hourView = (WheelView) rootView.findViewById(R.id.time_wheel_hour);
		minuteView = (WheelView) rootView.findViewById(R.id.time_wheel_minute);
		stateView = (WheelView) rootView.findViewById(R.id.time_wheel_state);
		hourAdapter = new WheelViewAdapter(context, 0, 23);
		minuteAdapter = new WheelViewAdapter(context, 0, 59);
		stateAdapter = new WheelViewStringTextAdapter(context, states);
		// Unlike the date picker's version, initWheelView here only sets the adapter and
		// selection, so the highlight is applied separately for each wheel.
		int darkGrey = context.getResources().getColor(R.color.darkGrey);
		initWheelView(hourView, hourAdapter, hour);
		hourAdapter.setTextColor(hour, Color.BLACK, darkGrey);
		initWheelView(minuteView, minuteAdapter, minute);
		minuteAdapter.setTextColor(minute, Color.BLACK, darkGrey);
		initWheelView(stateView, stateAdapter, state);
		stateAdapter.setTextColor(state, Color.BLACK, darkGrey);
		hourView.setOnItemSelectedListener(this);
		minuteView.setOnItemSelectedListener(this);
		stateView.setOnItemSelectedListener(this);
	}

	private void initWheelView(WheelView wheelView, android.widget.BaseAdapter adapter, int position) {
		wheelView.setBackgroundColor(Color.TRANSPARENT);
		wheelView.setAdapter(adapter);
		wheelView.setSelection(position);
	}

	public String getValue() {
		// Example: hour 7, minute 5 and state 1 give "07:05-" followed by the everyDay label.
		return String.format(Locale.US, "%02d:%02d", hour, minute) + "-" + states.get(state);
	}

	@Override
	public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
		int darkGrey = mContext.getResources().getColor(R.color.darkGrey);
		if (parent == hourView) {
			hourAdapter.setTextColor(position, Color.BLACK, darkGrey);
			// The position is the value itself, because both number wheels start at 0.
			hour = position;
		} else if (parent == minuteView) {
			minuteAdapter.setTextColor(position, Color.BLACK, darkGrey);
			minute = position;
		} else if (parent == stateView) {
			stateAdapter.setTextColor(position, Color.BLACK, darkGrey);
			state = position;
		}
	}

	@Override
	public void onNothingSelected(TosAdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// The no button and the cancel area only close the popup. ok is forwarded before dismiss,
		// so l can call getValue while the popup is still showing.
		if (v == ok && l != null) {
			l.onClick(v);
		}
		dismiss();
	}
}
