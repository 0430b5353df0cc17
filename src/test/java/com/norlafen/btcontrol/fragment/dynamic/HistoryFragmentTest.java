/*
 * Robolectric tests of the main screen's history tab, on a fixed-size xxhdpi screen: month
 * grouping in the user's unit, paging, collapsing a month, long-press delete, opening a report,
 * reloads on broadcasts, and card backgrounds. openHistory logs in two members with fixed records
 * through TwoMembers, sets the unit, opens the tab and waits for the first page. Rows are checked
 * as text: row() scrolls a position into view and returns its bound view, and collect() joins the
 * visible non-empty TextViews with "|". The server TwoMembers starts is kept in members and
 * stopped after each test.
 */
package com.norlafen.btcontrol.fragment.dynamic;

import static com.norlafen.TwoMembers.record;
import static com.norlafen.TwoMembers.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.Singletons;
import com.norlafen.TwoMembers;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.report.ReportDetailActivity;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.WeightEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The history tab of the main screen, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HistoryFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only once openHistory runs, which is why stopServer checks it for null.
     */
    private TwoMembers members;
    private Activity main;
    private RecyclerView list;

    @Before
    public void freshState() throws Exception {
        Singletons.reset();
    }

    @After
    public void stopServer() {
        if (members != null) {
            members.server.stop();
        }
    }

    /**
     * Ann (current): 16 records last month, three of them on the 25th, and 3 the month before;
     * Bob: one in each month. The user's unit is lb.
     */
    private void openHistory() throws Exception {
        // Ann's last month holds 13 records (days 2 to 14) plus the three on the 25th, which makes
        // 16 rows plus a footer, 17 items in all. The month before holds 3 more records. Weight
        // and body fat rise by 0.1 for each day, so day 2 gives 60.2 kg and 20.2%.
        List<WeightEntity> records = new ArrayList<>();
        for (int day = 2; day <= 14; day++) {
            records.add(record(0, time(1, day, 8), 60 + day / 10f, 20 + day / 10f));
        }
        records.add(record(0, time(1, 25, 7), 62f, 22f));
        records.add(record(0, time(1, 25, 12), 62.5f, 22.5f));
        records.add(record(0, time(1, 25, 21), 63f, 23f));
        for (int i = 0; i < 3; i++) {
            records.add(record(0, time(2, 5 + 10 * i, 8), 58 + i / 2f, 19 + i / 2f));
        }
        records.add(record(1, time(1, 3, 9), 80f, 25f));
        records.add(record(1, time(2, 3, 9), 81f, 26f));
        members = TwoMembers.logIn(records);
        // The unit is set before the screen starts, so the first page is already built in lb.
        DataEngine.getInstance(app).setWeightUnit(PrefsUtil.INCH);
        main = TwoMembers.start();
        main.findViewById(R.id.history_rb).performClick();
        TwoMembers.idle();
        list = main.findViewById(R.id.recyclerView);
        // The list fills in after the records load, so the test polls for the item count instead
        // of asserting at once.
        waitForRows(17);
    }

    private void waitForRows(final int count) throws Exception {
        TwoMembers.waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    /**
     * scrollToPosition followed by idle() lets the RecyclerView bind a holder for the position.
     * Without it, findViewHolderForAdapterPosition returns null for rows off screen.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        TwoMembers.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position) {
        StringBuilder out = new StringBuilder();
        collect(row(position), out);
        return out.toString();
    }

    /**
     * Depth-first and in child order. A view that is not VISIBLE hides its whole subtree, so
     * collapsed or hidden parts never reach the text.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Formats a time string from time(...), which this parse expects as "yyyy-MM-dd HH:mm:ss",
     * into the date shown on a header. Locale.US keeps the digits stable.
     */
    private static String format(String time, String pattern) throws Exception {
        return new SimpleDateFormat(pattern, Locale.US).format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
    }

    /**
     * Moves the main looper's clock 1.1 s forward, so work the receivers post with a delay inside
     * that window runs before the assertions.
     */
    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void theCurrentMembersRecordsShowByMonthInTheUsersUnitPageByPage() throws Exception {
        openHistory();
        // 16 rows of Ann's last month (Bob's record of that month is not among them) and the footer
        String month = format(time(1, 1, 0), "yyyy/MM");
        // The month header sums the change from first to last record: 63 - 60.2 = 2.8 kg, or about
        // +6.2 lb, and 23 - 20.2 = +2.8%. Each row shows its change from the record before it, so
        // 21:00 against 12:00 gives 0.5 kg, or +1.1 lb.
        assertEquals(month + "|Weight:+6.2lb|Body fat:+2.8%|" + format(time(1, 25, 0), "MM/dd")
                + "|21:00|Weight|138.9|lb|+1.1|Body fat|23.00|%|+0.5", text(0));
        assertEquals("12:00|Weight|137.8|lb|+1.1|Body fat|22.50|%|+0.5", text(1));
        // The oldest record of the month has nothing before it, so both changes show "- - ".
        assertEquals(format(time(1, 2, 0), "MM/dd") + "|08:00|Weight|132.7|lb|- - |Body fat|20.20|%|- - ", text(15));

        // scrolling to the end loads the month before, the last page
        list.scrollBy(0, 100000);
        // 16 + 3 + footer = 20. The month before gives 58 to 59 kg, so +1.0 kg (+2.2 lb) and +1.0%
        // in its header.
        waitForRows(20);
        assertEquals(format(time(2, 1, 0), "yyyy/MM") + "|Weight:+2.2lb|Body fat:+1.0%|"
                + format(time(2, 25, 0), "MM/dd") + "|08:00|Weight|130.1|lb|+1.1|Body fat|20.00|%|+0.5", text(16));
        assertEquals(app.getString(R.string.loadOver), text(19));

        // a month header collapses its month, and opens it again
        row(0).findViewById(R.id.headLayout).performClick();
        TwoMembers.idle();
        // The collapsed month keeps only its header, so 1 + the other month's 3 rows + footer = 5.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(month + "|Weight:+6.2lb|Body fat:+2.8%", text(0));
        row(0).findViewById(R.id.headLayout).performClick();
        TwoMembers.idle();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aLongPressedRecordIsDeletedHereAndOnTheServer() throws Exception {
        // Long-press and confirm deletes the 12:00 record of the 25th. Ann's 19 records become 18
        // on the server, and the local row stays with isdelete set to 1.
        openHistory();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        row(1).findViewById(R.id.itemLayout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        TwoMembers.idle();

        assertEquals(16, adapter.getItemCount());
        // 21:00 now compares with 07:00
        assertTrue(text(0), text(0).endsWith("|21:00|Weight|138.9|lb|+2.2|Body fat|23.00|%|+1.0"));
        final int ann = members.roles.get(0).getId();
        final String time = time(1, 25, 12);
        assertEquals(1, RoleDataDBUtil.getInstance(app).findRoleDataByRoleIdAndTime(ann, time).getIsdelete());
        // The server delete is asynchronous, so the test polls the server's list for it.
        TwoMembers.waitFor(() -> !TwoMembers.serverTimes(ann).contains(time));
        assertEquals(18, TwoMembers.serverTimes(ann).size());
        // its own DELETE_DATA does not rebuild the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The same adapter instance shows that the DELETE_DATA broadcast sent by this delete did
        // not rebuild the list.
        assertSame(adapter, list.getAdapter());
    }

    @Test
    public void aTappedRecordOpensItsReportWithEachIndexValueLevelAndBar() throws Exception {
        openHistory();
        // Tapping the 12:00 record (62.5 kg, 22.5%) opens ReportDetailActivity for it. 62.5 kg is
        // about 137.8 lb.
        row(1).findViewById(R.id.itemLayout).performClick();
        Activity report = TwoMembers.next(main);
        assertEquals(ReportDetailActivity.class, report.getClass());
        TwoMembers.idle();
        RecyclerView indexes = report.findViewById(R.id.recyclerView);
        assertTrue(indexes.getAdapter().getItemCount() > 8);
        View weight = indexes.findViewHolderForAdapterPosition(0).itemView;
        StringBuilder out = new StringBuilder();
        collect(weight, out);
        assertEquals("Weight|137.8|lb|Standard", out.toString());
        assertEquals(View.VISIBLE, weight.findViewById(R.id.index_crv).getVisibility());
        out.setLength(0);
        collect(indexes.findViewHolderForAdapterPosition(2).itemView, out);
        assertEquals("Body fat|22.5|%|Standard", out.toString());
    }

    @Test
    public void theListReloadsOnEachDataMemberAndUnitBroadcast() throws Exception {
        openHistory();
        // A new adapter after each of these broadcasts shows the list was rebuilt. The first page
        // count of 17 is awaited before the next broadcast.
        for (String action : new String[]{"UPDATE_DATA_FNISH", "DELETE_DATA", "ADD_DATA"}) {
            RecyclerView.Adapter<?> before = list.getAdapter();
            broadcast(action);
            assertNotSame(action, before, list.getAdapter());
            waitForRows(17);
        }
        // Back to metric, the top row reads 63.0 kg with a change of +0.5 kg.
        DataEngine.getInstance(app).setWeightUnit(PrefsUtil.METRIC);
        broadcast("UNIT_CHANGE");
        waitForRows(17);
        assertTrue(text(0), text(0).endsWith("|21:00|Weight|63.0|kg|+0.5|Body fat|23.00|%|+0.5"));

        DataEngine.getInstance(app).setRole(members.roles.get(1));
        broadcast("ROLE_CHANGE");
        // Bob's records have nothing to compare with, so both the header sums and the row changes
        // show "- -".
        waitForRows(3);
        assertEquals(format(time(1, 1, 0), "yyyy/MM") + "|Weight:- -kg|Body fat:- -%|"
                + format(time(1, 3, 0), "MM/dd") + "|09:00|Weight|80.0|kg|- - |Body fat|25.00|%|- - ", text(0));
    }

    @Test
    public void readingsOfOneDayShareACardAndRowsWithNothingToCompareAreGrey() throws Exception {
        // One day's readings form a single card: a top background, plain white rows in the middle,
        // and a bottom background. The first record of the next day starts a new top. A row whose
        // weight change has nothing to compare with is grey, and a gain takes the weight_gain
        // colour.
        openHistory();
        // the 25th's three readings: top, middle, bottom of one card; the 14th opens the next
        assertEquals(R.drawable.history_list_content_half_top_bg, card(0));
        assertEquals(0, card(1));
        assertEquals(R.drawable.history_list_content_half_buttom_bg, card(2));
        assertEquals(R.drawable.history_list_content_half_top_bg, card(3));
        TextView nothing = row(15).findViewById(R.id.weightCompare);
        assertEquals(app.getResources().getColor(R.color.text_gray), nothing.getCurrentTextColor());
        TextView gain = row(0).findViewById(R.id.weightCompare);
        assertEquals(app.getResources().getColor(R.color.weight_gain), gain.getCurrentTextColor());
    }

    /** The card's background drawable resource, 0 for the plain white middle of a day's card. */
    private int card(int position) {
        // A plain white middle row uses a ColorDrawable, not a resource. It is checked to be white
        // and reported as 0. Other rows report the resource id Robolectric recorded for the
        // drawable.
        View card = row(position).findViewById(R.id.item_content_ll);
        if (card.getBackground() instanceof ColorDrawable) {
            assertEquals(app.getResources().getColor(R.color.white), ((ColorDrawable) card.getBackground()).getColor());
            return 0;
        }
        return shadowOf(card.getBackground()).getCreatedFromResId();
    }
}
