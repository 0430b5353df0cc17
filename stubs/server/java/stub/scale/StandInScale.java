package stub.scale;

import static com.norlafen.btlib.protocal.ScaleFrame.putU16;
import static com.norlafen.btlib.protocal.ScaleFrame.putU32;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norlafen.btlib.protocal.ScaleFrame;
import com.norlafen.btlib.util.CsBtUtil_v11;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * STAND-IN SCALE, for tests only. A plain Bluetooth LE body-fat scale played under Robolectric
 * 4.18.1; it is not a real device and copies no vendor's firmware. It speaks the app's own frame
 * layout (com.norlafen.btlib.protocal.ScaleFrame), building the scale's frames itself:
 * <ul>
 * <li>advertises the weight and impedance it is given to every running LE scan
 * (ShadowBluetoothLeScanner), counting a new measure number each time the weight locks;</li>
 * <li>after {@link #acceptConnections()}, serves the scale's GATT service on each connectGatt to
 * its address (ShadowBluetoothDevice interceptor + ShadowBluetoothGatt), comes up connected, and
 * sends measurements, "which member?" questions and stored history as notifications;</li>
 * <li>records every frame the app writes to it and answers some: the unit frame changes the unit
 * it shows, member frames are remembered for matching, a history request sends the stored
 * history, a JD member gets its receipt.</li>
 * </ul>
 * Everything it sends goes through the main looper: idle it to deliver.
 */
public class StandInScale {
    private static final double KG_PER_LB = 0.45359237;

    private static final int PROPERTY_UNIT_KG = 0;
    private static final int PROPERTY_UNIT_JIN = 1;
    private static final int PROPERTY_UNIT_LB = 2;

    /** Unit codes of the unit frame {CMD_UNIT, unit}, as CsBtEngine.writeWeightUnit writes them; 0 is kg. */
    private static final int UNIT_LB = 1;
    private static final int UNIT_JIN = 2;
    private static final int UNIT_ST = 3;

    public static final byte CMD_UNIT = 0x01;
    private static final byte LEAONE_HISTORY_REQUEST = 0x0F;

    private final String mac;
    private final CsBtUtil_v11.Protocal_Type protocol;
    private final int version;
    private final int deviceType;
    private final int productId;
    private final Handler main = new Handler(Looper.getMainLooper());

    private final List<byte[]> writes = new ArrayList<>();
    private final List<byte[]> history = new ArrayList<>();
    /** Members the app wrote with the v11 list: {role id, weight in 0.1 kg}. */
    private final List<int[]> members = new ArrayList<>();
    private int propertyUnit = PROPERTY_UNIT_KG;
    private int measureSeqNo;
    private boolean locked;
    private int selectedRoleId;
    private int v10RoleId;

    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic notifyCharacteristic;
    private volatile boolean notificationsOn;

    /**
     * @param deviceType 1 for a body-fat scale the app connects to, 2 for one that only
     *                   advertises (with impedance and measure numbers)
     */
    public StandInScale(String mac, CsBtUtil_v11.Protocal_Type protocol, int version, int deviceType, int productId) {
        this.mac = mac;
        this.protocol = protocol;
        this.version = version;
        this.deviceType = deviceType;
        this.productId = productId;
    }

    public String getMac() {
        return mac;
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    // ---- what the scale shows ----

    /** The scaleProperty of a weight shown in this unit with one decimal. */
    public static byte property(int propertyUnit) {
        return (byte) (((propertyUnit & 0x03) << 3) | 0x01);
    }

    /** The scaleProperty unit that shows the unit of a unit frame. */
    private static int propertyUnitOf(int unitCode) {
        switch (unitCode) {
            case UNIT_LB:
                return PROPERTY_UNIT_LB;
            case UNIT_JIN:
                return PROPERTY_UNIT_JIN;
            case UNIT_ST:
                return ScaleFrame.PROPERTY_UNIT_ST;
            default:
                return PROPERTY_UNIT_KG;
        }
    }

    private byte property() {
        return property(propertyUnit);
    }

    private int displayed(double kg) {
        switch (propertyUnit) {
            case PROPERTY_UNIT_JIN:
                return (int) Math.round(kg * 2 * 10);
            case PROPERTY_UNIT_LB:
            case ScaleFrame.PROPERTY_UNIT_ST:
                return (int) Math.round(kg / KG_PER_LB * 10);
            default:
                return (int) Math.round(kg * 10);
        }
    }

    // ---- advertising ----

    /** One advertisement to every running scan; a weight of 0 is "nobody on the scale". */
    public void advertise(double kg, float impedance, boolean locked) {
        if (locked && !this.locked) {
            measureSeqNo = (measureSeqNo + 1) & 0xff;
        }
        this.locked = locked;
        byte[] payload = advertisement(locked ? 1 : 0, kg, Math.round(impedance));
        final ScanResult result = new ScanResult(device(), ScanRecord.parseFromBytes(scanRecord(payload)),
                -55, SystemClock.elapsedRealtimeNanos());
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                if (scanner == null) {
                    return;
                }
                for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        });
    }

    private byte[] advertisement(int cmdId, double kg, int impedance) {
        byte[] b = new byte[ScaleFrame.ADV_LENGTH];
        b[0] = (byte) protocol.ordinal();
        b[1] = (byte) version;
        b[2] = (byte) deviceType;
        putU16(b, 3, productId);
        b[5] = (byte) cmdId;
        b[6] = (byte) measureSeqNo;
        putU16(b, 7, (int) Math.round(kg * 100));
        b[9] = property();
        putU16(b, 10, displayed(kg));
        putU16(b, 12, impedance);
        return b;
    }

    /** A whole advertisement (flags + manufacturer data) as a scanner receives it. */
    private static byte[] scanRecord(byte[] manufacturerData) {
        byte[] b = new byte[3 + 4 + manufacturerData.length];
        b[0] = 2;
        b[1] = 0x01;
        b[2] = 0x06;
        b[3] = (byte) (3 + manufacturerData.length);
        b[4] = (byte) 0xFF;
        b[5] = (byte) ScaleFrame.COMPANY_ID;
        b[6] = (byte) (ScaleFrame.COMPANY_ID >> 8);
        System.arraycopy(manufacturerData, 0, b, 7, manufacturerData.length);
        return b;
    }

    // ---- GATT ----

    /** From now on every connectGatt to this address reaches the scale and comes up connected. */
    public void acceptConnections() {
        shadowOf(device()).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                serve(newGatt);
            }
        });
    }

    private void serve(final BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(ScaleFrame.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(ScaleFrame.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ScaleFrame.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(ScaleFrame.CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);

        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new ScaleSide(shadow.getGattCallback()));
        gatt = newGatt;
        notifyCharacteristic = notify;
        notificationsOn = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(mac);
            }
        });
    }

    /** Sends one notification, if the app turned notifications on. */
    public void notifyApp(final byte[] frame) {
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt g = gatt;
                BluetoothGattCharacteristic c = notifyCharacteristic;
                if (g == null || c == null || !notificationsOn) {
                    return;
                }
                c.setValue(frame);
                shadowOf(g).getGattCallback().onCharacteristicChanged(g, c, frame);
            }
        });
    }

    /** A weighing for the member the scale picks itself (see {@link #matchedRoleId(double)}). */
    public void measure(double kg, float impedance, boolean locked) {
        measure(kg, impedance, locked, matchedRoleId(kg));
    }

    public void measure(double kg, float impedance, boolean locked, int roleId) {
        int flags = locked ? ScaleFrame.FLAG_LOCKED : 0;
        long now = System.currentTimeMillis();
        if (protocol == CsBtUtil_v11.Protocal_Type.LEAONE) {
            notifyApp(leaoneMeasurement(ScaleFrame.LEAONE_RESULT, flags, roleId, kg, property(), displayed(kg),
                    Math.round(impedance), now));
        } else {
            notifyApp(measurement(flags, roleId, kg, property(), displayed(kg), Math.round(impedance), now));
        }
    }

    /** Asks the app which of these members is on the scale. */
    public void askWhichMember(double kg, int... roleIds) {
        notifyApp(confirm(kg, property(), displayed(kg), roleIds));
    }

    /** A reading kept in the scale's memory until the app asks for history. */
    public synchronized void storeHistory(double kg, float impedance, int roleId, Date when) {
        int flags = ScaleFrame.FLAG_LOCKED | ScaleFrame.FLAG_HISTORY;
        if (protocol == CsBtUtil_v11.Protocal_Type.LEAONE) {
            history.add(leaoneMeasurement(ScaleFrame.LEAONE_HISTORY, flags, roleId, kg, property(), displayed(kg),
                    Math.round(impedance), when.getTime()));
        } else {
            history.add(measurement(flags, roleId, kg, property(), displayed(kg), Math.round(impedance), when.getTime()));
        }
    }

    /** A LEAONE frame with no arguments: ScaleFrame.LEAONE_WAKE, LEAONE_SLEEP, ... */
    public void leaone(byte command) {
        notifyApp(new byte[]{ScaleFrame.LEAONE, command});
    }

    // ---- the scale's frames ----

    private static byte[] measurement(int flags, int roleId, double kg, byte scaleProperty, int displayed, int impedance, long timeMillis) {
        byte[] b = new byte[1 + ScaleFrame.MEASURE_BODY_LENGTH];
        b[0] = ScaleFrame.KIND_MEASURE;
        putMeasureBody(b, 1, flags, roleId, kg, scaleProperty, displayed, impedance, timeMillis);
        return b;
    }

    private static byte[] leaoneMeasurement(byte kind, int flags, int roleId, double kg, byte scaleProperty, int displayed, int impedance, long timeMillis) {
        byte[] b = new byte[2 + ScaleFrame.MEASURE_BODY_LENGTH];
        b[0] = ScaleFrame.LEAONE;
        b[1] = kind;
        putMeasureBody(b, 2, flags, roleId, kg, scaleProperty, displayed, impedance, timeMillis);
        return b;
    }

    private static void putMeasureBody(byte[] b, int o, int flags, int roleId, double kg, byte scaleProperty,
                                       int displayed, int impedance, long timeMillis) {
        b[o] = (byte) flags;
        putU32(b, o + 1, roleId);
        putU16(b, o + 5, (int) Math.round(kg * 100));
        b[o + 7] = scaleProperty;
        putU16(b, o + 8, displayed);
        putU16(b, o + 10, impedance);
        putU32(b, o + 12, timeMillis / 1000L);
    }

    /** The "which member?" frame. */
    public static byte[] confirm(double kg, byte scaleProperty, int displayed, int... roleIds) {
        byte[] b = new byte[7 + roleIds.length * 4];
        b[0] = ScaleFrame.KIND_CONFIRM;
        putU16(b, 1, (int) Math.round(kg * 100));
        b[3] = scaleProperty;
        putU16(b, 4, displayed);
        b[6] = (byte) roleIds.length;
        for (int i = 0; i < roleIds.length; i++) {
            putU32(b, 7 + i * 4, roleIds[i]);
        }
        return b;
    }

    /**
     * The member a weighing goes to: the one the app selected, else the v10 member, else the one
     * v11 member whose last weight is within 3 kg; 0 when none.
     */
    public synchronized int matchedRoleId(double kg) {
        if (selectedRoleId != 0) {
            return selectedRoleId;
        }
        if (v10RoleId != 0) {
            return v10RoleId;
        }
        int found = 0;
        for (int[] member : members) {
            if (member[1] > 0 && Math.abs(member[1] / 10.0 - kg) <= 3) {
                if (found != 0) {
                    return 0;
                }
                found = member[0];
            }
        }
        return found;
    }

    private synchronized void sendHistory(boolean leaone) {
        for (byte[] frame : history) {
            notifyApp(frame);
        }
        history.clear();
        if (leaone) {
            notifyApp(new byte[]{ScaleFrame.LEAONE, ScaleFrame.LEAONE_HISTORY_DONE});
        }
    }

    // ---- what the app wrote ----

    /** The frames whose first byte is cmd. */
    public synchronized List<byte[]> writesOf(byte cmd) {
        List<byte[]> out = new ArrayList<>();
        for (byte[] w : writes) {
            if (w.length > 0 && w[0] == cmd) {
                out.add(w);
            }
        }
        return out;
    }

    public synchronized int getSelectedRoleId() {
        return selectedRoleId;
    }

    private synchronized void onWrite(byte[] frame) {
        writes.add(frame);
        if (frame.length == 0) {
            return;
        }
        switch (frame[0]) {
            case CMD_UNIT:
                if (frame.length > 1) {
                    propertyUnit = propertyUnitOf(frame[1]);
                }
                break;
            case ScaleFrame.CMD_SELECT_USER:
                selectedRoleId = (int) ScaleFrame.u32(frame, 1);
                break;
            case ScaleFrame.CMD_ROLE_V10:
                v10RoleId = (int) ScaleFrame.u32(frame, 1);
                break;
            case ScaleFrame.CMD_ROLE_V11:
                if ((frame[1] & 0xff) == 0) {
                    members.clear();
                }
                if ((frame[2] & 0xff) > 0) {
                    int roleId = (int) ScaleFrame.u32(frame, 3);
                    boolean known = false;
                    for (int[] member : members) {
                        known |= member[0] == roleId;
                    }
                    if (!known) {
                        members.add(new int[]{roleId, ScaleFrame.u16(frame, 10)});
                    }
                }
                break;
            case ScaleFrame.CMD_HISTORY_V11:
            case ScaleFrame.CMD_HISTORY_SERVICE:
                sendHistory(false);
                break;
            case ScaleFrame.CMD_JD_USER:
                notifyApp(new byte[]{ScaleFrame.KIND_JD_ACK});
                break;
            case ScaleFrame.LEAONE:
                if (frame.length > 1 && frame[1] == LEAONE_HISTORY_REQUEST) {
                    sendHistory(true);
                }
                break;
            default:
                break;
        }
    }

    /** The scale's end of the link: sees the app's writes, then passes every event to the app. */
    private class ScaleSide extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        ScaleSide(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (ScaleFrame.CCCD_UUID.equals(descriptor.getUuid())) {
                notificationsOn = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            onWrite(value == null ? new byte[0] : value.clone());
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(g, characteristic, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
