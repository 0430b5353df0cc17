/*
 * Adds weights by hand from the main screen's + button in several units and checks what is stored.
 * The checks cover the local record of the current member (its kg weight, scale value and
 * indices), the server record and the ADD_DATA broadcast. Each test starts logged in on one main
 * screen and opens the add screen once per unit; slide moves the ruler in tenths and turn sets the
 * stone wheels. Zero entries must be refused.
 */
package com.norlafen.btcontrol.activity.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.norlafen.MembersRun;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.norlafen.MembersRun.await;
import static com.norlafen.MembersRun.click;
import static com.norlafen.MembersRun.text;
import static com.norlafen.MembersRun.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Hand-added weights from the home feed's "+": ruler (kg, lb, jin) or stone wheels (st). */
@RunWith(RobolectricTestRunner.class)
public class HandAddActivityTest {
    private MembersRun run;
    /**
     * Logged in before each test; every test opens the add screen from this same main screen.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        run = new MembersRun();
        main = run.logIn();
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * The unit is set before the + is tapped, so the screen opens in that unit.
     */
    private HandAddActivity open(int unit) {
        DataEngine.getInstance(run.app).setWeightUnit(unit);
        click(main, R.id.addIcon);
        return MembersRun.next(main, HandAddActivity.class);
    }

    /**
     * Moves the ruler by the given number of tenths of the shown unit; each tenth is one 8 dp tick
     * scaled by screen density.
     */
    private static void slide(HandAddActivity add, int tenths) {
        float tick = 8 * add.getResources().getDisplayMetrics().density;
        MembersRun.drag(add.findViewById(R.id.rulerWheel), tenths * tick);
    }

    /**
     * Latest record of the current member, or null when none has been stored.
     */
    private WeightEntity stored() {
        DataEngine engine = DataEngine.getInstance(run.app);
        return RoleDataDBUtil.getInstance(run.app).findLastRoleDataByRoleId(engine.getCurRole());
    }

    @Test
    public void weightInLbIsStoredWithIndicesUploadedAndAnnounced() throws Exception {
        // A one-element array so the anonymous receiver can count the ADD_DATA broadcasts.
        final int[] added = new int[1];
        LocalBroadcastManager.getInstance(run.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added[0]++;
            }
        }, new IntentFilter("ADD_DATA"));
        HandAddActivity add = open(PrefsUtil.INCH);
        // With no record yet the ruler starts at 132.3 lb.
        assertEquals("132.3", text(add, R.id.weightValue));
        assertEquals("lb", text(add, R.id.unitText));
        // 177 tenths: 132.3 + 17.7 = 150.0 lb.
        slide(add, 177);
        assertEquals("150.0", text(add, R.id.weightValue));
        click(add, R.id.sureText);
        assertTrue(add.isFinishing());
        MembersRun.idle();
        assertEquals(1, added[0]);

        WeightEntity entity = stored();
        assertEquals(DataEngine.getInstance(run.app).getMainRole().getId(), entity.getRole_id());
        // 150.0 lb is stored as 68.04 kg, while the entered value and its unit code are kept as
        // scale weight and scale property.
        assertEquals(68.04f, entity.getWeight(), 0.01);
        assertEquals("150.0", entity.getScaleWeight());
        assertEquals(17, entity.getScaleProperty());
        // BMI comes from the kg weight and the 175 cm height: 68.04 divided by 1.75 squared is
        // about 22.2.
        assertEquals(22.2f, entity.getBmi(), 0.05);
        assertEquals(175, entity.getHeight());
        await(() -> run.serverRecords().size() == 1);
        JsonObject onServer = run.serverRecords().get(0).getAsJsonObject();
        assertEquals(entity.getRole_id(), onServer.get("role_id").getAsInt());
        assertEquals(68.04f, onServer.get("weight").getAsFloat(), 0.01);
        // The server record carries the same member, kg weight and time as the local one.
        assertEquals(entity.getWeight_time(), onServer.get("weight_time").getAsString());
    }

    @Test
    public void jinAndStoneEntriesAreStoredInKg() {
        HandAddActivity add = open(PrefsUtil.JIN);
        assertEquals("120.0", text(add, R.id.weightValue));
        // 50 tenths: 120.0 + 5.0 = 125.0 jin, stored as 62.5 kg.
        slide(add, 50);
        click(add, R.id.sureText);
        assertEquals(62.5f, stored().getWeight(), 0.001);
        assertEquals(9, stored().getScaleProperty());

        // the wheels start at the last weight, 62.5 kg
        add = open(PrefsUtil.ST);
        assertEquals("9:11.8", text(add, R.id.weightValue));
        // Raising the stones from 9 to 11 keeps 11.8 lb, so 165.8 lb in all, stored as 75.21 kg.
        turn((WheelView) add.findViewById(R.id.ysWheelView), 11);
        click(add, R.id.sureText);
        assertTrue(add.isFinishing());
        assertEquals("11:11.8", stored().getScaleWeight());
        assertEquals(25, stored().getScaleProperty());
        assertEquals(75.21f, stored().getWeight(), 0.01);
    }

    @Test
    public void aZeroEntryIsRefusedAndNotSaved() {
        HandAddActivity add = open(PrefsUtil.METRIC);
        // A drag far past the left end stops at 0.0.
        slide(add, -10000);
        assertEquals("0.0", text(add, R.id.weightValue));
        click(add, R.id.sureText);
        // A zero weight shows the reset_target toast, keeps the screen open and stores nothing.
        assertEquals(run.app.getString(R.string.reset_target), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(stored());

        add = open(PrefsUtil.ST);
        // Both wheels at 0 give 0:0.0, which is refused the same way.
        turn((WheelView) add.findViewById(R.id.ysWheelView), 0);
        turn((WheelView) add.findViewById(R.id.bWheelview), 0);
        assertEquals("0:0.0", text(add, R.id.weightValue));
        click(add, R.id.sureText);
        assertFalse(add.isFinishing());
        assertNull(stored());
    }
}
