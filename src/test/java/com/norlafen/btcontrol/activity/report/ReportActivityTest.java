/*
 * Logs two members in with fixed records through TwoMembers, starts ReportActivity by intent and
 * reads its rows as text joined by |. It checks the first member's monthly grouping and change
 * values, the collapse of a month by its header, and the deletion of a record by long press, which
 * also removes it from the server. Singletons are reset before each test and the server is stopped
 * after it.
 */
package com.norlafen.btcontrol.activity.report;

import static com.norlafen.TwoMembers.record;
import static com.norlafen.TwoMembers.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.Singletons;
import com.norlafen.TwoMembers;
import com.norlafen.btcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** ReportActivity, which nothing in the program starts, started by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * Null until the test logs in, so stopServer checks it before stopping the server.
     */
    private TwoMembers members;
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
     * Scrolls the position into view and idles so its holder is bound;
     * findViewHolderForAdapterPosition returns null for rows not laid out.
     */
    private String text(int position) {
        list.scrollToPosition(position);
        TwoMembers.idle();
        StringBuilder out = new StringBuilder();
        collect(list.findViewHolderForAdapterPosition(position).itemView, out);
        return out.toString();
    }

    /**
     * Depth-first, it joins the text of every visible non-empty TextView with |, and a hidden view
     * hides its whole subtree. Labels Weight, an empty one and 60.0 yield Weight|60.0.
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

    @Test
    public void startedByIntentItListsCollapsesAndDeletesTheCurrentMembersRecords() throws Exception {
        // Three records of member 0, two in one month and one in another, and one record of member
        // 1.
        members = TwoMembers.logIn(Arrays.asList(record(0, time(1, 10, 8), 60f, 20f),
                record(0, time(1, 3, 8), 61f, 21f), record(0, time(2, 7, 8), 62f, 22f),
                record(1, time(1, 4, 8), 80f, 25f)));
        Context app = RuntimeEnvironment.getApplication();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class)).setup().get();
        list = report.findViewById(R.id.recyclerView);
        // Waits for the rows to load before reading them.
        TwoMembers.waitFor(() -> list.getAdapter().getItemCount() == 4);

        // The month header is the time's first seven characters; the day label is characters 5 to
        // 9 with slashes, so 2031-03-10 gives 03/10.
        String month = time(1, 1, 0).substring(0, 7);
        // The 10th's 60 kg and 20% follow the 3rd's 61 kg and 21%, so both changes read -1.0.
        assertEquals(month + "|Weight:-1.0kg|Body fat:-1.0%|" + time(1, 10, 0).substring(5, 10).replace('-', '/')
                + "|08:00|Weight|60.0|kg|-1.0|Body fat|20.0|%|-1.0", text(0));
        // Member 0's only record in the other month has no earlier record to compare with, so its
        // changes show - -.
        assertEquals(time(2, 1, 0).substring(0, 7) + "|Weight:- -kg|Body fat:- -%|"
                + time(2, 7, 0).substring(5, 10).replace('-', '/') + "|08:00|Weight|62.0|kg|- - |Body fat|22.0|%|- - ", text(2));

        // Tapping the head collapses the first month: one row fewer, and position 0 shows the
        // header alone.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.headLayout).performClick();
        TwoMembers.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(month + "|Weight:-1.0kg|Body fat:-1.0%", text(0));

        // A long press and the dialog's exitText delete the record at position 1, which the server
        // check shows is the time(2, 7, 8) record.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        TwoMembers.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        int ann = members.roles.get(0).getId();
        TwoMembers.waitFor(() -> !TwoMembers.serverTimes(ann).contains(time(2, 7, 8)));
        // Only that record leaves the server; member 0 still has others there.
        assertFalse(TwoMembers.serverTimes(ann).isEmpty());
    }
}
