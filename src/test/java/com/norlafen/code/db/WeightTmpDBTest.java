/*
 * Checks two per-account stores under Robolectric. WeightTmpDB keeps scale readings not yet
 * assigned to a member and counts them per account. RemindWeightDBUtil stores, lists and edits
 * weigh-in reminders, each keyed by its id within an account. Each test resets the singletons
 * first, builds rows with the two helpers, and asserts counts, order and changed fields.
 */
package com.norlafen.code.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norlafen.Singletons;
import com.norlafen.mode.RemindeWeightTimeInfo;
import com.norlafen.mode.json.WeightTmpEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Unclaimed scale readings and weigh-in reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTmpDBTest {

    @Before
    public void freshState() throws Exception {
        Singletons.reset();
    }

    private static WeightTmpEntity reading(int accountId, String time, float kg) {
        // Impedance, scale text and scale property are fixed; only the account, the time and the
        // kg vary, and the scale text is just the kg as a string.
        WeightTmpEntity e = new WeightTmpEntity();
        e.setAccount_id(accountId);
        e.setWeight_time(time);
        e.setWeight(kg);
        e.setImpedance(500);
        e.setScaleweight("" + kg);
        e.setScaleproperty((byte) 1);
        return e;
    }

    private static RemindeWeightTimeInfo reminder(int id, int accountId, String time, int open) {
        RemindeWeightTimeInfo r = new RemindeWeightTimeInfo();
        r.setId(id);
        r.setAccount_id(accountId);
        r.setRemind_time(time);
        r.setIs_open(open);
        return r;
    }

    @Test
    public void unclaimedReadingsAreCountedPerAccountAndOneTimeIsKeptOnce() {
        WeightTmpDB db = WeightTmpDB.getInstance(RuntimeEnvironment.getApplication());
        db.create(reading(71, "2031-01-01 08:00:00", 70f));
        db.create(reading(71, "2031-01-02 08:00:00", 70.4f));
        db.create(reading(72, "2031-01-03 08:00:00", 55f));
        // The same reading sent again by the scale replaces the stored one.
        db.create(reading(71, "2031-01-02 08:00:00", 70.4f));

        // Account 71 got three creates but only two distinct times, so it counts 2. An account
        // with no rows counts 0 rather than failing.
        assertEquals(2, db.getCount(71));
        assertEquals(1, db.getCount(72));
        assertEquals(0, db.getCount(73));
    }

    @Test
    public void remindersAreStoredReadBackAndChangedPerAccount() {
        Context context = RuntimeEnvironment.getApplication();
        RemindWeightDBUtil db = RemindWeightDBUtil.getInstance(context);
        // The reminder with id 2 is stored before the one with id 1.
        db.createWeightRemind(reminder(2, 81, "12:00", 0));
        db.createWeightRemind(reminder(1, 81, "08:00", 0));
        db.createWeightRemind(reminder(1, 82, "07:30", 1));
        // Storing the login reminders again does not duplicate them.
        db.createWeightRemind(reminder(1, 81, "08:00", 0));

        List<RemindeWeightTimeInfo> mine = db.findWeightRemindAllByAccountId(81);
        // Two entries come back, id 1 (08:00) before id 2 (12:00), although id 2 was stored first.
        assertEquals(2, mine.size());
        assertEquals(1, mine.get(0).getId());
        assertEquals("12:00", mine.get(1).getRemind_time());

        RemindeWeightTimeInfo changed = reminder(1, 81, "06:45", 1);
        changed.setMon_open(1);
        changed.setOnce_open(1);
        // Modifying by id 1 within account 81 reports one row changed.
        assertEquals(1, db.modifyWeightRemind(changed));

        RemindeWeightTimeInfo back = db.findWeightRemindAllByAccountId(81).get(0);
        assertEquals("06:45", back.getRemind_time());
        assertEquals(1, back.getIs_open());
        assertEquals(1, back.getMon_open());
        // Tuesday was never set on the changed reminder, so it reads back as 0.
        assertEquals(0, back.getTue_open());
        assertEquals(1, back.getOnce_open());
        // The other account's reminder with the same id is untouched.
        assertEquals("07:30", db.findWeightRemindAllByAccountId(82).get(0).getRemind_time());
        // Account 81 has no reminder with id 9, so nothing is changed; an unknown id looked up
        // alone gives null.
        assertEquals(0, db.modifyWeightRemind(reminder(9, 81, "10:00", 1)));
        assertNull(db.findWeightRemindById(99));
    }
}
