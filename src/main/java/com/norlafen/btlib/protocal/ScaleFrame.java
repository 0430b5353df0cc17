package com.norlafen.btlib.protocal;

import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.util.CsBtUtil_v11;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The byte layout of every frame between the app and a scale, in one place. The app's encoders
 * (syncNorlafenInstruction, syncJdInstruction, SendDataUtil) and decoders (CsBtUtil_v11,
 * straightFrame) build and read frames through this class; the test stand-in scale builds the
 * scale's frames itself in this layout.
 *
 * <p>All multi-byte numbers are unsigned and big-endian. A weight in kg travels as hundredths
 * (u16, 65.35 kg = 6535). Times are seconds since 1970-01-01 UTC (u32).
 *
 * <p><b>scaleProperty</b> (one byte) says how the scale shows a weight: bits 3-4 are the unit
 * (kg 0, jin 1, lb 2, {@link #PROPERTY_UNIT_ST st} 3), bit 0 is set and bit 2 set means two decimals instead of one, so
 * kg/jin/lb/st with one decimal are 1/9/17/25, the values manual entry uses (5 is kg with two). The "displayed" u16 is the number on the
 * scale's screen times 10^decimals, in that unit; for st it is the total in pounds and the text
 * is written "st:lb" (143.3 lb = "10:3.3").
 *
 * <p><b>Advertisement</b>: manufacturer-specific data (AD type 0xFF) under {@link #COMPANY_ID};
 * its payload ({@link #ADV_LENGTH} bytes) is
 * <pre>
 *  0 protocol code (Protocal_Type in declared order: NORLAFEN 0 ... LEAONE 5)
 *  1 version          2 device type        3-4 product id
 *  5 cmdId (1 = locked weight, 0 = live)   6 measure sequence number
 *  7-8 weight (0.01 kg)  9 scaleProperty   10-11 displayed value   12-13 impedance (ohm, 0 = none)
 * </pre>
 *
 * <p><b>GATT</b>: service {@link #SERVICE_UUID}; the app writes to {@link #WRITE_UUID} and gets
 * notifications from {@link #NOTIFY_UUID} (enabled through the CCCD). Byte 0 of every frame is
 * its command; frames from the scale have bit 7 set. LEAONE frames start with 0x00 and carry
 * their command in byte 1.
 * <pre>
 * app to scale
 *  01 unit                    {0x01, unit} unit 0 kg, 1 lb, 2 jin, 3 st
 *  02 time                    [sec u32]
 *  03 history service         (send stored readings)
 *  10 member v10              [role id u32][sex][height][birth year u16][month][day]
 *  11 member list v11         [index][count][role id u32][sex][age][height][weight 0.1 kg u16]
 *  12 selected member         [role id u32]
 *  13 history request v11
 *  20 JD member               [sex][age][height]
 *  30 LEXIN start measuring
 *  00 01 LEAONE heartbeat
 *  00 02 LEAONE clock         [sec u32][UTC offset in quarter hours, signed]
 *  00 03 LEAONE member        [role id u32][sex][age][height][weight u16][role type][impedance u16]
 *  00 0F LEAONE history request [member slot u16][first record u24]  ("000f0001000001")
 * scale to app
 *  81 measurement             [measurement body]
 *  82 which member?           [weight u16][scaleProperty][displayed u16][count][role id u32]...
 *  83 JD member received
 *  00 81 LEAONE awake    00 82 asleep    00 83 clock [sec u32]
 *  00 84 LEAONE result [measurement body]   00 85 history record [measurement body]
 *  00 86 LEAONE history done    00 87 measurement failed
 * measurement body (16 bytes)
 *  0 flags (bit 0 locked, bit 1 history)   1-4 role id (0 = not matched)   5-6 weight (0.01 kg)
 *  7 scaleProperty   8-9 displayed value   10-11 impedance (ohm)   12-15 time of weighing
 * </pre>
 */
public final class ScaleFrame {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    /** Client Characteristic Configuration descriptor (Bluetooth standard). */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Key of the scale's manufacturer-specific advertisement data. */
    public static final int COMPANY_ID = 0x4E4C;
    public static final int ADV_LENGTH = 14;

    public static final int PROPERTY_UNIT_ST = 3;

    public static final byte CMD_TIME = 0x02;
    public static final byte CMD_HISTORY_SERVICE = 0x03;
    public static final byte CMD_ROLE_V10 = 0x10;
    public static final byte CMD_ROLE_V11 = 0x11;
    public static final byte CMD_SELECT_USER = 0x12;
    public static final byte CMD_HISTORY_V11 = 0x13;
    public static final byte CMD_JD_USER = 0x20;
    public static final byte CMD_LEXIN_MEASURE = 0x30;
    public static final byte LEAONE = 0x00;

    public static final byte LEAONE_HEART = 0x01;
    public static final byte LEAONE_CLOCK = 0x02;
    public static final byte LEAONE_USER = 0x03;

    public static final byte KIND_MEASURE = (byte) 0x81;
    public static final byte KIND_CONFIRM = (byte) 0x82;
    public static final byte KIND_JD_ACK = (byte) 0x83;

    public static final byte LEAONE_WAKE = (byte) 0x81;
    public static final byte LEAONE_SLEEP = (byte) 0x82;
    public static final byte LEAONE_TIME = (byte) 0x83;
    public static final byte LEAONE_RESULT = (byte) 0x84;
    public static final byte LEAONE_HISTORY = (byte) 0x85;
    public static final byte LEAONE_HISTORY_DONE = (byte) 0x86;
    public static final byte LEAONE_ERROR = (byte) 0x87;

    public static final int FLAG_LOCKED = 0x01;
    public static final int FLAG_HISTORY = 0x02;
    public static final int MEASURE_BODY_LENGTH = 16;

    private ScaleFrame() {
    }

    // ---- scaleProperty and the displayed value ----

    public static int propertyUnit(byte scaleProperty) {
        return (scaleProperty >> 3) & 0x03;
    }

    public static int propertyDecimals(byte scaleProperty) {
        return (scaleProperty & 0x04) != 0 ? 2 : 1;
    }

    /** The text the scale shows for a displayed value, e.g. "65.3", or "10:3.3" in st. */
    public static String scaleWeightText(int displayed, byte scaleProperty) {
        int decimals = propertyDecimals(scaleProperty);
        int scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        String format = "%." + decimals + "f";
        if (propertyUnit(scaleProperty) == PROPERTY_UNIT_ST) {
            int perStone = 14 * scale;
            return (displayed / perStone) + ":" + String.format(Locale.US, format, (displayed % perStone) / (double) scale);
        }
        return String.format(Locale.US, format, displayed / (double) scale);
    }

    // ---- advertisement ----

    /** Decodes a scale's manufacturer data; null when it is too short to be one. */
    public static norlafenBroadcastFrame decodeAdvertisement(String mac, byte[] data) {
        if (data == null || data.length < ADV_LENGTH) {
            return null;
        }
        norlafenBroadcastFrame frame = new norlafenBroadcastFrame();
        frame.mac = mac;
        frame.procotalType = protocolOf(data[0] & 0xff).toString();
        frame.version = data[1] & 0xff;
        frame.deviceType = data[2] & 0xff;
        frame.productId = u16(data, 3);
        frame.cmdId = data[5] & 0xff;
        frame.measureSeqNo = data[6] & 0xff;
        frame.weight = u16(data, 7) / 100.0;
        frame.scaleProperty = data[9];
        frame.scaleWeight = scaleWeightText(u16(data, 10), data[9]);
        frame.r1 = u16(data, 12);
        return frame;
    }

    public static CsBtUtil_v11.Protocal_Type protocolOf(int code) {
        CsBtUtil_v11.Protocal_Type[] types = CsBtUtil_v11.Protocal_Type.values();
        return code < types.length ? types[code] : CsBtUtil_v11.Protocal_Type.NORLAFEN;
    }

    // ---- scale to app ----

    /** Reads a measurement body that starts at offset; null when the frame is too short. */
    public static CsFatScale decodeMeasurement(byte[] data, int offset) {
        if (data == null || data.length < offset + MEASURE_BODY_LENGTH) {
            return null;
        }
        int flags = data[offset];
        byte property = data[offset + 7];
        return new CsFatScale(u16(data, offset + 5) / 100.0,
                scaleWeightText(u16(data, offset + 8), property),
                property,
                u16(data, offset + 10),
                (int) u32(data, offset + 1),
                new Date(u32(data, offset + 12) * 1000L),
                (byte) ((flags & FLAG_LOCKED) != 0 ? 1 : 0),
                (flags & FLAG_HISTORY) != 0);
    }

    public static CsFatConfirm decodeConfirm(byte[] data) {
        if (data == null || data.length < 7) {
            return null;
        }
        byte property = data[3];
        ArrayList<Integer> roleIds = new ArrayList<>();
        int count = data[6] & 0xff;
        for (int i = 0; i < count && 7 + i * 4 + 4 <= data.length; i++) {
            roleIds.add((int) u32(data, 7 + i * 4));
        }
        return new CsFatConfirm(u16(data, 1) / 100.0, scaleWeightText(u16(data, 4), property), property, roleIds);
    }

    // ---- app to scale ----

    public static byte[] time(long timeMillis) {
        byte[] b = new byte[5];
        b[0] = CMD_TIME;
        putU32(b, 1, timeMillis / 1000L);
        return b;
    }

    public static byte[] historyService() {
        return new byte[]{CMD_HISTORY_SERVICE};
    }

    public static byte[] roleV10(int roleId, byte sex, byte height, int year, int month, int day) {
        byte[] b = new byte[11];
        b[0] = CMD_ROLE_V10;
        putU32(b, 1, roleId);
        b[5] = sex;
        b[6] = height;
        putU16(b, 7, year);
        b[9] = (byte) month;
        b[10] = (byte) day;
        return b;
    }

    public static byte[] roleV11(int index, int count, RoleInfo role) {
        byte[] b = new byte[12];
        b[0] = CMD_ROLE_V11;
        b[1] = (byte) index;
        b[2] = (byte) count;
        if (role != null) {
            putU32(b, 3, role.roleId);
            b[7] = role.sex;
            b[8] = role.age;
            b[9] = role.height;
            putU16(b, 10, role.weight);
        }
        return b;
    }

    public static byte[] selectUser(int roleId) {
        byte[] b = new byte[5];
        b[0] = CMD_SELECT_USER;
        putU32(b, 1, roleId);
        return b;
    }

    public static byte[] historyV11() {
        return new byte[]{CMD_HISTORY_V11};
    }

    public static byte[] jdUser(byte sex, byte age, int height) {
        return new byte[]{CMD_JD_USER, sex, age, (byte) height};
    }

    public static byte[] lexinMeasure() {
        return new byte[]{CMD_LEXIN_MEASURE};
    }

    public static byte[] leaoneHeart() {
        return new byte[]{LEAONE, LEAONE_HEART};
    }

    public static byte[] leaoneClock(long timeMillis, int utcOffsetMillis) {
        byte[] b = new byte[7];
        b[0] = LEAONE;
        b[1] = LEAONE_CLOCK;
        putU32(b, 2, timeMillis / 1000L);
        b[6] = (byte) (utcOffsetMillis / (15 * 60 * 1000));
        return b;
    }

    public static byte[] leaoneUser(RoleInfo role) {
        byte[] b = new byte[14];
        b[0] = LEAONE;
        b[1] = LEAONE_USER;
        putU32(b, 2, role.roleId);
        b[6] = role.sex;
        b[7] = role.age;
        b[8] = role.height;
        putU16(b, 9, role.weight);
        b[11] = role.roleType;
        putU16(b, 12, Math.round(role.impedance));
        return b;
    }

    // ---- bytes ----

    public static int u16(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
    }

    public static long u32(byte[] b, int offset) {
        return ((long) (b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
                | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }

    public static void putU16(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >> 8);
        b[offset + 1] = (byte) value;
    }

    public static void putU32(byte[] b, int offset, long value) {
        b[offset] = (byte) (value >> 24);
        b[offset + 1] = (byte) (value >> 16);
        b[offset + 2] = (byte) (value >> 8);
        b[offset + 3] = (byte) value;
    }

    public static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte x : data) {
            sb.append(String.format(Locale.US, "%02x", x & 0xff));
        }
        return sb.toString();
    }
}
