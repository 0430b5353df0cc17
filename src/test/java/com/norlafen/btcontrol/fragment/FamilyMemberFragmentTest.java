/*
 * Logs in through a fresh MembersRun, opens the Me tab and taps each of its rows in turn. It
 * checks which screen each row starts and, for the header and goal rows, the extras and values
 * those screens open with.
 */
package com.norlafen.btcontrol.fragment;

import android.view.View;

import com.norlafen.MembersRun;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.family.FamilyListActivity;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.btcontrol.activity.family.WeightGoalActivity;
import com.norlafen.btcontrol.activity.setting.DeviceListActivity;
import com.norlafen.btcontrol.activity.setting.NoChineseSettingActivity;
import com.norlafen.mode.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlafen.MembersRun.click;
import static com.norlafen.MembersRun.next;
import static com.norlafen.MembersRun.text;
import static org.junit.Assert.assertEquals;

/** The "Me" tab: header, goal, family, device and settings rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberFragmentTest {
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
    public void eachRowOpensItsScreen() throws Exception {
        MainActivity main = run.logIn();
        click(main, R.id.me_rb);
        MembersRun.idle();
        // Al is the logged-in account's main member, whose nickname heads the tab.
        assertEquals("Al", text(main, R.id.ctv_user_nikename));

        click(main, R.id.civ_user_logo);
        NewRoleAddActivity header = next(main, NewRoleAddActivity.class);
        // The header row passes the member itself under the REQUST_MSG key, and the edit screen
        // fills its nickname from it.
        RoleInfo al = header.getIntent().getParcelableExtra("REQUST_MSG");
        assertEquals("Al", al.getNickname());
        assertEquals("Al", text(header, R.id.nike_name_ctv));
        // the main member is edited here, never deleted
        assertEquals(View.GONE, header.findViewById(R.id.next_ctv).getVisibility());

        click(main, R.id.ctv_main_user_to_editer);
        WeightGoalActivity goal = next(main, WeightGoalActivity.class);
        // The goal row opens the goal screen in update mode, marked by the UPDATE string under
        // REQUST_UPDATE, with Al's current goal on the ruler.
        assertEquals("UPDATE", goal.getIntent().getStringExtra("REQUST_UPDATE"));
        assertEquals("60.0", text(goal, R.id.goal_weight_ruler_value));

        click(main, R.id.to_family_ll);
        next(main, FamilyListActivity.class);
        click(main, R.id.ctv_center_to_guide);
        next(main, DeviceListActivity.class);
        click(main, R.id.ctv_center_to_set);
        next(main, NoChineseSettingActivity.class);
    }
}
