/*
 * Lets the user pick a birth date on three wheels: year 1900 to 2100, month 1 to 12, and day 1 to
 * the number of days in the chosen month. Each selection is saved as text in static fields, so the
 * static getDate can build the date without a fragment instance. Changing the year or the month
 * recomputes the day range from the first of that month.
 */
package com.solbevio.btcontrol.fragment.role;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;

public class BirthdayFragment extends Fragment implements TosAdapterView.OnItemSelectedListener {

    /**
     * Static, so all instances share these values and they outlive the fragment; getDate needs
     * initRootView to have run first, or parsing a null month throws.
     */
    private static String year;
    private static String month;
    private static String day;

    private WheelViewAdapter yearAdapter, monthAdapter, dateAdapter;

    private RoleAddActivity instance;
    private View mParentView;
    private ViewHolder mViewHolder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_birthday, container, false);
        instance = (RoleAddActivity) getActivity();
        initRootView();
        return mParentView;
    }

    /**
     * Only the month is zero-padded, e.g. "6" becomes "06"; year and day are used as the wheel
     * text gave them.
     */
    public static String getDate() {
        String month = BirthdayFragment.month;
        if (Integer.valueOf(BirthdayFragment.month) < 10) {
            month = "0"+Integer.parseInt(BirthdayFragment.month);
        }
        return year + "-" + month + "-" + day;
    }

    private void initRootView() {
        // getDate returns these defaults until the user turns a wheel. They agree with the
        // initial wheel positions below.
        year = "2000";
        month = "6";
        day ="12";

        mViewHolder = new ViewHolder();
        mViewHolder.yearView = (WheelView) mParentView.findViewById(R.id.birthday_year);


        yearAdapter = new WheelViewAdapter(instance, 1900, 2100);
        yearAdapter.setGravity(Gravity.RIGHT);

        // The initial positions are offsets from each adapter's first value: 1900 + 100 = 2000, 1
        // + 5 = 6, 1 + 11 = 12.
        initWheelView(mViewHolder.yearView, yearAdapter, 100);
        mViewHolder.yearView.setOnItemSelectedListener(this);


        mViewHolder.monthView = (WheelView) mParentView.findViewById(R.id.birthday_month);
        monthAdapter = new WheelViewAdapter(instance, 1, 12);
        monthAdapter.setGravity(Gravity.CENTER_HORIZONTAL);
        initWheelView(mViewHolder.monthView, monthAdapter, 5);
        mViewHolder.monthView.setOnItemSelectedListener(this);

        mViewHolder.dateView = (WheelView) mParentView.findViewById(R.id.birthday_day);
        // The day count is taken from the first of the chosen month, e.g. "2000-06-01".
        String dateStr = year+"-"+(Integer.parseInt(month)<10? ("0"+month) : month)+"-01";
        dateAdapter = new WheelViewAdapter(instance, 1, TimeUtil.getDaysWithDate(dateStr));
        dateAdapter.setGravity(Gravity.LEFT);
        initWheelView(mViewHolder.dateView, dateAdapter, 11);
        mViewHolder.dateView.setOnItemSelectedListener(this);

    }

    /**
     * A missing wheel view is skipped instead of throwing.
     */
    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int orignalValue) {
        if (wheelView == null) {
            return;
        }
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(orignalValue);
        // Marks the item at the start position as selected in the adapter's text colors.
        adapter.setTextColor(orignalValue, Color.WHITE, Color.parseColor("#A0ffffff"));
    }

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        // Views are matched by identity to tell which wheel fired.
        if (parent == mViewHolder.yearView) {
            yearAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            yearAdapter.setGravity(Gravity.RIGHT);
            TextView textView = (TextView)view;
            // The value comes from the item's text, not from position, so no offset arithmetic is
            // needed.
            year = textView.getText().toString();

            // Uses the month already selected, so a year change can alter the length of February.
            String dateStr = year+"-"+(Integer.parseInt(month)<10? ("0"+month) : month)+"-01";
            dateAdapter.setDateRanger(TimeUtil.getDaysWithDate(dateStr));
        } else if (parent == mViewHolder.monthView) {
            monthAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            monthAdapter.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView textView = (TextView)view;
            month = textView.getText().toString();
            String dateStr = year+"-"+(Integer.parseInt(month)<10? ("0"+month) : month)+"-01";
            dateAdapter.setDateRanger(TimeUtil.getDaysWithDate(dateStr));

        } else if (parent == mViewHolder.dateView) {
            dateAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            dateAdapter.setGravity(Gravity.LEFT);
            TextView textView = (TextView)view;
            day = textView.getText().toString();

        }

    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }

    private class ViewHolder {
        WheelView yearView, monthView, dateView;
    }

}
