package com.norlafen.btlib.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.protocal.ScaleFrame;
import com.norlafen.btlib.protocal.norlafenBroadcastFrame;
import com.norlafen.btlib.protocal.straightFrameFactory;
import com.norlafen.code.MyAplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Bluetooth LE side of the scales, over Android's API: scans for scale advertisements,
 * connects to one scale over GATT, enables its notifications, queues writes to it and reports
 * everything to one OnBluetoothListener (CsBtEngine). Frame layouts are in protocal.ScaleFrame.
 *
 * <p>Link states reported through bluetoothStateChange: {@link #STATE_CONNECTED} 4 when the link
 * is up, {@link #STATE_READY} 5 when notifications are on and the write channel is usable (just
 * before bluetoothWriteChannelDone), {@link #STATE_DISCONNECTED} 2 when the link drops or a
 * connection fails. {@link #STATE_IDLE} 0 (no GATT) and {@link #STATE_CONNECTING} 1 follow the
 * app's own calls and are only returned by getCurBluetoothState; scanning reports no state, so a
 * scan-only screen never gets a link state.
 *
 * <p>Scan results come on the main thread, GATT results on Android's Bluetooth callback thread.
 */
public class CsBtUtil_v11 {
    private static final String TAG = "CsBtUtil_v11";

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_READY = 5;

    /** A write not confirmed after this long is taken as lost, so the queue goes on. */
    private static final long WRITE_TIMEOUT = 1000;

    /** The protocols; the order is the protocol code of the advertisement (ScaleFrame). */
    public enum Protocal_Type {
        NORLAFEN, NORLAFENCloud, ALIBABA, JD, LEXIN, LEAONE
    }

    /** What a write is for; it is logged with the frame. */
    public enum Down_Instruction_Type {
        Sync_UserInfo
    }

    public interface OnBluetoothListener {
        /** Every scale advertisement: the device address and its manufacturer data in hex. */
        void broadcastData(String mac, String data);

        void broadcastNorlafenData(norlafenBroadcastFrame frame);

        void specialFatScaleInfo(CsFatScale fatScaleInfo);

        void matchUserMsg(CsFatConfirm csFatConfirm);

        /** Notifications are on; writeChar is the characteristic to write frames to. */
        void bluetoothWriteChannelDone(BluetoothGattCharacteristic writeChar);

        void BluetoothTurnOff();

        void BluetoothTurnOn();

        void BluetoothTurningOff();

        void bluetoothStateChange(int state);

        /** A JD scale received the member. */
        void jdSyncRoleResponse();
    }

    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private volatile OnBluetoothListener mListener;
    private Context mContext;
    private boolean mReceiverRegistered;
    private volatile boolean mScanning;
    /** Device type of each address seen advertising. */
    private final Map<String, Integer> mDeviceTypes = new HashMap<>();

    private volatile BluetoothGatt mGatt;
    private String mMac;
    private volatile Protocal_Type mProtocal = Protocal_Type.NORLAFEN;
    private boolean mAutoConnect;
    private volatile int mState = STATE_IDLE;
    private volatile BluetoothGattCharacteristic mWriteCharacteristic;

    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    private boolean mWriting;
    private long mWriteStartedAt;

    public void setBluetoothListener(OnBluetoothListener listener) {
        mListener = listener;
    }

    public void openBluetooth(boolean flag) {
        if (mAdapter == null) {
            return;
        }
        if (flag) {
            mAdapter.enable();
        } else {
            mAdapter.disable();
        }
    }

    public boolean isBluetoothEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public int getCurBluetoothState() {
        return mState;
    }

    // ---- adapter on/off ----

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            OnBluetoothListener listener = mListener;
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_ON: {
                    if (listener != null) listener.BluetoothTurnOn();
                    String mac;
                    synchronized (CsBtUtil_v11.this) {
                        mac = mMac;
                    }
                    if (mac != null) {
                        // Does nothing unless auto-connect is on and no GATT is held.
                        connect(mac);
                    }
                    break;
                }
                case BluetoothAdapter.STATE_TURNING_OFF:
                    if (listener != null) listener.BluetoothTurningOff();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // The scanner is gone with the adapter.
                    mScanning = false;
                    if (listener != null) listener.BluetoothTurnOff();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens for the adapter turning on and off. The receiver sits on the application context, so
     * it outlives the screen that asked for it; a second call while registered does nothing.
     */
    public void registerReceiver(Context context) {
        Context app = context.getApplicationContext();
        synchronized (this) {
            mContext = app;
            if (mReceiverRegistered) {
                return;
            }
            mReceiverRegistered = true;
        }
        app.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /** Stops listening; a call when not registered (a second unregister) does nothing. */
    public void unregisterReceiver(Context context) {
        Context app;
        synchronized (this) {
            if (!mReceiverRegistered) {
                return;
            }
            mReceiverRegistered = false;
            app = mContext;
        }
        app.unregisterReceiver(mStateReceiver);
    }

    private Context context() {
        return mContext != null ? mContext : MyAplication.context;
    }

    // ---- scanning ----

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            mScanning = false;
            LogUtil.i(TAG, "scan failed: " + errorCode);
        }
    };

    private void onAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        byte[] data = record.getManufacturerSpecificData(ScaleFrame.COMPANY_ID);
        String mac = result.getDevice().getAddress();
        norlafenBroadcastFrame frame = ScaleFrame.decodeAdvertisement(mac, data);
        if (frame == null) {
            return;
        }
        synchronized (mDeviceTypes) {
            mDeviceTypes.put(mac, frame.deviceType);
        }
        OnBluetoothListener listener = mListener;
        if (listener != null) {
            listener.broadcastData(mac, ScaleFrame.toHex(data));
            listener.broadcastNorlafenData(frame);
        }
    }

    public void startSearching() {
        if (!isBluetoothEnable() || mScanning) {
            return;
        }
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanning = true;
        // No filter: the scale is told apart by its manufacturer data.
        scanner.startScan(null, settings, mScanCallback);
    }

    public void stopSearching() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        if (!isBluetoothEnable()) {
            return;
        }
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    /** The device type the scale at mac advertised; 0 when it has not been seen. */
    public int getDeviceInfo(String mac) {
        synchronized (mDeviceTypes) {
            Integer type = mDeviceTypes.get(mac);
            return type == null ? 0 : type;
        }
    }

    // ---- connection ----

    /**
     * Connects to the scale at mac and keeps the connection: after a drop or a failed attempt it
     * connects again, until stopAutoConnect. A call for the scale already connected or connecting
     * changes nothing. productId is the bound scale's product id (ScaleInfo.getProduct_id()).
     */
    public void autoConnect(String mac, Protocal_Type type, int productId) {
        synchronized (this) {
            mProtocal = type;
            mAutoConnect = true;
            if (mGatt != null && mac.equals(mMac)) {
                return;
            }
        }
        closeGatt();
        LogUtil.i(TAG, "connect " + mac + " " + type + " product " + productId);
        connect(mac);
    }

    /** A direct connection attempt; nothing when another one is under way or auto-connect is off. */
    private void connect(String mac) {
        Context context = context();
        if (mAdapter == null || context == null) {
            return;
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        boolean failed;
        // Held while connecting, so a callback cannot come before mGatt is set.
        synchronized (this) {
            if (mGatt != null || !mAutoConnect) {
                return;
            }
            mMac = mac;
            mState = STATE_CONNECTING;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mGatt = device.connectGatt(context, false, mGattCallback);
            }
            failed = mGatt == null;
            if (failed) {
                mState = STATE_DISCONNECTED;
            }
        }
        if (failed) {
            report(STATE_DISCONNECTED);
        }
    }

    /** No more reconnecting. A link that is up stays up; a connection still waiting is dropped. */
    public void stopAutoConnect() {
        boolean linked;
        synchronized (this) {
            mAutoConnect = false;
            linked = mState == STATE_CONNECTED || mState == STATE_READY;
        }
        if (!linked) {
            closeGatt();
        }
    }

    /** Drops the link; with auto-connect still on it comes up again. */
    public void disconnectGatt() {
        BluetoothGatt gatt;
        boolean linked;
        synchronized (this) {
            gatt = mGatt;
            linked = mState == STATE_CONNECTED || mState == STATE_READY;
        }
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        if (!linked) {
            // No disconnect callback comes for a link that was never up.
            onLinkLost(gatt);
        }
    }

    /** Releases the GATT at once; nothing is reported. */
    public void closeGatt() {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = mGatt;
            mGatt = null;
            mWriteCharacteristic = null;
            clearWrites();
            if (gatt != null) {
                mState = STATE_IDLE;
            }
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /** Ends the link now; with finishConnection the scale is also given up, else it connects again. */
    public void forceClose(boolean finishConnection) {
        String mac;
        synchronized (this) {
            if (finishConnection) {
                mAutoConnect = false;
            }
            mac = mAutoConnect ? mMac : null;
        }
        closeGatt();
        if (mac != null) {
            autoConnect(mac, mProtocal, 0);
        }
    }

    /** Stops scanning and connecting and releases the GATT. */
    public void closeBluetooth() {
        stopSearching();
        synchronized (this) {
            mAutoConnect = false;
        }
        closeGatt();
    }

    public boolean isConnected() {
        return mState == STATE_CONNECTED || mState == STATE_READY;
    }

    private void report(int state) {
        OnBluetoothListener listener = mListener;
        if (listener != null) {
            listener.bluetoothStateChange(state);
        }
    }

    private void onLinkLost(BluetoothGatt gatt) {
        boolean changed;
        boolean reconnect;
        String mac;
        synchronized (this) {
            if (gatt != mGatt) {
                return;
            }
            mGatt = null;
            mWriteCharacteristic = null;
            clearWrites();
            changed = mState != STATE_DISCONNECTED;
            mState = STATE_DISCONNECTED;
            reconnect = mAutoConnect;
            mac = mMac;
        }
        gatt.close();
        if (changed) {
            report(STATE_DISCONNECTED);
        }
        if (reconnect) {
            // Does nothing if the listener has already connected again.
            connect(mac);
        }
    }

    private void onWriteChannelReady(BluetoothGatt gatt) {
        BluetoothGattCharacteristic write;
        synchronized (this) {
            if (gatt != mGatt || mState == STATE_READY) {
                return;
            }
            mState = STATE_READY;
            write = mWriteCharacteristic;
        }
        report(STATE_READY);
        OnBluetoothListener listener = mListener;
        if (listener != null) {
            listener.bluetoothWriteChannelDone(write);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (CsBtUtil_v11.this) {
                    if (gatt != mGatt) {
                        return;
                    }
                    mState = STATE_CONNECTED;
                }
                report(STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                onLinkLost(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mGatt) {
                return;
            }
            BluetoothGattService service = gatt.getService(ScaleFrame.SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                LogUtil.i(TAG, "no scale service, status " + status);
                gatt.disconnect();
                return;
            }
            BluetoothGattCharacteristic write = service.getCharacteristic(ScaleFrame.WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(ScaleFrame.NOTIFY_UUID);
            if (write == null || notify == null) {
                LogUtil.i(TAG, "scale service without its characteristics");
                gatt.disconnect();
                return;
            }
            synchronized (CsBtUtil_v11.this) {
                mWriteCharacteristic = write;
            }
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(ScaleFrame.CCCD_UUID);
            if (cccd != null) {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(cccd)) {
                    // onDescriptorWrite goes on.
                    return;
                }
            }
            onWriteChannelReady(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (ScaleFrame.CCCD_UUID.equals(descriptor.getUuid())) {
                onWriteChannelReady(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt == mGatt) {
                writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onNotification(gatt, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // API 33+ calls this one only.
            onNotification(gatt, value);
        }
    };

    private void onNotification(BluetoothGatt gatt, byte[] value) {
        if (gatt != mGatt || value == null) {
            return;
        }
        straightFrameFactory.getInstance(mProtocal).parse(value, mListener);
    }

    // ---- writes ----

    /**
     * Queues a frame for the connected scale. The frame goes to the write characteristic of the
     * current link, which is the one bluetoothWriteChannelDone handed out; characteristic may be
     * null. Nothing is written while no link is ready.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, Down_Instruction_Type type) {
        LogUtil.i(TAG, type + " " + ScaleFrame.toHex(data));
        write(data);
    }

    /** Queues one frame; false when no scale is ready to take it. */
    public boolean write(byte[] data) {
        synchronized (mWriteQueue) {
            if (mWriteCharacteristic == null || mGatt == null || data == null) {
                return false;
            }
            mWriteQueue.add(data);
            if (mWriting && SystemClock.uptimeMillis() - mWriteStartedAt < WRITE_TIMEOUT) {
                // onCharacteristicWrite of the write in flight sends it.
                return true;
            }
            mWriting = true;
        }
        writeNext();
        return true;
    }

    private void writeNext() {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic;
        byte[] data;
        synchronized (mWriteQueue) {
            gatt = mGatt;
            characteristic = mWriteCharacteristic;
            data = mWriteQueue.poll();
            if (data == null || gatt == null || characteristic == null) {
                mWriting = false;
                return;
            }
            mWriteStartedAt = SystemClock.uptimeMillis();
        }
        characteristic.setValue(data);
        if (gatt.writeCharacteristic(characteristic)) {
            return;
        }
        LogUtil.i(TAG, "write refused: " + ScaleFrame.toHex(data));
        synchronized (mWriteQueue) {
            if (gatt == mGatt) {
                // Kept first in the queue; the next write after WRITE_TIMEOUT sends it.
                mWriteQueue.addFirst(data);
            }
        }
    }

    private void clearWrites() {
        synchronized (mWriteQueue) {
            mWriteQueue.clear();
            mWriting = false;
        }
    }

    /** Unit frame of a NORLAFENCloud scale, {0x01, unit}. */
    public void syncCloudData(byte[] data) {
        write(data);
    }

    /** Sets the scale's clock to the phone's (ALIBABA, NORLAFENCloud). */
    public void syncTime2Scale() {
        write(ScaleFrame.time(System.currentTimeMillis()));
    }

    /** Asks the scale for the readings it stored while the app was away (ALIBABA, NORLAFENCloud). */
    public void enableHistroryService() {
        write(ScaleFrame.historyService());
    }

    /** Starts a measurement on a LEXIN scale. */
    public void startLeXinMeasure() {
        write(ScaleFrame.lexinMeasure());
    }
}
