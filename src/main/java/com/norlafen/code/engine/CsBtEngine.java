/*
 * Manages one Bluetooth body-fat scale connection for the app, as a lazily created singleton
 * around a CsBtUtil_v11 helper whose Bluetooth and measurement callbacks it receives and forwards
 * to a single OnCsBtBusinessListerner. connectDevice must come first, because it stores the mac
 * and protocol name that later callbacks branch on. When the helper reports a ready write channel,
 * the engine picks a send routine by protocol and version, and each routine resends role or user
 * frames from a background thread. History frames are turned into WeightEntity records and stored,
 * and a delay timer ends each batch. For LEAONE scales, initHandle must create the main-thread
 * handler and send thread so that a heartbeat and queued frames can flow, and closeHandle stops
 * both.
 */
package com.norlafen.code.engine;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norlafen.btlib.leaone.IMeasureResultCallback;
import com.norlafen.btlib.leaone.SendDataUtil;
import com.norlafen.btlib.leaone.SendThread;
import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.protocal.RoleInfo;
import com.norlafen.btlib.protocal.leaoneStraightFrame;
import com.norlafen.btlib.protocal.straightFrameFactory;
import com.norlafen.btlib.protocal.syncJdInstruction;
import com.norlafen.btlib.protocal.syncNorlafenInstruction;
import com.norlafen.btlib.protocal.norlafenBroadcastFrame;
import com.norlafen.btlib.util.CsBtUtil_v11;
import com.norlafen.btlib.util.ThreadUtil;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.db.WeightTmpDB;
import com.norlafen.code.util.DelayTimer;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonProductInfo;
import com.norlafen.mode.json.WeightTmpEntity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 蓝牙体脂秤引擎类
 *
 */

public class CsBtEngine implements CsBtUtil_v11.OnBluetoothListener, IMeasureResultCallback {
    private final static String TAG = CsBtEngine.class.getSimpleName();
    /**
     * Single shared engine, created by the first getInstance call and returned unchanged
     * afterwards.
     */
    private static CsBtEngine instance;
    private Context context;
    private Handler mHandler;
    /**
     * Static, so each constructor call replaces the helper seen by every instance; every wrapper
     * method below returns early or a default value when it is null.
     */
    private static CsBtUtil_v11 mCsBtUtil;
    private DataEngine mDataEngine;
    private OnCsBtBusinessListerner listerner;
    private String mac;
    /**
     * Set by connectDevice and read by bluetoothWriteChannelDone, bluetoothStateChange and
     * writeWeightUnit to choose a protocol branch.
     */
    private String protocalType;
    /**
     * True while the writeRoleInfoWithV11 background loop is sending the role list;
     * syncSelectedUserId waits while it is set, and connectDevice clears it.
     */
    private boolean mUserInfoSyncing = false;
    /**
     * 0 until the helper is asked; bluetoothWriteChannelDone refreshes it, and the value 2 flips
     * the sex encoding in writeRoleInfo.
     */
    private int deviceType;
    /**
     * Message code for the LEAONE heartbeat that handleMsg reposts every second.
     */
    private final static int WHAT_HEART_CHECK = 0x0066;

    /**
     * Set when a live, non-history measurement reaches the listener; syncSelectedUserId clears it
     * and stops resending once it turns true.
     */
    private boolean mRecWeightData = false;
    /**
     * This class only ever sets it back to true, on Bluetooth turn-off and on disconnect.
     */
    public boolean preWeightUnLockFlag = true;
    public Long preWeightTime = System.currentTimeMillis();
    public int preWeightSeqNo = 0;
    private SendThread mSendThread;//向秤发送信息的线程
    public MyHandle myHandle;//主线程Handler，用于定时发送心跳

    /**
     * Registers the engine as the helper's listener; the no-argument Handler binds to the looper
     * of the thread that runs the constructor, and sync posts to that looper.
     */
    public CsBtEngine(Context context) {
        this.context = context;
        mCsBtUtil = new CsBtUtil_v11();
        mCsBtUtil.setBluetoothListener(this);
        mHandler = new Handler();
        mDataEngine = DataEngine.getInstance(context);
    }

    /**
     * Wraps the application context so the singleton holds no Activity; once the instance exists,
     * the context passed on later calls is ignored.
     */
    public static CsBtEngine getInstance(Context context) {
        if (instance == null) {
            instance = new CsBtEngine(context.getApplicationContext());
        }
        return instance;
    }

    public void openBluetooth(boolean flag) {
        if (mCsBtUtil == null) {
            return;
        }
        mCsBtUtil.openBluetooth(flag);
    }

    public boolean isBluetoothEnable() {
        if (mCsBtUtil == null) {
            return false;
        }
        return mCsBtUtil.isBluetoothEnable();
    }

    /**
     * 根据机型
     *
     */
    public boolean isLocationEnable(final Context context) {
        // On API 23 and later, and only for the four listed manufacturers, reports whether network
        // or GPS location is on; any other device or older release gets true without a check.
        if (Build.VERSION.SDK_INT >= 23 && (Build.MANUFACTURER.equalsIgnoreCase("OPPO")
                || Build.MANUFACTURER.equalsIgnoreCase("VIVO") || Build.MANUFACTURER.equalsIgnoreCase("HTC")
                || Build.MANUFACTURER.equalsIgnoreCase("GIONEE"))) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            boolean isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            return isNetWorkEnable || isGpsEnable;
        }
        return true;
    }

    /**
     * 获取当前蓝牙连接状态
     */
    public int getCurBluetoothState() {
        // Falls back to 1 when no helper exists; otherwise the helper's own state value is
        // returned.
        if (mCsBtUtil == null) {
            return 1;
        }
        return mCsBtUtil.getCurBluetoothState();
    }

    public void stopSearch() {
        // Searching is skipped silently while the adapter is off.
        if (mCsBtUtil == null || !mCsBtUtil.isBluetoothEnable()) {
            return;
        }
        mCsBtUtil.stopSearching();
    }

    public void startSearch() {
        if (mCsBtUtil == null || !mCsBtUtil.isBluetoothEnable()) {
            return;
        }
        mCsBtUtil.startSearching();
    }

    /**
     * 在主线程中运行
     */
    public void sync(Runnable runnable) {
        // Despite its name, this runs the runnable 150 ms later on the Handler's looper thread;
        // the synchronized block only guards the posting.
        if (mHandler != null) {
            synchronized (mHandler) {
                mHandler.postDelayed(runnable, 150);
            }
        }
    }

    public void closeBluetooth() {
        if (mCsBtUtil == null) {
            return;
        }
        mCsBtUtil.closeBluetooth();
    }

    public void closeGATT(boolean finishConnection) {
        if (mCsBtUtil == null) {
            return;
        }
        // finishConnection is passed unchanged to the helper's forceClose.
        mCsBtUtil.forceClose(finishConnection);
    }

    public void registerReceiver(Context context) {
        if (mCsBtUtil == null) {
            return;
        }
        mCsBtUtil.registerReceiver(context);
    }

    public void unregisterReceiver(Context context) {
        if (mCsBtUtil == null) {
            return;
        }
        mCsBtUtil.unregisterReceiver(context);
    }

    public void stopAutoConnect() {
        if (mCsBtUtil == null) {
            return;
        }
        mCsBtUtil.stopAutoConnect();
    }

    public void disconnectGatt() {
        if (mCsBtUtil == null) {
            return;
        }
        mCsBtUtil.disconnectGatt();
    }

    public void closeGatt() {
        if (mCsBtUtil == null) {
            return;
        }
        mCsBtUtil.closeGatt();
    }

    public void connectDevice(String macIn, String protocolTypeIn, int deviceTypeIn) {
        // Returns without storing anything when Bluetooth is off or macIn is null, so the earlier
        // mac and protocol remain.
        if (mCsBtUtil == null || !mCsBtUtil.isBluetoothEnable() || macIn == null) {
            return;
        }
        this.mac = macIn;
        this.protocalType = protocolTypeIn;
        // Cleared so that a sync flag left over from a previous connection cannot make
        // syncSelectedUserId wait.
        mUserInfoSyncing = false;

        // protocolTypeIn must be non-null. Any string that matches none of the names connects as
        // NORLAFEN.
        if (protocolTypeIn.equals(CsBtUtil_v11.Protocal_Type.JD.toString())) {
            mCsBtUtil.autoConnect(macIn, CsBtUtil_v11.Protocal_Type.JD, deviceTypeIn);
        } else if (protocolTypeIn.equals(CsBtUtil_v11.Protocal_Type.ALIBABA.toString())) {
            mCsBtUtil.autoConnect(macIn, CsBtUtil_v11.Protocal_Type.ALIBABA, deviceTypeIn);
        } else if (protocolTypeIn.equals(CsBtUtil_v11.Protocal_Type.NORLAFENCloud.toString())) {
            mCsBtUtil.autoConnect(macIn, CsBtUtil_v11.Protocal_Type.NORLAFENCloud, deviceTypeIn);
        } else if (protocolTypeIn.equals(CsBtUtil_v11.Protocal_Type.LEXIN.toString())) {
            mCsBtUtil.autoConnect(macIn, CsBtUtil_v11.Protocal_Type.LEXIN, deviceTypeIn);
        } else if (protocolTypeIn.equals(CsBtUtil_v11.Protocal_Type.LEAONE.toString())) {
            mCsBtUtil.autoConnect(macIn, CsBtUtil_v11.Protocal_Type.LEAONE, deviceTypeIn);
        } else {
            mCsBtUtil.autoConnect(macIn, CsBtUtil_v11.Protocal_Type.NORLAFEN, deviceTypeIn);
        }
    }

    @Override
    public void broadcastData(String mac, String data) {
    }

    @Override
    public void broadcastNorlafenData(norlafenBroadcastFrame frame) {
        if (listerner != null) {
            listerner.broadcastNorlafenData(frame);
        }
    }

    @Override
    public void specialFatScaleInfo(CsFatScale fatScaleInfo) {
        // Only frames whose lock flag is 0x01 get the device-type check and history parsing; any
        // frame that is not history data goes to the listener whether locked or not.
        if (fatScaleInfo.getLockFlag() == 0x01) {

            //设备类型为2时，清除体脂信息并重新同步用户信息
            if (deviceType == 0) {
                // The type lookup runs only while deviceType is still 0. It uses the stored
                // scale's mac, not the mac passed to connectDevice.
                deviceType = mCsBtUtil.getDeviceInfo(mDataEngine.getScale().getMac());
                if (deviceType == 2) {
                    fatScaleInfo.cleanFatInfo();
                    fatScaleInfo.setLockFlag((byte) 0);
                    writeRoleInfo();
                }
            }

            // After an unlock to 0 above, this check still runs inside the block, on the emptied
            // frame.
            if (fatScaleInfo.isHistoryData()) {
                parseHistoryData(fatScaleInfo);
            }
        }
        if (listerner != null) {
            // History records go only through parseHistoryData, so the listener never receives
            // them here.
            if (!fatScaleInfo.isHistoryData()) {
                mRecWeightData = true;
                listerner.specialFatScaleInfo(fatScaleInfo);//非历史数据的实时测量数据
            }
        }
    }

    @Override
    public void matchUserMsg(CsFatConfirm csFatConfirm) {
        if (listerner != null) {
            listerner.matchUserMsg(csFatConfirm);
        }
    }

    public int getRoleDataHistoryCount() {
        // Counts the role-matched history records stored since the current batch began.
        return curRoleMatchHistoryDataList.size();
    }

    /**
     * Filled by parseHistoryData with records that matched a known role, and cleared when a new
     * batch starts.
     */
    private List<WeightEntity> curRoleMatchHistoryDataList = new ArrayList<>();

    public void clearHistory() {
        curRoleMatchHistoryDataList.clear();
    }

    /**
     * Weight time of the last unmatched record that was stored, used to drop an immediate repeat.
     */
    private String mLastWeight_time = "";
    /**
     * True between batches; the first accepted history record sets it false and clears the list,
     * and the delayTimer handler sets it true again.
     */
    private boolean hasSyncHistoryEnd = true;

    /**
     * 解析秤上传的历史数据，早于2010年的记录忽略
     */
    private void parseHistoryData(CsFatScale fatScaleInfo) {
        // Records dated before this epoch-millisecond cutoff are dropped before they can start a
        // batch or arm the timer.
        if (fatScaleInfo.getWeighingDate().getTime() < 1262275200000L) {
            return;
        }
        if (hasSyncHistoryEnd) {
            hasSyncHistoryEnd = false;
            clearHistory();
        }
        WeightEntity roleData = StandardUtil.getInstance(context).csDeviceDataToRoleDataInfo(fatScaleInfo);
        // The same formatted string is what parseHistoryDataWithImpedance compares to detect a
        // repeat.
        String weight_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(fatScaleInfo.getWeighingDate());
        roleData.setWeight_time(weight_time);

        if (fatScaleInfo.getRoleId() > 0) {
            com.norlafen.mode.RoleInfo role = mDataEngine.findRole(fatScaleInfo.getRoleId());
            if (role != null) {
                // BMI comes from the role's height and the record's weight and is capped at 40, so
                // a computed 43.2 is stored as 40.
                float bmi = StandardUtil.getInstance(context).getBMI(role.getHeight(), roleData.getWeight());
                if (bmi > 40) bmi = 40;
                roleData.setBmi(bmi);
                roleData.setAccount_id(role.getAccount_id());
                LogUtil.i(TAG, "ID:" + role.getId() + ";角色昵称：" + role.getNickname());
                curRoleMatchHistoryDataList.add(roleData);

                // Matched records are saved and observers notified once per record, not once per
                // batch.
                mDataEngine.storeRoleData(roleData);
                mDataEngine.notifyDateChange();
            }
        } else {
            // Records with a role id of 0 or below go to the temporary weight table instead.
            parseHistoryDataWithImpedance(roleData);//非配对数据
        }
        // Passes 2000 to the delay timer, whose handler below ends the batch and calls
        // syncHistoryEnd on the listener.
        delayTimer.check(2000);
    }

    private void parseHistoryDataWithImpedance(WeightEntity fatScaleInfo) {
        // Only the immediately preceding unmatched record is compared, so duplicates are dropped
        // only when they arrive one after another.
        if (fatScaleInfo.getWeight_time().equals(mLastWeight_time)) {
            return;
        }
        mLastWeight_time = fatScaleInfo.getWeight_time();
        WeightTmpEntity model = new WeightTmpEntity();
        model.setImpedance(fatScaleInfo.getR1());
        // Stored under the logged-in account id from preferences, with no role, and with R1 as the
        // impedance.
        model.setAccount_id(PrefsUtil.getInstance(context).getAccountInfo().getId());
        model.setWeight(fatScaleInfo.getWeight());
        model.setWeight_time(fatScaleInfo.getWeight_time());
        model.setScaleweight(fatScaleInfo.getScaleweight());
        model.setScaleproperty(fatScaleInfo.getScaleproperty());
        WeightTmpDB.getInstance(context).create(model);
    }

    public void syncWriteHistory() {
        // Only scales at protocol version 0x11 are asked for history.
        if (mDataEngine.getScale().getVersion() != 0x11)
            return;

        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                // The loop body runs once: it waits 150 ms, then writes the retrieve-history
                // instruction if a write characteristic is known.
                for (int i = 0; i < 1; i++) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (write != null && mCsBtUtil != null)
                        mCsBtUtil.writeCharacteristic(write, syncNorlafenInstruction.sycnRetrieveHistoryData_v11(),
                                CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
                }
            }
        });
    }


    /**
     * 尝试多次向秤发送当前选择的用户ID
     * 避免秤没有唤醒而收不到指令
     */
    public void syncSelectedUserId(int roleId) {
        // The instruction is built once and resent unchanged on every try.
        final byte[] bbuffer = syncNorlafenInstruction.syncSelectedUserId(roleId);
        mRecWeightData = false;
        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                // Up to 10 tries. While the helper is missing or the role list is being sent, a
                // try only waits 500 ms. Otherwise it writes and waits 800 ms, and it returns
                // early once a live measurement has arrived, so writing lasts at most about 10 ×
                // 800 ms = 8 s.
                for (int i = 0; i < 10; i++) {
                    if (mCsBtUtil == null || mUserInfoSyncing) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (mRecWeightData) {
                            return;
                        }
                        mCsBtUtil.writeCharacteristic(write, bbuffer, CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Write characteristic handed over by bluetoothWriteChannelDone and used by all the send
     * loops.
     */
    private BluetoothGattCharacteristic write;
    /**
     * Protocol role snapshot built by getRoleInfo and read by writeRoleInfoWithV11.
     */
    private ArrayList<RoleInfo> mRoleList;

    @Override
    public void bluetoothWriteChannelDone(BluetoothGattCharacteristic writeChar) {
        if (mCsBtUtil == null) {
            return;
        }
        getRoleInfo();
        write = writeChar;
        // The branch order matters: JD, ALIBABA/NORLAFENCloud and LEXIN are matched by protocol
        // first, so the 0x11 role-list path is reached only for the remaining protocols.
        // protocalType must already be set by connectDevice, or the equals calls below throw.
        deviceType = mCsBtUtil.getDeviceInfo(mDataEngine.getScale().getMac());
        int curVersion = mDataEngine.getScale().getVersion();
        LogUtil.i(TAG, "本地协议版本===================V" + Integer.toHexString(curVersion));
        if (protocalType.equals(CsBtUtil_v11.Protocal_Type.JD.toString())) {
            witeJDRoleInfo();
        } else if (protocalType.equals(CsBtUtil_v11.Protocal_Type.ALIBABA.toString()) || protocalType.equals(CsBtUtil_v11.Protocal_Type.NORLAFENCloud.toString())) {
            // Time is synced and the unit sent, then the calling thread sleeps 500 ms before the
            // history service is enabled.
            mCsBtUtil.syncTime2Scale();
            writeWeightUnit();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCsBtUtil.enableHistroryService();
        } else if (protocalType.equals(CsBtUtil_v11.Protocal_Type.LEXIN.toString())) {
            mCsBtUtil.startLeXinMeasure();
        } else if (curVersion == 0x11) {
            writeRoleInfoWithV11();
        } else {
            writeRoleInfo();
        }
    }


    public void reSendAllRoleInfoV11() {
        if (mCsBtUtil == null) return;
        if (!mCsBtUtil.isConnected()) return;
        // The role list is resent only to a connected NORLAFEN scale at version 0x11, and it is
        // rebuilt first so edited roles are included.
        if (mDataEngine.getScale().getProcotalType().equals(CsBtUtil_v11.Protocal_Type.NORLAFEN.toString())
                && mDataEngine.getScale().getVersion() == 0x11) {
            getRoleInfo();
            writeRoleInfoWithV11();
        }
    }

    public boolean checkHasUnitSet() {
        // True only when the product map has an entry for the scale's product id, looked up as a
        // string, with a non-null unit list; a missing map or entry gives false.
        Map map = mDataEngine.getProductMap();
        boolean hasUnitSet = false;
        if (map != null) {
            JsonProductInfo info = (JsonProductInfo) map.get(mDataEngine.getScale().getProduct_id() + "");
            if (info != null && info.getUnits() != null) {
                hasUnitSet = true;
            }
        }
        return hasUnitSet;
    }

    /**
     * 向云康云秤同步称重单位
     */
    public void writeWeightUnit() {
        if (mCsBtUtil == null) {
            return;
        }
        if (!mCsBtUtil.isConnected()) {
            return;
        }
        int curVersion = mDataEngine.getScale().getVersion();
        if (protocalType.equals(CsBtUtil_v11.Protocal_Type.NORLAFENCloud.toString())) {
            if (curVersion == 2) {
                // The unit is sent only for a NORLAFENCloud scale at version 2 whose product entry
                // lists units. The same two-byte frame is written twice.
                if (checkHasUnitSet()) {
                    byte[] instruction = new byte[2];
                    instruction[0] = 0x01;
                    int unit = PrefsUtil.getInstance(context).getIntWeightUnit();
                    // The stored unit maps to the second byte: 1401 gives 0x01, JIN 0x02, ST 0x03,
                    // and anything else 0x00. For example, ST produces the frame {0x01, 0x03}.
                    if (unit == 1401) {
                        instruction[1] = 0x01;
                    } else if (unit == PrefsUtil.JIN) {
                        instruction[1] = 0x02;
                    } else if (unit == PrefsUtil.ST) {
                        instruction[1] = 0x03;
                    } else {
                        instruction[1] = 0x00;
                    }
                    mCsBtUtil.syncCloudData(instruction);
                    mCsBtUtil.syncCloudData(instruction);
                }
            }
        }
    }

    /**
     * Set by the jdSyncRoleResponse callback, and ends the witeJDRoleInfo resend loop.
     */
    private boolean jdSyncRoleResponse;

    private void witeJDRoleInfo() {
        LogUtil.i(TAG, "JD==============================v10");
        com.norlafen.mode.RoleInfo curRole = mDataEngine.getCurRole();
        // Sex is 1 for 男 and 0 otherwise. Height and age are cut to one byte, so a height of 300
        // becomes 44.
        final int sex = curRole.getSex().equals("男") ? 1 : 0;
        jdSyncRoleResponse = false;
        final long start = System.currentTimeMillis();
        final byte height = (byte) (curRole.getHeight() & 0xff);
        final byte age = (byte) (TimeUtil.getAgeThroughBirthday(curRole.getBirthday()) & 0xff);
        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                // Resends the user information every 150 ms until the scale answers or 30000 ms
                // have passed since the call, which is about 200 writes at most.
                while (!jdSyncRoleResponse && (System.currentTimeMillis() - start) < 30000) {
                    LogUtil.e("jdSyncRoleResponse", "" + jdSyncRoleResponse);
                    try {
                        Thread.sleep(150);
                        // height & 0xff turns the signed byte back into its unsigned value: a
                        // height of 180 is stored as byte -76 and sent as 180.
                        if (write != null && mCsBtUtil != null)
                            mCsBtUtil.writeCharacteristic(write,
                                    syncJdInstruction.syncUserInformation((byte) sex, age, (short) (height & 0xff)),
                                    CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void writeRoleInfoWithV11() {
        LogUtil.i(TAG, "Yunkang=============================v11");
        // Does nothing until getRoleInfo has built a snapshot.
        if (mRoleList == null) return;
        // Frames are built once, here, so later changes to mRoleList do not alter this send.
        final ArrayList<byte[]> bs = syncNorlafenInstruction.sycnAllRoleInfo_v11(mRoleList);
        for (int i = 0; i < mRoleList.size(); i++) {
            LogUtil.i(TAG, " ==" + mRoleList.get(i).toString());
        }

        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                mUserInfoSyncing = true;
                // The whole frame list is sent twice, with 200 ms before each frame; 3 frames take
                // 6 writes and about 1.2 s, while mUserInfoSyncing holds off syncSelectedUserId.
                for (int j = 0; j < 2; j++) {
                    for (int i = 0; i < bs.size(); i++) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        byte[] b = bs.get(i);
                        if (write != null && mCsBtUtil != null) {
                            mCsBtUtil.writeCharacteristic(write, b, CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
                        }
                    }
                }
                mUserInfoSyncing = false;
            }
        });
    }

    private void writeRoleInfo() {
        LogUtil.i(TAG, "Yunkang==============================v10");
        com.norlafen.mode.RoleInfo curRole;

        // When getVisitor returns visitor for this key, the visitor's role is sent instead of the
        // current role.
        if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
            curRole = mDataEngine.getVisitorCurRole();
        } else {
            curRole = mDataEngine.getCurRole();
        }

        // The sex bit depends on deviceType: for type 2, 1 means not 男; for other types, 1 means
        // not 女. A role marked 男 is therefore sent as 0 on type 2 and as 1 otherwise.
        int sex = 0;
        if (deviceType == 2) {
            if (!curRole.getSex().equals("男")) {
                sex = 1;
            }
        } else {
            if (!curRole.getSex().equals("女")) {
                sex = 1;
            }
        }
        final byte height = (byte) (curRole.getHeight() & 0xff);
        final byte sexTemp = (byte) sex;
        final com.norlafen.mode.RoleInfo temp = curRole;
        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // Writes four times at 150 ms intervals; i is counted only after the sleep and
                // write, so an interrupted attempt is repeated.
                while (i < 4) {
                    try {
                        Thread.sleep(150);
                        if (write != null && mCsBtUtil != null)
                            mCsBtUtil.writeCharacteristic(write,
                                    syncNorlafenInstruction.syncRoleInfo_v10(temp.getId(), sexTemp, height, temp.getBirthday()),
                                    CsBtUtil_v11.Down_Instruction_Type.Sync_UserInfo);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getRoleInfo() {
        // Each role of the current account becomes a protocol RoleInfo with a one-byte age and
        // height, sex 0x01 for 男 and 0x00 otherwise, and ten times its last stored weight as a
        // short, or 0 without one; 65.5 becomes 655.
        ArrayList<com.norlafen.mode.RoleInfo> roleList = RoleDBUtil.getInstance(context).findRoleAllByAccountId(mDataEngine.getAccount().getId());
        RoleDataDBUtil db = RoleDataDBUtil.getInstance(context);
        mRoleList = new ArrayList<>();
        for (int i = 0; i < roleList.size(); i++) {
            RoleInfo role = new RoleInfo();
            role.age = ((byte) (TimeUtil.getAgeThroughBirthday(roleList.get(i).getBirthday()) & 0xff));
            role.height = ((byte) (roleList.get(i).getHeight() & 0xff));
            role.roleId = roleList.get(i).getId();
            if (roleList.get(i).getSex().equals("男")) {
                role.sex = 0x01;
            } else {
                role.sex = 0x00;
            }

            WeightEntity roleData = db.findLastRoleDataByRoleId(roleList.get(i).getId());
            if (roleData != null) {
                role.weight = (short) (roleData.getWeight() * 10);
            } else {
                role.weight = 0;
            }
            mRoleList.add(role);
        }
    }

    @Override
    public void BluetoothTurnOff() {
        // Turning Bluetooth off re-arms the flag before the listener is told.
        preWeightUnLockFlag = true;
        if (listerner != null) {
            listerner.BluetoothTurnOff();
        }
    }

    @Override
    public void BluetoothTurnOn() {
        if (listerner != null) {
            listerner.BluetoothTurnOn();
        }
    }

    @Override
    public void bluetoothStateChange(int state) {
        // The send thread is told every state first, whether or not a listener is set.
        if (mSendThread != null) {
            mSendThread.setBleState(state);
        }

        if (state == CsBtUtil_v11.STATE_READY) {
            WriteLog("蓝牙GATT连接成功");
            // On ready for LEAONE, the engine registers as the frame's measure callback and starts
            // the 1 s heartbeat, which only runs if initHandle has already created myHandle.
            if (protocalType.equals(CsBtUtil_v11.Protocal_Type.LEAONE.toString())) {
                ((leaoneStraightFrame) straightFrameFactory.getInstance(CsBtUtil_v11.Protocal_Type.LEAONE)).setiMeasureResultCallback(this);
                sendEmptyMessageDelayed(WHAT_HEART_CHECK, 1000);
            }
        }
        // A disconnect re-arms preWeightUnLockFlag. For LEAONE it also stops the heartbeat, because
        // otherwise it would reschedule itself forever.
        if (state == CsBtUtil_v11.STATE_DISCONNECTED) {
            preWeightUnLockFlag = true;
            if (protocalType.equals(CsBtUtil_v11.Protocal_Type.LEAONE.toString())) {
                removeMessages(WHAT_HEART_CHECK);
            }
        }

        if (listerner != null) {
            listerner.bluetoothStateChange(state);
        }
    }


    /**
     * The Handler binds to the looper of the thread that creates the engine; the message it
     * receives marks the history batch as ended.
     */
    private DelayTimer delayTimer = new DelayTimer(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hasSyncHistoryEnd = true;
            if (listerner != null) listerner.syncHistoryEnd();
        }
    });

    private void WriteLog(String s) {
        LogUtil.i(TAG, s);
    }

    /**
     * Callbacks the engine forwards to its one listener; each call site checks for a null listener
     * first.
     */
    public interface OnCsBtBusinessListerner {
        /*广播 数据*/
        void broadcastNorlafenData(norlafenBroadcastFrame data);

        /*实时测量数据*/
        void specialFatScaleInfo(CsFatScale fatScaleInfo);

        /*关闭 蓝牙*/
        void BluetoothTurnOff();

        /*开启 蓝牙*/
        void BluetoothTurnOn();

        /*蓝牙状态改变*/
        void bluetoothStateChange(int bluetoothState);

        /*同步历史数据完成*/
        void syncHistoryEnd();

        /**
         * Forwarded unchanged from the helper's matchUserMsg.
         */
        void matchUserMsg(CsFatConfirm csFatConfirm);
    }

    public void setOnCsBtBusinessListerner(OnCsBtBusinessListerner listerner) {
        this.listerner = listerner;
    }

    @Override
    public void BluetoothTurningOff() {
        stopSearch();
    }

    @Override
    public void jdSyncRoleResponse() {
        // The witeJDRoleInfo loop reads this on its next check and stops resending.
        jdSyncRoleResponse = true;
    }


    /**
     * 乐虹发送自动的UTC 时间
     */
    @Override
    public void receiveTime(long time) {
        // The time value is not used; the call only queues the current role as user information,
        // and only once initHandle has created the send thread.
        if (mSendThread != null) {
            com.norlafen.mode.RoleInfo mTmpInfo = mDataEngine.getCurRole();

            RoleInfo roleInfo = new RoleInfo();
            roleInfo.roleId = mTmpInfo.getId();//默认id值跟RoleInfo id是一样的
            if (mTmpInfo.getSex().equals("男"))
                roleInfo.sex = 0;
            else
                roleInfo.sex = 1;
            roleInfo.age = (byte) (TimeUtil.getAgeThroughBirthday(mTmpInfo.getBirthday()) & 0xff);
            // Height is cast without a mask, weight is the role's goal weight as a short, and
            // impedance is fixed at 500.
            roleInfo.height = (byte) mTmpInfo.getHeight();
            roleInfo.weight = (short) mTmpInfo.getWeight_goal();
            roleInfo.roleType = 0;
            roleInfo.impedance = 500f;
            mSendThread.addSendMsg(SendDataUtil.getUserInfo(roleInfo));
        }
    }

    @Override
    public void onFatMeasureError() {
    }

    @Override
    public void onHistoryDownloadDone() {
    }

    @Override
    public void onReceiveHistoryRecord(CsFatScale scale) {
    }

    @Override
    public void onReceiveMeasureResult(CsFatScale scale) {
    }

    @Override
    public void onScaleWake() {
        //乐虹秤唤醒
        if (mSendThread != null) {
            // A wake event queues a clock sync frame.
            mSendThread.addSendMsg(SendDataUtil.getSyncSystemClock());
        }
    }

    //乐虹秤休眠
    @Override
    public void onScaleSleep() {
        if (mSendThread != null) {
            // A sleep event queues a history request with this fixed argument string.
            mSendThread.addSendMsg(SendDataUtil.getHistoryDataRequest("000f0001000001"));
        }
    }

    /**
     * 初始化包含UI 上下文的数据 如handle
     */
    public void initHandle(Activity activity) {
        // Must run before a LEAONE connection reaches the ready state, or there is no heartbeat or
        // send thread. Each call creates a fresh handler and starts a new send thread.
        myHandle = new MyHandle(activity);
        mSendThread = new SendThread(mCsBtUtil);
        mSendThread.start();
    }

    /**
     * 结束包含Activity界面中的所有Handle
     */
    public void closeHandle() {
        if (myHandle != null) {
            // Pending heartbeats are removed and the weak reference cleared, so any message still
            // delivered is dropped by MyHandle.
            myHandle.removeCallbacksAndMessages(null);
            myHandle.setWeakReference2Null();
            myHandle = null;
        }

        if (mSendThread != null) {
            // The send thread is stopped by both its run flag and an interrupt, then dropped.
            mSendThread.setSendThreadRunFlag(false);
            mSendThread.interrupt();
            mSendThread = null;
        }
    }

    protected void handleMsg(Message message) {
        // Each heartbeat queues one heart-check frame and reposts itself, so it repeats every 1000
        // ms until removeMessages or closeHandle; without a send thread it still reposts.
        switch (message.what) {
            case WHAT_HEART_CHECK://每秒向乐虹秤发送一次心跳
                if (mSendThread != null) {
                    mSendThread.addSendMsg(SendDataUtil.getHeartCheck());
                }
                sendEmptyMessageDelayed(WHAT_HEART_CHECK, 1000);
                break;
        }
    }

    /**
     * 延时发送消息
     */
    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        // Returns false when no handler exists, so messages sent before initHandle or after
        // closeHandle are dropped.
        return myHandle != null && myHandle.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * 延时发送消息
     */
    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return myHandle != null && myHandle.sendMessageDelayed(msg, delayMillis);
    }

    public void removeMessages(int what) {
        if (myHandle != null)
            myHandle.removeMessages(what);
    }

    /**
     * Main-looper handler that passes messages to handleMsg only while the Activity is still
     * reachable, so a collected or cleared Activity silences the heartbeat.
     */
    class MyHandle extends Handler {
        private WeakReference<Activity> weakReference;

        MyHandle(Activity activity) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(activity);
        }

        private void setWeakReference2Null() {
            if (weakReference != null) {
                weakReference.clear();
                weakReference = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference != null && weakReference.get() != null) {
                handleMsg(msg);
            }
        }
    }
}
