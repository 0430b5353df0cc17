/*
 * Drives the app under Robolectric through a MembersRun, which each test gets fresh in start and
 * releases in stop. The first test takes a new account from registration through unit choice,
 * first-member entry and goal to the main screen. It then checks the stored server state and the
 * DataEngine's main and current member. The second logs in, adds a kg record, changes units from
 * the settings list, and checks that the home card, the engine and the server all follow the new
 * units.
 */
package com.norlafen.btcontrol.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlafen.MembersRun;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.btcontrol.activity.family.WeightGoalActivity;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.norlafen.MembersRun.await;
import static com.norlafen.MembersRun.click;
import static com.norlafen.MembersRun.text;
import static com.norlafen.MembersRun.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run (register, units, first member, goal) and units changed later from the settings. */
@RunWith(RobolectricTestRunner.class)
public class UnitSetActivityTest {
    private MembersRun run;

    @Before
    public void start() throws Exception {
        run = new MembersRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void firstRunSetsUnitsCreatesTheFirstMemberWithGoalAndLandsOnMain() throws Exception {
        LoginOrRegisterActivity login = run.register("bea@example.com", "secret1");
        UnitSetActivity units = MembersRun.awaitNext(login, UnitSetActivity.class);
        // The unit screen opened straight after registration carries mode 1 in its intent.
        assertEquals(1, units.getIntent().getIntExtra(UnitSetActivity.SET_MODE, -1));
        // Only weight is switched, to lb; length is left as it was, which the server check below
        // reads back as METRIC.
        click(units, R.id.unit_lb_rb);
        click(units, R.id.unit_sure_tv);

        NewRoleAddActivity member = MembersRun.next(units, NewRoleAddActivity.class);
        click(member, R.id.nike_name_ll);
        // The nickname editor is a Dialog, so it is fetched as the latest dialog Robolectric has
        // shown rather than from the activity.
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.edit_nickname)).setText("Bea");
        name.findViewById(R.id.edit_sure).performClick();
        click(member, R.id.fman_ll);
        click(member, R.id.brithday_ll);
        // The year wheel is indexed from 1900, so index 92 selects 1992, as the birthday asserted
        // below bears out.
        turn((WheelView) run.popup().findViewById(R.id.date_wheel_year), 1992 - 1900);
        run.popup().findViewById(R.id.date_button_ok).performClick();
        click(member, R.id.height_ll);
        // The height wheel starts at 50 cm, so index 118 gives 168, which the label check that
        // follows confirms.
        turn((WheelView) run.popup().findViewById(R.id.height_select_wheel_view_height), 168 - 50);
        run.popup().findViewById(R.id.height_select_button_ok).performClick();
        assertEquals("168 cm", text(member, R.id.height_ctv));
        // Storage permission is granted before the photo row is tapped, ahead of the camera intent
        // being captured.
        run.allowStorage();
        click(member, R.id.logo_have_civ);
        Intent camera = run.takePhoto(member, true);
        // The camera must be handed a content-scheme Uri as its output target.
        assertEquals("content", ((android.net.Uri) camera.getParcelableExtra("output")).getScheme());
        click(member, R.id.next_ctv);

        WeightGoalActivity goal = MembersRun.awaitNext(member, WeightGoalActivity.class);
        // No goal was touched, so the ruler shows its preset in lb: 110.2 lb is about 50 kg, the
        // value the server holds below to within 0.05.
        assertEquals("110.2", text(goal, R.id.goal_weight_ruler_value));
        assertEquals("lb", text(goal, R.id.goal_weight_ruler_unit));
        click(goal, R.id.goal_sure);
        MembersRun.awaitNext(goal, MainActivity.class);
        // Every screen of the first-run flow finishes itself, so back from the main screen cannot
        // land inside the flow.
        assertTrue(login.isFinishing() && units.isFinishing() && goal.isFinishing());

        JsonObject state = run.serverState("bea@example.com", "secret1");
        // The lb choice is stored under weight_unit as the INCH constant.
        assertEquals(PrefsUtil.INCH, state.getAsJsonObject("account").get("weight_unit").getAsInt());
        assertEquals(PrefsUtil.METRIC, state.getAsJsonObject("account").get("length_unit").getAsInt());
        JsonObject role = state.getAsJsonArray("role").get(0).getAsJsonObject();
        assertEquals("Bea", role.get("nickname").getAsString());
        assertEquals("女", role.get("sex").getAsString());
        assertEquals("1992-09-20", role.get("birthday").getAsString());
        assertEquals(168, role.get("height").getAsInt());
        assertTrue(role.get("icon_image_path").getAsString().contains("/icons/"));
        assertEquals(50, role.get("weight_goal").getAsFloat(), 0.05);
        DataEngine engine = DataEngine.getInstance(run.app);
        // The new member becomes both the main and the current member locally, with the id the
        // server assigned.
        assertEquals(role.get("id").getAsInt(), engine.getMainRole().getId());
        assertEquals(role.get("id").getAsInt(), engine.getCurRole().getId());
        assertEquals(50, engine.getMainRole().getWeight_goal(), 0.05);
    }

    @Test
    public void unitsChangedInSettingsAreStoredSentAndShownOnTheHomeCard() throws Exception {
        MainActivity main = run.logIn();
        DataEngine engine = DataEngine.getInstance(run.app);
        RoleInfo al = engine.getMainRole();
        // The record is 70 in the account's starting unit, kg, as the home card confirms below.
        WeightEntity record = engine.onAddWeight(70f, "70.0", (byte) 1, al);
        engine.storeRoleData(record);
        // the home card fills once the first full download, run on other threads, has come back
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return main.findViewById(R.id.weightValue) != null;
        });
        assertEquals("70.0", text(main, R.id.weightValue));
        assertEquals("kg", text(main, R.id.weightUnit));

        click(main, R.id.me_rb);
        MembersRun.idle();
        click(main, R.id.ctv_center_to_set);
        NoChineseSettingActivity settings = MembersRun.next(main, NoChineseSettingActivity.class);
        ListView list = settings.findViewById(R.id.setting_listview);
        // Row 3 of the settings list opens the unit screen.
        shadowOf(list).performItemClick(3);
        UnitSetActivity units = MembersRun.next(settings, UnitSetActivity.class);
        // The screen opens on the user's current units, kg here.
        assertTrue(((android.widget.RadioButton) units.findViewById(R.id.unit_kg_rb)).isChecked());
        click(units, R.id.unit_jin_rb);
        click(units, R.id.unit_inch_rb);
        click(units, R.id.unit_sure_tv);
        assertTrue(units.isFinishing());
        // Opened from settings, the screen only finishes; unlike the first run, it starts no next
        // screen.
        assertFalse(shadowOf(units).getNextStartedActivity() != null);

        assertEquals(PrefsUtil.JIN, engine.getWeightUnit());
        assertEquals(PrefsUtil.INCH, engine.getLengthUnit());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(main, R.id.dynamic_rb);
        MembersRun.idle();
        // 70 kg shown in jin is 140.0, at 2 jin per kg.
        assertEquals("140.0", text(main, R.id.weightValue));
        assertEquals("jin", text(main, R.id.weightUnit));
        // The upload is asynchronous, so the server is polled until weight_unit reads JIN before
        // length_unit is checked.
        await(() -> run.serverState().getAsJsonObject("account").get("weight_unit").getAsInt() == PrefsUtil.JIN);
        assertEquals(PrefsUtil.INCH, run.serverState().getAsJsonObject("account").get("length_unit").getAsInt());
    }
}
