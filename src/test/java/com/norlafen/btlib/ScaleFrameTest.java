package com.norlafen.btlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlafen.btlib.leaone.SendDataUtil;
import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.protocal.RoleInfo;
import com.norlafen.btlib.protocal.ScaleFrame;
import com.norlafen.btlib.protocal.norlafenBroadcastFrame;
import com.norlafen.btlib.protocal.syncJdInstruction;
import com.norlafen.btlib.protocal.syncNorlafenInstruction;
import com.norlafen.btlib.util.CsBtUtil_v11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The frame layout of ScaleFrame, byte by byte. */
@RunWith(RobolectricTestRunner.class)
public class ScaleFrameTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void anAdvertisementGivesWeightImpedanceUnitAndScale() {
        // NORLAFEN, version 0x11, type 1, product 1001, live, measure 3, 65.38 kg, shown in st
        // with one decimal (25) as 143.5 lb, impedance 500 ohm.
        byte[] data = bytes(0x00, 0x11, 0x01, 0x03, 0xE9, 0x00, 0x03, 0x19, 0x8A, 0x19, 0x05, 0x9B, 0x01, 0xF4);
        norlafenBroadcastFrame f = ScaleFrame.decodeAdvertisement("AA:BB:CC:DD:EE:01", data);
        assertEquals("AA:BB:CC:DD:EE:01", f.mac);
        assertEquals("NORLAFEN", f.procotalType);
        assertEquals(0x11, f.version);
        assertEquals(1, f.deviceType);
        assertEquals(1001, f.productId);
        assertEquals(0, f.cmdId);
        assertEquals(3, f.measureSeqNo);
        assertEquals(65.38, f.weight, 1e-9);
        assertEquals(25, f.scaleProperty);
        assertEquals(ScaleFrame.PROPERTY_UNIT_ST, ScaleFrame.propertyUnit(f.scaleProperty));
        assertEquals("10:3.5", f.scaleWeight);
        assertEquals(500f, f.r1, 0f);
    }

    @Test
    public void theLockedFlagAndTheProtocolNameRoundTrip() {
        byte[] data = ScaleFrame.advertisement(CsBtUtil_v11.Protocal_Type.NORLAFENCloud, 2, 2, 7, 1, 9, 70.2,
                ScaleFrame.property(ScaleFrame.PROPERTY_UNIT_LB, 1), 1548, 455);
        norlafenBroadcastFrame f = ScaleFrame.decodeAdvertisement("m", data);
        assertEquals(1, f.cmdId);
        assertEquals(9, f.measureSeqNo);
        assertEquals(CsBtUtil_v11.Protocal_Type.NORLAFENCloud.toString(), f.procotalType);
        assertEquals(17, f.scaleProperty);
        assertEquals("154.8", f.scaleWeight);
        assertEquals(455f, f.r1, 0f);
        assertNull(ScaleFrame.decodeAdvertisement("m", Arrays.copyOf(data, ScaleFrame.ADV_LENGTH - 1)));
    }

    @Test
    public void aMeasurementCarriesLockHistoryRoleAndTime() {
        // locked, role 258, 70.25 kg, kg with one decimal "70.3", 480 ohm, 2024-01-01 00:00:00 UTC.
        byte[] live = bytes(0x81, 0x01, 0x00, 0x00, 0x01, 0x02, 0x1B, 0x71, 0x01, 0x02, 0xBF, 0x01, 0xE0,
                0x65, 0x92, 0x00, 0x80);
        CsFatScale s = ScaleFrame.decodeMeasurement(live, 1);
        assertEquals(1, s.getLockFlag());
        assertFalse(s.isHistoryData());
        assertEquals(258, s.getRoleId());
        assertEquals(70.25, s.getWeight(), 1e-9);
        assertEquals("70.3", s.getScaleWeight());
        assertEquals(480f, s.getR1(), 0f);
        assertEquals(1704067200000L, s.getWeighingDate().getTime());
        assertArrayEquals(live, ScaleFrame.measurement(ScaleFrame.FLAG_LOCKED, 258, 70.25, (byte) 1, 703, 480, 1704067200000L));

        live[1] = 0x02;
        CsFatScale history = ScaleFrame.decodeMeasurement(live, 1);
        assertEquals(0, history.getLockFlag());
        assertTrue(history.isHistoryData());
        history.cleanFatInfo();
        assertEquals(0f, history.getR1(), 0f);
    }

    @Test
    public void aQuestionListsTheCandidates() {
        CsFatConfirm c = ScaleFrame.decodeConfirm(ScaleFrame.confirm(61.5, (byte) 9, 1230, 4, 77));
        assertEquals(61.5, c.getWeight(), 1e-9);
        assertEquals(9, c.getScaleProperty());
        assertEquals("123.0", c.getScaleWeight());
        assertEquals(Arrays.asList(4, 77), c.getMatchedRoleList());
    }

    @Test
    public void theAppFramesHaveTheirBytes() {
        assertArrayEquals(bytes(0x01, 0x02), ScaleFrame.unit(ScaleFrame.UNIT_JIN));
        assertArrayEquals(bytes(0x00, 0x0F, 0x00, 0x01, 0x00, 0x00, 0x01), SendDataUtil.getHistoryDataRequest("000f0001000001"));
        assertArrayEquals(bytes(0x00, 0x01), SendDataUtil.getHeartCheck());
        assertArrayEquals(bytes(0x12, 0x00, 0x00, 0x01, 0x02), syncNorlafenInstruction.syncSelectedUserId(258));
        assertArrayEquals(bytes(0x13), syncNorlafenInstruction.sycnRetrieveHistoryData_v11());
        assertArrayEquals(bytes(0x10, 0, 0, 0, 5, 1, 170, 0x07, 0xC6, 1, 2),
                syncNorlafenInstruction.syncRoleInfo_v10(5, (byte) 1, (byte) 170, "1990-01-02"));
        // A height byte widened to a short (CsBtEngine.witeJDRoleInfo) still goes out as 170.
        assertArrayEquals(bytes(0x20, 1, 30, 170), syncJdInstruction.syncUserInformation((byte) 1, (byte) 30, (short) (byte) 170));

        RoleInfo a = new RoleInfo();
        a.roleId = 3;
        a.sex = 1;
        a.age = 35;
        a.height = (byte) 180;
        a.weight = 805;
        RoleInfo b = new RoleInfo();
        b.roleId = 4;
        ArrayList<byte[]> frames = syncNorlafenInstruction.sycnAllRoleInfo_v11(new ArrayList<>(Arrays.asList(a, b)));
        assertEquals(2, frames.size());
        assertArrayEquals(bytes(0x11, 0, 2, 0, 0, 0, 3, 1, 35, 180, 0x03, 0x25), frames.get(0));
        assertArrayEquals(bytes(0x11, 1, 2, 0, 0, 0, 4, 0, 0, 0, 0, 0), frames.get(1));
        assertArrayEquals(bytes(0x11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
                syncNorlafenInstruction.sycnAllRoleInfo_v11(new ArrayList<RoleInfo>()).get(0));
    }
}
