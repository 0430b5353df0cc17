/*
 * Drives the family-member screens end to end through MembersRun, which logs in and reads back the
 * member records held on the server; each test gets a fresh run. One test adds a member from the
 * family list through the nickname dialog and the goal screen. It then edits every field and the
 * photo and deletes the member, checking the server, the local DataEngine store and the list's
 * grid after each step. The other tests check that a member is still added when its cached photo
 * is gone, and that the add button refuses a ninth member.
 */
package com.norlafen.btcontrol.activity.family;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlafen.MembersRun;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.FileUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.norlafen.MembersRun.await;
import static com.norlafen.MembersRun.click;
import static com.norlafen.MembersRun.text;
import static com.norlafen.MembersRun.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family: list the members, add one, edit each field and the photo, delete it. */
@RunWith(RobolectricTestRunner.class)
public class FamilyListActivityTest {
    /**
     * Built in start and stopped in stop, so no login or server state carries from one test to the
     * next.
     */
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
     * Reaches the family list the way a user does: the "me" tab, an idle so its content is laid
     * out, then the family row. The returned controller lets a test pause and resume the list,
     * after which the grid counts are read.
     */
    private ActivityController<FamilyListActivity> openList(MainActivity main) {
        click(main, R.id.me_rb);
        MembersRun.idle();
        click(main, R.id.to_family_ll);
        return MembersRun.nextController(main, FamilyListActivity.class);
    }

    /**
     * Fills and confirms the most recent dialog, so it must be called right after the click that
     * opens the nickname dialog; any later dialog would be the one filled.
     */
    private static void nickname(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_nickname)).setText(name);
        dialog.findViewById(R.id.edit_sure).performClick();
    }

    @Test
    public void addEditAndDeleteAMember() throws Exception {
        ActivityController<FamilyListActivity> controller = openList(run.logIn());
        FamilyListActivity list = controller.get();
        GridView grid = list.findViewById(R.id.family_gridview);
        // The grid starts empty, so each later count is the number of members this test added.
        assertEquals(0, grid.getAdapter().getCount());
        click(list, R.id.rightText);
        NewRoleAddActivity add = MembersRun.next(list, NewRoleAddActivity.class);
        click(add, R.id.nike_name_ll);
        nickname("Cal");
        click(add, R.id.next_ctv);
        WeightGoalActivity goal = MembersRun.awaitNext(add, WeightGoalActivity.class);
        // The REQUST_UPDATE extra tells the goal screen it is finishing an add, not an edit.
        assertEquals("ADD", goal.getIntent().getStringExtra("REQUST_UPDATE"));
        click(goal, R.id.goal_sure);
        await(goal::isFinishing);
        // The grid count is read only after a pause and resume of the list, which is when it shows
        // the new member.
        controller.pause().resume();
        assertEquals(1, grid.getAdapter().getCount());
        RoleInfo cal = (RoleInfo) grid.getAdapter().getItem(0);
        assertEquals("Cal", cal.getNickname());
        // Confirming the goal without moving the ruler sends the default of 60 kg.
        assertEquals(60, run.serverRole(cal.getId()).get("weight_goal").getAsFloat(), 0.01);

        // Tapping a grid item opens the same add screen in edit mode, where the last button reads
        // delete instead of next.
        shadowOf(grid).performItemClick(0);
        NewRoleAddActivity edit = MembersRun.next(list, NewRoleAddActivity.class);
        assertEquals(run.app.getString(R.string.delete), text(edit, R.id.next_ctv));
        click(edit, R.id.target_weight_ll);
        // the system hands the member over as a parcelled copy, not the editor's own object
        Intent toGoal = shadowOf(edit).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        toGoal.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WeightGoalActivity newGoal = Robolectric.buildActivity(WeightGoalActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Each tick is 8 dp scaled by density, so this drags 50 ticks; at 0.1 kg a tick the goal
        // goes from 60 to 65 kg, as checked below.
        MembersRun.drag(newGoal.findViewById(R.id.goal_weight_ruler), 50 * 8 * newGoal.getResources().getDisplayMetrics().density);
        click(newGoal, R.id.goal_sure);
        await(newGoal::isFinishing);
        // Hands the goal screen's result back to the editor as the system would, since the goal
        // screen was built from a copy of the intent.
        shadowOf(edit).receiveResult(toGoal, shadowOf(newGoal).getResultCode(), shadowOf(newGoal).getResultIntent());
        click(edit, R.id.nike_name_ll);
        nickname("Cali");
        // Waits until the editor's label shows the new name instead of checking right after the
        // click.
        await(() -> "Cali".equals(text(edit, R.id.nike_name_ctv)));
        // The 65 kg goal from the dragged ruler is now in the local store.
        assertEquals(65, DataEngine.getInstance(run.app).findRole(cal.getId()).getWeight_goal(), 0.01);
        click(edit, R.id.fman_ll);
        // Choosing the other sex is checked on the server record, not on screen.
        await(() -> "女".equals(run.serverRole(cal.getId()).get("sex").getAsString()));
        click(edit, R.id.brithday_ll);
        // The year wheel's index counts from 1900, so 101 selects 2001; month and day keep the
        // values already set, giving 2001-09-20.
        turn((WheelView) run.popup().findViewById(R.id.date_wheel_year), 2001 - 1900);
        run.popup().findViewById(R.id.date_button_ok).performClick();
        await(() -> "2001-09-20".equals(text(edit, R.id.age_ctv)));
        click(edit, R.id.height_ll);
        // The height wheel's index counts from 50 cm, so 130 selects 180 cm.
        turn((WheelView) run.popup().findViewById(R.id.height_select_wheel_view_height), 180 - 50);
        run.popup().findViewById(R.id.height_select_button_ok).performClick();
        await(() -> "180 cm".equals(text(edit, R.id.height_ctv)));
        // Storage permission is granted before the photo row is tapped.
        run.allowStorage();
        click(edit, R.id.logo_have_civ);
        run.takePhoto(edit, false);
        // The local icon path stays empty until it holds the server's path, which the assert below
        // compares.
        await(() -> !DataEngine.getInstance(run.app).findRole(cal.getId()).getIcon_image_path().isEmpty());

        // Every edited field is read back together from one server record.
        JsonObject onServer = run.serverRole(cal.getId());
        assertEquals("Cali", onServer.get("nickname").getAsString());
        assertEquals("2001-09-20", onServer.get("birthday").getAsString());
        assertEquals(180, onServer.get("height").getAsInt());
        assertEquals(onServer.get("icon_image_path").getAsString(), DataEngine.getInstance(run.app).findRole(cal.getId()).getIcon_image_path());
        assertEquals("Cali", DataEngine.getInstance(run.app).findRole(cal.getId()).getNickname());

        // In edit mode this button deletes; the tip dialog's confirm carries it out, and the
        // editor then finishes.
        click(edit, R.id.next_ctv);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_sure).performClick();
        await(edit::isFinishing);
        // The member is gone from the server and the local store, and the grid drops it after the
        // next resume.
        assertNull(run.serverRole(cal.getId()));
        assertNull(DataEngine.getInstance(run.app).findRole(cal.getId()));
        controller.pause().resume();
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** The new member's photo is gone from the cache before it is sent: the member is added without it. */
    @Test
    public void aMemberWhosePhotoFailsToUploadIsStillAdded() throws Exception {
        FamilyListActivity list = openList(run.logIn()).get();
        click(list, R.id.rightText);
        NewRoleAddActivity add = MembersRun.next(list, NewRoleAddActivity.class);
        click(add, R.id.nike_name_ll);
        nickname("Dee");
        run.allowStorage();
        click(add, R.id.logo_have_civ);
        run.takePhoto(add, true);
        // Deleting the cached photo after it was taken leaves nothing to upload when next is
        // pressed.
        assertTrue(new File(FileUtil.PICTURE_TMP_IMAGE_PATH).delete());
        click(add, R.id.next_ctv);
        WeightGoalActivity goal = MembersRun.awaitNext(add, WeightGoalActivity.class);
        // The new member comes from the goal screen's REQUST_MSG extra; its id is then looked up
        // locally and on the server.
        RoleInfo dee = goal.getIntent().getParcelableExtra("REQUST_MSG");
        assertEquals("Dee", DataEngine.getInstance(run.app).findRole(dee.getId()).getNickname());
        assertEquals("Dee", run.serverRole(dee.getId()).get("nickname").getAsString());
    }

    @Test
    public void noNinthMember() throws Exception {
        FamilyListActivity list = openList(run.logIn()).get();
        DataEngine engine = DataEngine.getInstance(run.app);
        // Stores seven members, ids 100 to 106, which with the account's existing member makes the
        // eight counted below.
        for (int id = 100; id < 107; id++) {
            RoleInfo role = new RoleInfo();
            role.setId(id);
            role.setAccount_id(engine.getAccount().getId());
            role.setNickname("M" + id);
            role.setSex("女");
            role.setBirthday("2000-01-01");
            role.setHeight(160);
            engine.storeRole(role);
        }
        assertEquals(8, RoleDBUtil.getInstance(run.app).getRoleCount(engine.getAccount().getId()));
        click(list, R.id.rightText);
        // At eight members the add button starts no screen and only shows the myselfNoAdd toast.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(run.app.getString(R.string.myselfNoAdd), ShadowToast.getTextOfLatestToast());
    }
}
