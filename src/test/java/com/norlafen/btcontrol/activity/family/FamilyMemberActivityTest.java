/*
 * Starts FamilyMemberActivity directly with the main member in its intent and edits each row of
 * its list: name, sex, birthday, height, weight goal and photo. It checks that every change
 * reaches the server record and the local store. Rows are read through their value label, and the
 * goal screen's result is routed back to the editor by hand.
 */
package com.norlafen.btcontrol.activity.family;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlafen.MembersRun;
import com.norlafen.btcontrol.R;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norlafen.MembersRun.await;
import static com.norlafen.MembersRun.click;
import static com.norlafen.MembersRun.turn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older member editor: nothing starts it, it is declared and works when started by Intent. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberActivityTest {
    private MembersRun run;

    @Before
    public void start() throws Exception {
        run = new MembersRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Reads the value label of a row by child index; getChildAt counts laid-out children, which
     * match adapter positions only while every row is on screen.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.about_head_value)).getText().toString();
    }

    @Test
    public void editsEachFieldOnTheServer() throws Exception {
        run.logIn();
        // Throws NameNotFoundException unless the activity is declared in the manifest, so this
        // line alone checks the declaration.
        run.app.getPackageManager().getActivityInfo(new ComponentName(run.app, FamilyMemberActivity.class), 0);
        RoleInfo al = DataEngine.getInstance(run.app).getMainRole();
        // The editor works on the role passed under ROLE_KEY, here the logged-in main member.
        Intent start = new Intent(run.app, FamilyMemberActivity.class).putExtra(RoleInfo.ROLE_KEY, al);
        FamilyMemberActivity editor = Robolectric.buildActivity(FamilyMemberActivity.class, start).setup().get();
        ListView list = editor.findViewById(R.id.about_me_listview);
        // Idle so the list lays out its rows before they are read.
        MembersRun.idle();
        assertEquals("Al", row(list, 1));
        assertEquals("175 cm", row(list, 4));

        shadowOf(list).performItemClick(1);
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.edit_nickname)).setText("Alf");
        name.findViewById(R.id.edit_sure).performClick();
        await(() -> "Alf".equals(row(list, 1)));
        // Sex is toggled by a control inside row 2, not by an item click on the row.
        list.getChildAt(2).findViewById(R.id.sex_fl).performClick();
        await(() -> "女".equals(run.serverRole(al.getId()).get("sex").getAsString()));
        shadowOf(list).performItemClick(3);
        // The year index counts from 1900, so 85 selects 1985.
        turn((WheelView) run.popup().findViewById(R.id.date_wheel_year), 1985 - 1900);
        run.popup().findViewById(R.id.date_button_ok).performClick();
        await(() -> "1985-05-01".equals(row(list, 3)));
        shadowOf(list).performItemClick(4);
        // The height index counts from 50 cm, so 128 selects 178 cm.
        turn((WheelView) run.popup().findViewById(R.id.height_select_wheel_view_height), 178 - 50);
        run.popup().findViewById(R.id.height_select_button_ok).performClick();
        await(() -> "178 cm".equals(row(list, 4)));

        shadowOf(list).performItemClick(5);
        // Peeks, leaving the intent queued so MembersRun.next can still open the goal screen from
        // it; the intent is kept to route the result back.
        Intent toGoal = shadowOf(editor).peekNextStartedActivity();
        WeightGoalActivity goal = MembersRun.next(editor, WeightGoalActivity.class);
        click(goal, R.id.goal_sure);
        await(goal::isFinishing);
        shadowOf(editor).receiveResult(toGoal, shadowOf(goal).getResultCode(), shadowOf(goal).getResultIntent());
        MembersRun.idle();
        // The goal confirmed without dragging comes back to the editor as 50.0 kg.
        assertEquals("50.0 kg", row(list, 5));

        shadowOf(list).performItemClick(0);
        Intent camera = run.takePhoto(editor, true);
        // The camera is asked to write its photo to a content URI, not a file path.
        assertEquals("content", camera.<Uri>getParcelableExtra("output").getScheme());
        await(() -> !DataEngine.getInstance(run.app).findRole(al.getId()).getIcon_image_path().isEmpty());

        JsonObject onServer = run.serverRole(al.getId());
        assertEquals("Alf", onServer.get("nickname").getAsString());
        assertEquals("1985-05-01", onServer.get("birthday").getAsString());
        assertEquals(178, onServer.get("height").getAsInt());
        assertEquals(50, onServer.get("weight_goal").getAsFloat(), 0.01);
        assertEquals(onServer.get("icon_image_path").getAsString(), DataEngine.getInstance(run.app).findRole(al.getId()).getIcon_image_path());
    }
}
