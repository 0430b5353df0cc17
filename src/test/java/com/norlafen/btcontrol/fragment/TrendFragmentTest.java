/*
 * Checks the trend chart built from seeded weight and fat-rate records, both as the main screen's
 * trend tab and as the fragment inside ThreadActivity. Most tests log in two members through
 * TwoMembers, with records dated relative to today, then set weight to lb and start the main
 * screen. The fixed screen qualifiers keep the chart's width, and so its touch coordinates, the
 * same on every run. Helpers read the change line, switch index tabs and feed taps and drags to
 * the chart. The tests check the shown range and change after a tap, a drag, a calendar pick, an
 * added record, a member switch, and records spanning a new year.
 */
package com.norlafen.btcontrol.fragment;

import static com.norlafen.TwoMembers.record;
import static com.norlafen.TwoMembers.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.Singletons;
import com.norlafen.TwoMembers;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.ThreadActivity;
import com.norlafen.btcontrol.activity.report.TrendCalendarActivity;
import com.norlafen.btcontrol.utils.DataChangeUtils;
import com.norlafen.btcontrol.widget.CalendarCellView;
import com.norlafen.btcontrol.widget.CalendarPickerView;
import com.norlafen.btcontrol.widget.TrendDetalisDialog;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.chartview.SuitLines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The trend chart: the main screen's trend tab, and ThreadActivity in the Chinese UI. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TrendFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TwoMembers members;
    private Activity main;
    /**
     * This is the trend fragment's root view; text and tab read from it, so it must be set before
     * either is called.
     */
    private View trend;

    @Before
    public void freshState() throws Exception {
        // Singletons are reset so that units, members and records from earlier tests do not carry
        // over.
        Singletons.reset();
    }

    @After
    public void stopServer() {
        // members stays null when a test seeds records itself without logging in, as the new-year
        // test does.
        if (members != null) {
            members.server.stop();
        }
    }

    /**
     * Ann (current): one record on the 5th of the month before last, one each day from the 2nd to
     * the 14th of last month and two more on the 11th; Bob: one record. The user's unit is lb.
     */
    private void logIn() throws Exception {
        List<WeightEntity> records = new ArrayList<>();
        // record takes the member index, the time, the weight in kg and the fat rate;
        // time(monthsBack, day, hour) places the record relative to today.
        records.add(record(0, time(2, 5, 8), 58f, 19f));
        for (int day = 2; day <= 14; day++) {
            // Day d of last month weighs 60 + d/10 kg with a fat rate of 20 + d/10 %, so the 8th
            // is 60.8 kg and 20.8 %.
            records.add(record(0, time(1, day, 8), 60 + day / 10f, 20 + day / 10f));
        }
        records.add(record(0, time(1, 11, 12), 61.5f, 21.5f));
        records.add(record(0, time(1, 11, 21), 62f, 22f));
        records.add(record(1, time(1, 3, 9), 80f, 25f));
        members = TwoMembers.logIn(records);
        // INCH is the constant the app stores for lb weights, so the weight tab reads in lb.
        DataEngine.getInstance(app).setWeightUnit(PrefsUtil.INCH);
        main = TwoMembers.start();
    }

    private void openTrendTab() throws Exception {
        logIn();
        main.findViewById(R.id.trend_rb).performClick();
        // 200 ms of looper time let the tab's fragment load its records and lay out before trend
        // is read.
        idleFor(200);
        trend = main.findViewById(R.id.realtabcontent);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The change over the shown days, its unit and the days, e.g. "+0.6 % 11.08 - 11.14". */
    private String change() {
        // The sign flag, the value, the unit and the shown range are separate TextViews, joined
        // here in that order.
        return text(R.id.change_value_flage_tv) + text(R.id.change_value_tv) + " "
                + text(R.id.change_unit_tv) + " " + text(R.id.canlder_tv);
    }

    private String text(int id) {
        return ((TextView) trend.findViewById(id)).getText().toString();
    }

    private static String day(int monthsBack, int day) throws Exception {
        // Locale.US keeps the digits and separators fixed even in the tests run in the Chinese
        // locale.
        return new SimpleDateFormat("MM.dd", Locale.US).format(date(monthsBack, day));
    }

    private static Date date(int monthsBack, int day) throws Exception {
        // time gives a date-time string; parse reads only its leading yyyy-MM-dd and ignores the
        // rest, so the Date is midnight of that day, matching the calendar cells' tags.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time(monthsBack, day, 0));
    }

    private void tab(int position) {
        RecyclerView tabs = trend.findViewById(R.id.nameRecyclerView);
        // The list is scrolled first so the holder at that position is bound;
        // findViewHolderForAdapterPosition returns null for an unbound row.
        tabs.scrollToPosition(position);
        TwoMembers.idle();
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(200);
    }

    private static void touch(View view, int action, float x, long time) {
        // Each touch lands at the view's vertical middle, with x in the view's own coordinates.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float from, float to) {
        long time = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, from, time);
        // held still at the end, so the finger lifts without a fling
        for (int step = 1; step <= 25; step++) {
            // Step 20 reaches the end point; steps 21 to 25 repeat it 100 ms apart before the lift
            // at 2600 ms.
            touch(view, MotionEvent.ACTION_MOVE, from + (to - from) * Math.min(step, 20) / 20, time + 100 * step);
        }
        touch(view, MotionEvent.ACTION_UP, to, time + 2600);
        idleFor(1000);
    }

    private static CalendarCellView cell(View view, Date day) {
        // This is a depth-first search for the cell whose tag equals the Date; it gives null when
        // no cell for that day is laid out, which is why the picker is scrolled to the month
        // first.
        if (view instanceof CalendarCellView && day.equals(view.getTag())) {
            return (CalendarCellView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView cell = cell(((ViewGroup) view).getChildAt(i), day);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    @Test
    public void theTrendShowsADayPerPointPerIndexAndTheDatesPickedInTheCalendar() throws Exception {
        openTrendTab();
        // the newest seven days, weight in lb
        assertEquals("+1.3 lb " + day(1, 8) + " - " + day(1, 14), change());
        // Tab 2 is the fat-rate index: 20.8 % to 21.4 % is +0.6.
        tab(2);
        assertEquals("+0.6 % " + day(1, 8) + " - " + day(1, 14), change());

        // the middle point is the 11th: its three records
        SuitLines chart = trend.findViewById(R.id.trendView);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart read as a tap, which opens the detail dialog for the day
        // under the finger.
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, now);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() / 2f, now + 50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TrendDetalisDialog);
        RecyclerView records = dialog.findViewById(R.id.list);
        // The three records are the ones at 8:00, 12:00 and 21:00 on the 11th.
        assertEquals(3, records.getAdapter().getItemCount());
        dialog.dismiss();

        // dragged to the oldest days
        drag(chart, 100, chart.getWidth() * 3);
        // Those days are the 5th of the month before last and the 2nd to the 7th of last month; 19
        // % to 20.7 % is +1.7.
        assertEquals("+1.7 % " + day(2, 5) + " - " + day(1, 7), change());

        // the calendar picks the 3rd to the 12th, and the chart shows those days
        trend.findViewById(R.id.canlder_tv).performClick();
        // The calendar is started for a result, so the test builds it from the recorded intent and
        // hands its result back to main itself.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        TrendCalendarActivity calendar = Robolectric.buildActivity(
                TrendCalendarActivity.class, request.intent).setup().get();
        // Opened from the fat-rate tab, the calendar's title names the fat-rate record.
        assertEquals(app.getString(R.string.trendDateSelect, app.getString(R.string.trendFatRateRecord)),
                ((TextView) calendar.findViewById(R.id.titleText)).getText().toString());
        CalendarPickerView picker = calendar.findViewById(R.id.calendarView);
        picker.scrollToDate(date(1, 3));
        TwoMembers.idle();
        cell(picker, date(1, 3)).performClick();
        TwoMembers.idle();
        cell(picker, date(1, 12)).performClick();
        calendar.findViewById(R.id.sureBto).performClick();
        assertTrue(calendar.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        TwoMembers.idle();
        // The 3rd's 20.3 % to the 12th's 21.2 % is +0.9.
        assertEquals("+0.9 % " + day(1, 3) + " - " + day(1, 12), change());
    }

    @Test
    @Config(qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi")
    public void theGuideRowOfTheMeTabOpensTheTrendOnItsOwnScreen() throws Exception {
        logIn();
        main.findViewById(R.id.me_rb).performClick();
        TwoMembers.idle();
        RecyclerView me = main.findViewById(R.id.family_rv);
        View guide = null;
        // The Me list is scrolled one row at a time until a bound row holds the trend guide view;
        // the loop has no other exit, so that row must exist.
        for (int i = 0; guide == null; i++) {
            me.scrollToPosition(i);
            TwoMembers.idle();
            guide = me.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.qushi_tv);
        }
        ((View) guide.getParent()).performClick();
        FragmentActivity thread = (FragmentActivity) TwoMembers.next(main);
        assertEquals(ThreadActivity.class, thread.getClass());
        idleFor(200);
        // ThreadActivity's first fragment is the trend fragment, so its view is read just as the
        // tab's view is.
        trend = thread.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("+1.3 lb " + day(1, 8) + " - " + day(1, 14), change());
    }

    @Test
    public void anAddedRecordKeepsTheShownIndexAndAMemberChangeGoesBackToWeight() throws Exception {
        openTrendTab();
        tab(2);
        WeightEntity today = record(0, TimeUtil.getCurDateAndTime(), 70f, 25f);
        today.setRole_id(members.roles.get(0).getId());
        today.setAccount_id(members.roles.get(0).getAccount_id());
        // Adding through DataChangeUtils, as the app does, refreshes the open chart, and the
        // fat-rate tab stays selected.
        DataChangeUtils.addWeight((FragmentActivity) main, today, members.roles.get(0), null);
        TwoMembers.idle();
        // The newest seven days are now the 9th to the 14th of last month plus today: 20.9 % to
        // today's 25 % is +4.1.
        assertEquals("+4.1 % " + day(1, 9) + " - " + new SimpleDateFormat("MM.dd", Locale.US).format(new Date()), change());

        // After the current member is switched and ROLE_CHANGE is sent, the chart shows Bob's
        // single record in weight, so the range is one day and the change is zero.
        DataEngine.getInstance(app).setRole(members.roles.get(1));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ROLE_CHANGE"));
        idleFor(200);
        assertEquals("+0.0 lb " + day(1, 3) + " - " + day(1, 3), change());
        RecyclerView tabs = trend.findViewById(R.id.nameRecyclerView);
        tabs.scrollToPosition(0);
        TwoMembers.idle();
        // Tab 0, weight, is checked again after the member change.
        assertTrue(((RadioButton) tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb)).isChecked());
    }

    @Test
    public void daysAcrossANewYearComeInDateOrderAndTheCalendarStartsAtTheFirst() throws Exception {
        RoleInfo ann = new RoleInfo();
        ann.setId(11);
        ann.setAccount_id(5);
        ann.setSex("女");
        ann.setBirthday("1990-05-01");
        ann.setHeight(165);
        // Ann is set directly as the main and current member, and her records are written straight
        // to the local database, so no server or login is used.
        DataEngine.getInstance(app).setMainRole(ann);
        DataEngine.getInstance(app).setRole(ann);
        String[] times = {"2022-12-30 08:00:00", "2022-12-30 20:00:00", "2022-12-31 08:00:00", "2023-01-02 08:00:00"};
        float[] weights = {60, 61, 61.5f, 62};
        for (int i = 0; i < times.length; i++) {
            WeightEntity e = record(0, times[i], weights[i], 20);
            e.setRole_id(11);
            e.setAccount_id(5);
            RoleDataDBUtil.getInstance(app).createRoleData(e);
        }
        FragmentActivity thread = Robolectric.buildActivity(ThreadActivity.class).setup().get();
        idleFor(200);
        trend = thread.getSupportFragmentManager().getFragments().get(0).getView();
        // The two records on the 30th make one point; +1.5 matches 62 on 01-02 less their mean of
        // 60.5. The days run 12.30 to 01.02 in date order across the year, and kg shows because
        // this test sets no unit.
        assertEquals("+1.5 kg 12.30 - 01.02", change());

        trend.findViewById(R.id.canlder_tv).performClick();
        Activity calendar = TwoMembers.next(thread);
        CalendarPickerView picker = calendar.findViewById(R.id.calendarView);
        // Position 0 of the picker is the first month it lists, the month of the oldest record.
        Date firstMonth = ((Calendar) picker.getItemAtPosition(0)).getTime();
        assertEquals("2022-12", new SimpleDateFormat("yyyy-MM", Locale.US).format(firstMonth));
    }
}
