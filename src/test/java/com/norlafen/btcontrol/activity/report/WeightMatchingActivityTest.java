/*
 * Stores an account, one member and two unassigned scale readings, opens WeightMatchingActivity
 * and claims the older reading for the member. The claim is made by ticking the reading in the
 * list and tapping the member in the grid. The test then checks that the member's new record has
 * the reading's weight and impedance and the body indices fillFatWithImpedance gives. It also
 * checks that only the other reading is left unassigned.
 */
package com.norlafen.btcontrol.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.Singletons;
import com.norlafen.btcontrol.R;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.db.WeightTmpDB;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.WeightTmpEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Claiming an unassigned scale reading: it becomes a record of the chosen member with body
 * indices from its impedance, and only the other reading stays unassigned.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightMatchingActivityTest {

    @Before
    public void freshState() throws Exception {
        Singletons.reset();
    }
    /**
     * Account and member ids shared by the readings, the member and the lookups.
     */
    private static final int ACCOUNT = 61;
    private static final int ROLE = 601;

    /**
     * An unassigned reading of ACCOUNT; the scale weight is the kg value as text, so 62.4f gives
     * "62.4".
     */
    private static WeightTmpEntity reading(String time, float kg, float impedance) {
        WeightTmpEntity e = new WeightTmpEntity();
        e.setAccount_id(ACCOUNT);
        e.setWeight_time(time);
        e.setWeight(kg);
        e.setImpedance(impedance);
        e.setScaleweight("" + kg);
        e.setScaleproperty((byte) 1);
        return e;
    }

    @Test
    public void aClaimedReadingBecomesTheMembersRecordWithFatAndLeavesTheList() {
        Context context = RuntimeEnvironment.getApplication();
        AccountInfo account = new AccountInfo();
        account.setId(ACCOUNT);
        PrefsUtil.getInstance(context).setAccountInfo(account);
        RoleInfo role = new RoleInfo();
        role.setId(ROLE);
        role.setAccount_id(ACCOUNT);
        role.setNickname("Ann");
        role.setHeight(168);
        role.setSex(StandardUtil.FEMALE);
        role.setBirthday("1990-05-01");
        RoleDBUtil.getInstance(context).createRole(role);
        // The account, member and readings are all stored before the screen is built, so its lists
        // show them on first layout.
        WeightTmpDB tmp = WeightTmpDB.getInstance(context);
        tmp.create(reading("2031-03-01 07:30:00", 62.4f, 520f));
        tmp.create(reading("2031-03-02 07:30:00", 62.0f, 515f));

        WeightMatchingActivity activity = Robolectric.buildActivity(WeightMatchingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.matching_list);
        GridView grid = activity.findViewById(R.id.matching_role_grid);
        // Newest first; the weight is shown in the account's unit.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the older reading, 1 March at 62.4 kg.
        TextView weightText = list.getAdapter().getView(1, null, list).findViewById(R.id.matching_weight);
        assertEquals("62.4 " + activity.getString(StandardUtil.getInstance(activity).getWeightExchangeUnit()),
                weightText.getText().toString());
        // The member and the trailing "add" cell.
        assertEquals(2, grid.getAdapter().getCount());

        // Tick the 1 March reading, then tap the member.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        // Ticking the reading only marks it; tapping the member at grid position 0 assigns it.
        grid.performItemClick(null, 0, 0);

        WeightEntity record = RoleDataDBUtil.getInstance(context).findRoleDataByRoleIdAndTime(ROLE, "2031-03-01 07:30:00");
        assertNotNull(record);
        assertEquals(62.4f, record.getWeight(), 0.001f);
        assertEquals(520f, record.getR1(), 0.001f);
        // The expected indices come from the same fillFatWithImpedance call on a bare entity with
        // the reading's weight and impedance, so the test checks that the screen uses that call
        // and not any particular formula.
        WeightEntity expected = new WeightEntity();
        expected.setWeight(62.4f);
        expected.setR1(520f);
        StandardUtil.getInstance(context).fillFatWithImpedance(expected, role);
        // A positive body fat shows the impedance was used.
        assertTrue(record.getAxunge() > 0);
        assertEquals(expected.getAxunge(), record.getAxunge(), 0.001f);
        assertEquals(expected.getWater(), record.getWater(), 0.001f);

        // Only the 2 March reading is left unassigned, both in the database and in the list.
        List<WeightTmpEntity> left = tmp.findAll(ACCOUNT);
        assertEquals(1, left.size());
        assertEquals("2031-03-02 07:30:00", left.get(0).getWeight_time());
        assertEquals(1, list.getAdapter().getCount());
        // The screen stays open after a claim.
        assertFalse(activity.isFinishing());
    }
}
