/*
 * Opens the main member's weight goal from the "me" tab with the weight unit set to jin or to
 * stones, moves the ruler or the wheels, and confirms. assertSaved then checks that the goal was
 * saved in kg on the server, in the local main role and in the result intent. The jin test also
 * checks the rating text as the value leaves the standard range.
 */
package com.norlafen.btcontrol.activity.family;

import android.app.Activity;
import android.content.Intent;

import com.norlafen.MembersRun;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlafen.MembersRun.await;
import static com.norlafen.MembersRun.click;
import static com.norlafen.MembersRun.text;
import static com.norlafen.MembersRun.turn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weight goal from the "Me" tab in jin (WeightGoalActivity; kg and lb run in the family and
 * first-run tests) and in st:lb (STWeightInitActivity), sent to the server in kg.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightGoalActivityTest {
    private MembersRun run;

    @Before
    public void start() throws Exception {
        run = new MembersRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Al (a man of 175 cm without goal) opens his goal from the "Me" tab in unit. */
    private <T extends Activity> T openGoal(int unit, Class<T> screen) throws Exception {
        // The unit is set before the tab is opened; the caller passes the screen class that unit
        // should lead to.
        MainActivity main = run.logIn();
        DataEngine.getInstance(run.app).setWeightUnit(unit);
        click(main, R.id.me_rb);
        MembersRun.idle();
        click(main, R.id.ctv_main_user_to_editer);
        return MembersRun.next(main, screen);
    }

    /**
     * Checks the three places the saved goal lands, all in kg: the server, the local main role and
     * the RoleInfo in the result intent; the screen finishes with result code 0.
     */
    private void assertSaved(Activity goal, float kg) throws Exception {
        await(goal::isFinishing);
        int id = DataEngine.getInstance(run.app).getMainRole().getId();
        assertEquals(kg, run.serverRole(id).get("weight_goal").getAsFloat(), 0.01);
        assertEquals(kg, DataEngine.getInstance(run.app).getMainRole().getWeight_goal(), 0.01);
        Intent back = shadowOf(goal).getResultIntent();
        assertEquals(0, shadowOf(goal).getResultCode());
        assertEquals(kg, back.<RoleInfo>getParcelableExtra(RoleInfo.ROLE_KEY).getWeight_goal(), 0.01);
    }

    @Test
    public void goalInJinIsRatedInJinAndSentInKg() throws Exception {
        WeightGoalActivity goal = openGoal(PrefsUtil.JIN, WeightGoalActivity.class);
        // the default of 60 kg, within 56.7-73.5 kg (113.3-147.0 jin) for 175 cm
        assertEquals("120.0", text(goal, R.id.goal_weight_ruler_value));
        assertEquals("jin", text(goal, R.id.goal_weight_ruler_unit));
        assertEquals(run.app.getString(R.string.reportStandard), text(goal, R.id.weight_state));
        // Eight dp per ruler tick, each tick 0.1 jin here, so 280 ticks take 120.0 to 148.0.
        float tick = 8 * goal.getResources().getDisplayMetrics().density;
        MembersRun.drag(goal.findViewById(R.id.goal_weight_ruler), 280 * tick);
        assertEquals("148.0", text(goal, R.id.goal_weight_ruler_value));
        // 148 jin (74 kg) is above the 147.0 jin bound in the comment above, so the state turns to
        // reportExtraBaggage.
        assertEquals(run.app.getString(R.string.reportExtraBaggage), text(goal, R.id.weight_state));
        MembersRun.drag(goal.findViewById(R.id.goal_weight_ruler), -30 * tick);
        // Back 30 ticks to 145.0 jin, which is saved as 72.5 kg.
        assertEquals("145.0", text(goal, R.id.goal_weight_ruler_value));
        click(goal, R.id.goal_sure);
        assertSaved(goal, 72.5f);
    }

    @Test
    public void goalInStoneOpensAtTheDefaultAndIsSentInKg() throws Exception {
        STWeightInitActivity goal = openGoal(PrefsUtil.ST, STWeightInitActivity.class);
        // The 60 kg default shown as stones:pounds.
        assertEquals("9:6.3", text(goal, R.id.goal_weight_ruler_value));
        assertEquals(run.app.getString(R.string.reportStandard), text(goal, R.id.weight_state));
        // 10 stones and 0 pounds is 140 lb, saved as 63.50 kg.
        turn((WheelView) goal.findViewById(R.id.ysWheelView), 10);
        turn((WheelView) goal.findViewById(R.id.bWheelview), 0);
        assertEquals("10:0.0", text(goal, R.id.goal_weight_ruler_value));
        click(goal, R.id.goal_sure);
        assertSaved(goal, 63.50f);
    }
}
