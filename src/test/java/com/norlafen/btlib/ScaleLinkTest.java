/*
 * Connects CsBtUtil_v11 to a StandInScale under Robolectric and checks both directions.
 * Advertisements and GATT readings reach a Recorder that serves as both the util's listener and
 * the LEAONE measure callback, and instructions written through the util appear in the scale's
 * recorded state. setUp switches the shadow adapter on, then creates the util and registers its
 * receiver. Each test drains the main looper with idle() before reading what the Recorder
 * collected, so posted callbacks have run. connected() is the shared precondition for the GATT
 * tests: it asserts the util reported CONNECTED then READY and handed over a write characteristic.
 */
package com.norlafen.btlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norlafen.btlib.leaone.IMeasureResultCallback;
import com.norlafen.btlib.leaone.SendDataUtil;
import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.protocal.ScaleFrame;
import com.norlafen.btlib.protocal.leaoneStraightFrame;
import com.norlafen.btlib.protocal.norlafenBroadcastFrame;
import com.norlafen.btlib.protocal.straightFrameFactory;
import com.norlafen.btlib.protocal.syncJdInstruction;
import com.norlafen.btlib.protocal.syncNorlafenInstruction;
import com.norlafen.btlib.util.CsBtUtil_v11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.scale.StandInScale;

/**
 * CsBtUtil_v11 against the stand-in scale: advertisements and GATT readings reach the listener the
 * way CsBtEngine takes them, and the app's writes reach the scale.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleLinkTest {
    /**
     * One address is shared by every scale, connect call and getDeviceInfo lookup in the class, so
     * the frames' mac field matches it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /** Records what the util reports, as CsBtEngine would receive it. */
    static class Recorder implements CsBtUtil_v11.OnBluetoothListener, IMeasureResultCallback {
        /**
         * Each callback appends to its own list in arrival order, so tests can assert both content
         * and order; lifecycle callbacks share the events list as short strings.
         */
        final List<norlafenBroadcastFrame> frames = new ArrayList<>();
        final List<CsFatScale> scales = new ArrayList<>();
        final List<CsFatConfirm> questions = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        /**
         * Set when the util reports its write channel. connected() asserts it is non-null, and
         * tests pass it back to writeCharacteristic.
         */
        BluetoothGattCharacteristic writeChar;

        /**
         * Plain string broadcasts are ignored; only decoded frames are kept.
         */
        @Override public void broadcastData(String mac, String data) { }
        @Override public void broadcastNorlafenData(norlafenBroadcastFrame frame) { frames.add(frame); }
        @Override public void specialFatScaleInfo(CsFatScale fatScaleInfo) { scales.add(fatScaleInfo); }
        @Override public void matchUserMsg(CsFatConfirm csFatConfirm) { questions.add(csFatConfirm); }
        @Override public void bluetoothWriteChannelDone(BluetoothGattCharacteristic writeChar) { this.writeChar = writeChar; }
        @Override public void BluetoothTurnOff() { events.add("off"); }
        @Override public void BluetoothTurnOn() { events.add("on"); }
        @Override public void BluetoothTurningOff() { events.add("turningOff"); }
        @Override public void bluetoothStateChange(int state) { states.add(state); }
        @Override public void jdSyncRoleResponse() { events.add("jd"); }
        @Override public void onFatMeasureError() { events.add("error"); }
        @Override public void onHistoryDownloadDone() { events.add("historyDone"); }
        @Override public void onReceiveHistoryRecord(CsFatScale scale) { events.add("history"); }
        @Override public void onReceiveMeasureResult(CsFatScale scale) { events.add("result"); }
        @Override public void onScaleWake() { events.add("wake"); }
        @Override public void onScaleSleep() { events.add("sleep"); }
        @Override public void receiveTime(long time) { events.add("time " + time); }
    }

    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * Recorder.
     */
    private final Recorder recorder = new Recorder();
    private final Context app = RuntimeEnvironment.getApplication();
    private CsBtUtil_v11 util;

    @Before
    public void setUp() {
        // The shadow default adapter is switched on before the util is created and before any scan
        // or connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        util = new CsBtUtil_v11();
        util.setBluetoothListener(recorder);
        // The last test relies on this registration to see the adapter-state broadcasts it sends.
        util.registerReceiver(app);
    }

    private static void idle() {
        // Runs every task queued on the main looper, which Robolectric keeps paused until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StandInScale connected(CsBtUtil_v11.Protocal_Type protocol, int version) {
        // The scale accepts connections before autoConnect is called, so the single idle()
        // completes the connection. The same 1001 goes to the scale and to autoConnect.
        // recorder.states is compared whole, so a second connect in one test needs the list
        // cleared first, as the JD/LEAONE test does.
        StandInScale scale = new StandInScale(MAC, protocol, version, 1, 1001);
        scale.acceptConnections();
        util.autoConnect(MAC, protocol, 1001);
        idle();
        assertEquals(Arrays.asList(CsBtUtil_v11.STATE_CONNECTED, CsBtUtil_v11.STATE_READY), recorder.states);
        assertNotNull(recorder.writeChar);
        assertTrue(util.isConnected());
        return scale;
    }

    @Test
    public void advertisementsReachTheListenerWhileScanning() {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x10, 2, 1001);
        util.startSearching();
        // The first advertisement is unlocked and has impedance 0; the second is locked and has
        // impedance 455.
        scale.advertise(70.2, 0, false);
        scale.advertise(70.2, 455, true);
        idle();

        assertEquals(2, recorder.frames.size());
        // Both advertisements arrive as frames: the unlocked one has cmdId 0, and the locked one
        // has cmdId 1 and sequence number 1.
        assertEquals(0, recorder.frames.get(0).cmdId);
        norlafenBroadcastFrame locked = recorder.frames.get(1);
        assertEquals(MAC, locked.mac);
        assertEquals(1, locked.cmdId);
        assertEquals(1, locked.measureSeqNo);
        assertEquals(70.2, locked.weight, 1e-9);
        assertEquals(455f, locked.r1, 0f);
        assertEquals("70.2", locked.scaleWeight);
        assertEquals("NORLAFEN", locked.procotalType);
        // getDeviceInfo returns the 2 given as the scale's fourth constructor argument.
        assertEquals(2, util.getDeviceInfo(MAC));
        // Scanning reports no link state.
        assertTrue(recorder.states.isEmpty());

        // After stopSearching, a further advertisement is not delivered, so the frame count stays
        // at 2.
        util.stopSearching();
        scale.advertise(71, 455, true);
        idle();
        assertEquals(2, recorder.frames.size());
    }

    @Test
    public void aGattReadingReachesTheListenerAndTheWritesReachTheScale() {
        StandInScale scale = connected(CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x11);

        // The selected role 7 is written to the scale, and the next live reading carries role id
        // 7.
        util.writeCharacteristic(recorder.writeChar, syncNorlafenInstruction.syncSelectedUserId(7),
                CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
        assertEquals(7, scale.getSelectedRoleId());

        scale.measure(70.25, 480f, true);
        idle();
        CsFatScale reading = recorder.scales.get(recorder.scales.size() - 1);
        assertEquals(1, reading.getLockFlag());
        assertFalse(reading.isHistoryData());
        assertEquals(7, reading.getRoleId());
        assertEquals(70.25, reading.getWeight(), 1e-9);
        assertEquals(480f, reading.getR1(), 0f);

        Date when = new Date(1704067200000L);
        // Stores a history record for role 0 at a fixed time, then requests history with a null
        // characteristic. The last report is that record, with its own date and role 0 rather than
        // the selected 7.
        scale.storeHistory(68.0, 470f, 0, when);
        util.writeCharacteristic(null, syncNorlafenInstruction.sycnRetrieveHistoryData_v11(), CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
        idle();
        CsFatScale history = recorder.scales.get(recorder.scales.size() - 1);
        assertTrue(history.isHistoryData());
        assertEquals(1, history.getLockFlag());
        assertEquals(0, history.getRoleId());
        assertEquals(when, history.getWeighingDate());

        // The bytes given to syncCloudData reach the scale under CMD_UNIT, checked below. The next
        // reading then reports scaleProperty 17 and text 154.9, which is 70.25 kg × 2.2046 =
        // 154.87 lb, rounded.
        util.syncCloudData(new byte[]{0x01, 0x01});
        scale.measure(70.25, 480f, true);
        idle();
        CsFatScale inPounds = recorder.scales.get(recorder.scales.size() - 1);
        assertEquals(17, inPounds.getScaleProperty());
        assertEquals("154.9", inPounds.getScaleWeight());
        assertArrayEquals(new byte[]{0x01, 0x01}, scale.writesOf(StandInScale.CMD_UNIT).get(0));

        // The member question with candidates 3 and 7 reaches matchUserMsg as one CsFatConfirm
        // listing those roles in that order.
        scale.askWhichMember(70.25, 3, 7);
        idle();
        assertEquals(Arrays.asList(3, 7), recorder.questions.get(0).getMatchedRoleList());

        // Auto-connect is stopped before the GATT disconnect; afterwards isConnected is false and
        // the last reported state is DISCONNECTED.
        util.stopAutoConnect();
        util.disconnectGatt();
        assertFalse(util.isConnected());
        assertEquals(CsBtUtil_v11.STATE_DISCONNECTED, (int) recorder.states.get(recorder.states.size() - 1));
    }

    @Test
    public void aJdScaleConfirmsTheMemberAndALeaoneScaleReportsToBoth() {
        connected(CsBtUtil_v11.Protocal_Type.JD, 0x10);
        util.writeCharacteristic(recorder.writeChar, syncJdInstruction.syncUserInformation((byte) 1, (byte) 30, (short) 170),
                CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
        idle();
        // The JD scale answers the user-info write with one jdSyncRoleResponse and no other
        // lifecycle event.
        assertEquals(Arrays.asList("jd"), recorder.events);
        // Closing and clearing both lists lets the next connected() compare states from empty.
        util.closeGatt();
        recorder.states.clear();
        recorder.events.clear();

        ((leaoneStraightFrame) straightFrameFactory.getInstance(CsBtUtil_v11.Protocal_Type.LEAONE)).setiMeasureResultCallback(recorder);
        StandInScale leaone = connected(CsBtUtil_v11.Protocal_Type.LEAONE, 0x10);
        leaone.leaone(ScaleFrame.LEAONE_WAKE);
        leaone.measure(60, 500f, true, 5);
        leaone.storeHistory(59, 505f, 5, new Date(1704067200000L));
        util.write(SendDataUtil.getHistoryDataRequest("000f0001000001"));
        idle();
        // The events appear in the order the scale produced them, and the history download is
        // followed by its done event.
        assertEquals(Arrays.asList("wake", "result", "history", "historyDone"), recorder.events);
        // The listener also received two scales: the live reading, then the history record.
        assertEquals(2, recorder.scales.size());
        assertTrue(recorder.scales.get(1).isHistoryData());
    }

    @Test
    public void theAdapterStateReachesTheListener() {
        // Two adapter broadcasts, off then on, reach the listener as BluetoothTurnOff then
        // BluetoothTurnOn and nothing else.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(Arrays.asList("off", "on"), recorder.events);
    }
}
