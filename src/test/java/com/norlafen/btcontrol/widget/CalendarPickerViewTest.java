/*
 * Drives CalendarPickerView under Robolectric the way a user would. It builds the picker with a
 * custom day-cell layout, lays it out at a fixed size, taps cells found by their Date tag, and
 * then checks the range list, the data-day list and the listener calls. The helpers run in one
 * order: a tap clicks the cell and then measures and lays out the picker again, so every lookup
 * and assertion after a click sees a freshly laid-out view. A second test sorts WeightHistoryHelp
 * rows with WeightHistoryComparable and expects newest first.
 */
package com.norlafen.btcontrol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.btcontrol.intfaces.DayViewAdapter;
import com.norlafen.btcontrol.logic.WeightHistoryComparable;
import com.norlafen.btcontrol.logic.WeightHistoryHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

    private static Date march(int day) {
        // Builds midnight of the given March day in a fixed year with the default calendar.
        // clear() drops the current time of day and every other field first, so two calls for the
        // same day give equal Dates, which findCell's tag match and the list assertions rely on.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day);
        return calendar.getTime();
    }

    /**
     * Depth-first search of the view tree for the first CalendarCellView whose tag equals the
     * Date. It returns null when no cell matches, and tap then fails with a NullPointerException
     * rather than passing quietly.
     */
    private static CalendarCellView findCell(View view, Date day) {
        if (view instanceof CalendarCellView && day.equals(view.getTag())) {
            return (CalendarCellView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CalendarCellView cell = findCell(group.getChildAt(i), day);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static void relayout(CalendarPickerView picker) {
        // Runs an exact 700 by 3000 pixel measure and layout pass by hand, so cells have sizes and
        // positions before they are read or clicked.
        picker.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 700, 3000);
    }

    private static void tap(CalendarPickerView picker, int day) {
        // Depends on findCell finding a cell for that day; the relayout afterwards lets the next
        // assertion read the post-click state.
        findCell(picker, march(day)).performClick();
        relayout(picker);
    }

    @Test
    public void rangeSelectionReturnsEveryDayAndTheDaysWithData() {
        // The picker is created on the test application wrapped in a Material Light theme.
        CalendarPickerView picker = new CalendarPickerView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light));
        // A day view like TrendCustomDayViewAdapter's: the number and the data tag.
        picker.setCustomDayView(new DayViewAdapter() {
            @Override
            public void makeCellView(CalendarCellView parent) {
                // The cell holds a LinearLayout with the number TextView at index 0 and the tag
                // ImageView at index 1. The visibility checks below reach the tag through
                // getChildAt(0).getChildAt(1), so that order must stay.
                LinearLayout layout = new LinearLayout(parent.getContext());
                TextView text = new TextView(parent.getContext());
                ImageView tag = new ImageView(parent.getContext());
                layout.addView(text);
                layout.addView(tag);
                parent.addView(layout);
                parent.setDayOfMonthTextView(text);
                parent.setDataTagImageView(tag);
            }
        });
        Date day3 = march(3);
        Date day10 = march(10);
        Date day20 = march(20);
        // Unsorted, as the trend screen may hand them over.
        List<Date> haveData = Arrays.asList(day10, day3, day20);
        final List<Date> clicked = new ArrayList<>();
        // The first date is day 2 and the last is day 31, which is why a tap on day 1 later
        // changes nothing. The data days are passed unsorted and RANGE mode is chained on the
        // value init returns.
        picker.init(march(2), march(31), haveData, null, false).inMode(CalendarPickerView.SelectionMode.RANGE);
        picker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateClick(Date date) {
                clicked.add(date);
            }
        });
        // Lays the picker out once before any cell is looked up.
        relayout(picker);

        // Day 10 is a data day, so its tag image is VISIBLE; day 11 has no data and its tag is
        // INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, ((LinearLayout) findCell(picker, day10).getChildAt(0)).getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, ((LinearLayout) findCell(picker, march(11)).getChildAt(0)).getChildAt(1).getVisibility());

        // The start alone: one day, no data.
        tap(picker, 5);
        assertEquals(Collections.singletonList(march(5)), picker.getAllSelectedDates());
        assertTrue(picker.getHaveDataSelectedDates().isEmpty());
        assertEquals(Collections.singletonList(march(5)), clicked);

        // A later day ends the range: every day 5..12, and the data day inside it.
        tap(picker, 12);
        ArrayList<Date> all = picker.getAllSelectedDates();
        // Days 5 through 12 inclusive are 12 - 5 + 1 = 8 dates, with the start at index 0 and the
        // end at index 7.
        assertEquals(8, all.size());
        assertEquals(march(5), all.get(0));
        assertEquals(march(12), all.get(7));
        assertEquals(Collections.singletonList(day10), picker.getHaveDataSelectedDates());
        // assertSame checks that the returned list holds the very Date object handed to init, not
        // an equal copy.
        assertSame(day10, picker.getHaveDataSelectedDates().get(0));
        assertTrue(findCell(picker, march(8)).isSelected());
        assertFalse(findCell(picker, march(13)).isSelected());

        // After a complete range a tap starts a new one; an earlier day moves the start; the start
        // itself clears the selection.
        tap(picker, 9);
        assertEquals(Collections.singletonList(march(9)), picker.getAllSelectedDates());
        tap(picker, 4);
        assertEquals(Collections.singletonList(march(4)), picker.getAllSelectedDates());
        tap(picker, 4);
        assertTrue(picker.getAllSelectedDates().isEmpty());

        // A day before the first date cannot be picked.
        tap(picker, 1);
        assertTrue(picker.getAllSelectedDates().isEmpty());

        // The data days come back earliest first, as the Date objects handed in.
        tap(picker, 3);
        tap(picker, 20);
        // Days 3 through 20 inclusive are 20 - 3 + 1 = 18 dates. All three data days fall inside
        // the range and come back sorted, although they were passed as 10, 3, 20.
        assertEquals(18, picker.getAllSelectedDates().size());
        assertEquals(Arrays.asList(day3, day10, day20), picker.getHaveDataSelectedDates());
        // Eight taps were made (5, 12, 9, 4, 4, 1, 3, 20), but only seven reached the listener:
        // the tap on day 1, before the first date, reported nothing.
        assertEquals(7, clicked.size());
    }

    private static WeightHistoryHelp row(String time) {
        // Only the weigh time is set, so the comparator can only order these rows by that string
        // and by the header.
        WeightHistoryHelp help = new WeightHistoryHelp();
        help.setWeightTime(time);
        return help;
    }

    @Test
    public void historyRowsAreSortedNewestFirst() {
        WeightHistoryHelp header = row("2024-03-05 07:30:00");
        header.setHeadEntity(new WeightHistoryHelp.HeadEntity("2024/03", "- -/- -"));
        WeightHistoryHelp sameTime = row("2024-03-05 07:30:00");
        WeightHistoryHelp february = row("2024-02-28 23:59:59");
        WeightHistoryHelp early = row("2024-03-01 08:00:00");
        WeightHistoryHelp morning = row("2024-03-05 07:00:00");
        List<WeightHistoryHelp> rows = new ArrayList<>(Arrays.asList(february, header, early, sameTime, morning));

        Collections.sort(rows, new WeightHistoryComparable());

        // Expected order: the two rows at 07:30 on the 5th, then 07:00 the same day, then the 1st,
        // then February. The header and sameTime have equal times and keep their input order;
        // Collections.sort is stable, so it keeps that order when the comparator ranks them equal.
        assertEquals(Arrays.asList(header, sameTime, morning, early, february), rows);
    }
}
