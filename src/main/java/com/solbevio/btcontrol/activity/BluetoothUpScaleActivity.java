/*
 * Runs the weigh-in screen: it starts the Bluetooth scale link, waits for a reading, saves it to a
 * family member or visitor, then finishes. CsBtEngine callbacks (fat-scale data, broadcast frames,
 * user-match requests, Bluetooth state) come back on other threads and are moved onto the UI
 * thread. They all drive one integer, currState (1 = waiting, 2 = reading, 3 = timed out), which
 * refreshState renders. A 60-second countdown started from state 1 moves the screen to state 2
 * after five seconds and to state 3 at the end, unless a reading sets stopSchedule first. The
 * engine's preWeight fields are shared state that stops one locked reading from being saved twice.
 */
package com.solbevio.btcontrol.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.btlib.model.device.CsFatConfirm;
import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.btlib.protocal.solbevioBroadcastFrame;
import com.solbevio.btlib.util.CsBtUtil_v11;
import com.solbevio.code.business.NewGoogleFit;
import com.solbevio.code.config.Constant;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnDialogCloselisenter;
import com.solbevio.code.listener.OnGridItemClicklisenter;
import com.solbevio.code.util.DataLogic;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TTSUtils;
import com.solbevio.code.util.ViewUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.WaveView;
import com.solbevio.view.dialog.MatchRoleDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 测量界面
 */
public class BluetoothUpScaleActivity extends CommonNoBarActivity implements CsBtEngine.OnCsBtBusinessListerner{

    private static final String TAG = "BluetoothUpScaleActivity";
    /**
     * Message codes for timeHandler: TIME_FIVE_TYPE goes out after about five seconds of countdown
     * and TIME_END after about sixty.
     */
    private static final int TIME_FIVE_TYPE=2;
    private static final int TIME_END = 1;
    /**
     * Request code for the add-role screen; onActivityResult matches it to save the pending weight
     * to the new role.
     */
    private static final int ADD_ROLE_REQUEST = 12;
    @BindView(R.id.state_1_layout)
    LinearLayout state1Layout;
    @BindView(R.id.state_2_layout)
    FrameLayout state2Layout;
    @BindView(R.id.state_3_layout)
    LinearLayout state3Layout;
    @BindView(R.id.jiantou)
    ImageView jiantou;
    @BindView(R.id.jiantou_scale)
    ImageView jiantouScale;
    @BindView(R.id.state_anim)
    WaveView stateAnim;
    @BindView(R.id.state2_value)
    TextView state2Value;
    @BindView(R.id.state2_unit)
    TextView state2Unit;
    @BindView(R.id.state2_tip)
    TextView state2Tip;
    @BindView(R.id.state3_again_bto)
    TextView state3AgainBto;
    @BindView(R.id.bluetooth_state)
    TextView bluetoothState;
    /**
     * Screen state shown by refreshState: 1 shows the step-on prompt and Bluetooth tip, 2 shows
     * the reading, 3 shows the retry layout.
     */
    private int currState = 1;
    private MatchRoleDialog matchRoleDialog;
    private ScaleInfo mScaleInfo;
    private RoleInfo roleInfo;
    /**
     * Dialog width, 90% of the screen width, passed to MatchRoleDialog.
     */
    private int width;
    private CsBtEngine mDynamicEngine;
    public static final String REQUST = "REQUST";

    private NewGoogleFit newGoogleFit;

    private DataEngine mDataEngine;

    private DataLogic dataLogic;
    /**
     * True while a user-match dialog from matchUserMsg is open, so the next matchUserMsg saves the
     * weight instead of opening another dialog; Bluetooth states 0, 1 and 2 and unlocked fat
     * frames clear it.
     */
    private boolean mV14MatchingUser = false;
    /**
     * Makes the spoken "please step on" prompt play at most once per activity.
     */
    boolean speakUpScaleTage = true;

    /**
     * Last reading taken, kept so onWeight, the role dialog and the add-role result all save the
     * same entity.
     */
    private WeightEntity weightEntity;
    private boolean isVisitor;
    private ObjectAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_bluetooth_up_scale);
        ButterKnife.bind(this);
        // For example, a 1080-pixel-wide screen gives a 972-pixel dialog.
        width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
        mScaleInfo = (ScaleInfo) getIntent().getSerializableExtra("scaleInfo");
        mDataEngine = DataEngine.getInstance(this);
        mDataEngine.setScale(mScaleInfo);
        // The visitor flag comes from a stored string; only the exact value "visitor" turns on
        // visitor mode, where readings go to the visitor role and are not added to history.
        isVisitor = mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor") ? true : false;
        roleInfo = isVisitor ? mDataEngine.getVisitorCurRole() : mDataEngine.getCurRole();
        mDynamicEngine = CsBtEngine.getInstance(this);
        startAnimation();
        refreshState();
        // LEAONE scales need the engine handle opened here; onDestroy closes it under the same
        // check.
        if (mScaleInfo.getProcotalType().equals(CsBtUtil_v11.Protocal_Type.LEAONE.toString())) {
            mDynamicEngine.initHandle(this);
        }

        initBlutooth();

        state3AgainBto.setOnClickListener(this);

        dataLogic = DataLogic.init(this);
        newGoogleFit = new NewGoogleFit(this);
    }

    /**
     * The receiver is always registered so Bluetooth state callbacks arrive, but connecting only
     * starts once the engine reports bluetooth as bounded.
     */
    private void initBlutooth() {
        mDynamicEngine.registerReceiver(this);
        if (!mDataEngine.isBluetoothBounded()) {
            return;
        }
        startConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is only set between onResume and onPause, so engine callbacks are not
        // delivered to a paused screen.
        mDynamicEngine.setOnCsBtBusinessListerner(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDynamicEngine.setOnCsBtBusinessListerner(null);
    }

    /**
     * Fat scales are reached by a direct connection to the stored MAC with its protocol and
     * product id; other scales are found by scanning. Any running scan is stopped first so only
     * one discovery runs at a time.
     */
    private void startConnect() {
        if (mDynamicEngine != null) {
            mDynamicEngine.stopSearch();
            if (mScaleInfo.isFatScale()) {
                mDynamicEngine.connectDevice(mScaleInfo.getMac(), mScaleInfo.getProcotalType(),mScaleInfo.getProduct_id());
            } else {
                mDynamicEngine.startSearch();
            }
        }
    }

    private void stopConnect() {
        if (mDynamicEngine != null) {
            mDynamicEngine.stopSearch();
            if (mScaleInfo.isFatScale()) {
                mDynamicEngine.stopAutoConnect();
            }
        }
    }

    private void disconnect() {
        if (mDynamicEngine != null && mScaleInfo.isFatScale()) {
            mDynamicEngine.disconnectGatt();
        }
    }

    /**
     * Stops scanning or auto-connect and unregisters the receiver; used on timeout and in
     * onDestroy.
     */
    private void pauseBlutooth() {
        stopConnect();
        mDynamicEngine.unregisterReceiver(this);
    }

    private void startAnimation() {
        stateAnim.start();
        // The arrow bounces down 30 dp and back once a second, repeating until onDestroy cancels
        // the animator.
        animator = ObjectAnimator.ofFloat(jiantou, "translationY", 0f, ViewUtil.dip2px(this, 30), 0);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }



    /**
     * Shows a reading converted to the user's weight unit, and removes the placeholder background
     * that refreshState puts on state 2.
     */
    public void setState2Value(WeightEntity weightEntity) {
        LogUtil.i(TAG,"");
        state2Value.setText(StandardUtil.getWeightExchangeValue(this, weightEntity.getWeight(), weightEntity.getScaleWeight(), weightEntity.getScaleproperty()));
        state2Value.setBackgroundResource(0);
        state2Unit.setVisibility(View.VISIBLE);
        state2Unit.setText(StandardUtil.getInstance(this).getWeightExchangeUnit());
    }

    /**
     * Each branch shows one layout and hides the other two. Entering state 1 also rechecks
     * Bluetooth and location through setBlueToothState, which starts a new countdown.
     */
    public void refreshState() {
        if (currState == 1) {
            state1Layout.setVisibility(View.VISIBLE);
            state2Layout.setVisibility(View.GONE);
            state3Layout.setVisibility(View.GONE);
            setBlueToothState();
        } else if (currState == 2) {
            state2Layout.setVisibility(View.VISIBLE);
            state2Value.setBackgroundResource(R.mipmap.bound_device_bg_icon);
            state2Value.setText("");
            state2Unit.setVisibility(View.GONE);
            state1Layout.setVisibility(View.GONE);
            state3Layout.setVisibility(View.GONE);
        } else if (currState == 3) {
            state3Layout.setVisibility(View.VISIBLE);
            state1Layout.setVisibility(View.GONE);
            state2Layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
        // The retry button resets to state 1, registers the receiver again after the timeout
        // unregistered it, and reconnects.
        if (v == state3AgainBto) {
            currState = 1;
            refreshState();
            initBlutooth();
            startSchedule();
        }
    }

    /**
     * In the OKOKV15 non-visitor path the weight comes from the weightEntity field, which every
     * caller sets before this call. The weight is matched against the roles; a role id reported by
     * the scale overrides the match if that role exists. Exactly one candidate is saved at once;
     * zero or several open the picker dialog.
     */
    private void onWeight(WeightEntity weightEntity) {
        LogUtil.i(TAG,"++onWeight+++" + weightEntity.getWeight());
        if (mScaleInfo.isOKOKV15() && !isVisitor) {
            ArrayList<RoleInfo> roles = mDataEngine.matchRole(this.weightEntity.getWeight());
            if (this.weightEntity.getRole_id() != 0) {
                roleInfo =  mDataEngine.findRole(this.weightEntity.getRole_id());
                if(roleInfo != null){
                    roles.clear();
                    roles.add(roleInfo);
                }
            }

            if (roles.size() == 1) {
                addNewRoleData(this.weightEntity,roles.get(0));
            } else {
                onMatchRoleDialog(roles,this.weightEntity);
            }
        } else {
            // A visitor on an OKOKV15 scale gets the V15 mark and an axunge of -1 before saving,
            // and is never matched against roles.
            if(isVisitor && mScaleInfo.isOKOKV15()){
                weightEntity.setIsOKOKV15(1);
                weightEntity.setAxunge(-1);
            }
            addNewRoleData(weightEntity,roleInfo);
        }
    }



    /**
     * Every save path ends here: the weight is spoken, fat values are filled from impedance for
     * the chosen role, and the data is stored as visitor weight or role history. Both branches
     * call upScaleSuccess, which closes the screen.
     */
    private void addNewRoleData(WeightEntity weightEntity,RoleInfo role){
        playSound(weightEntity);
        StandardUtil.getInstance(this).fillFatWithImpedance(weightEntity, role);
        if (isVisitor) {
            mDataEngine.setVisitorWeight(weightEntity);
            upScaleSuccess();
        } else {
            DataChangeUtils.addWeight(this, weightEntity, role, newGoogleFit);
            upScaleSuccess();
        }
    }

    /**
     * 播报体重、体脂
     */
    private void playSound(WeightEntity weightInfo) {
        // Speech is only used when the UI language is Chinese.
        if (!LanguageUIUtil.getInstance(this).isChinese()) {
            return;
        }
        TTSUtils.getInstance().speakWeight(this, "", weightInfo);
    }

    /**
     * Role picker for a saved reading. A role with id 0 is the add-role entry: with more than
     * eight roles a toast blocks it, otherwise RoleAddActivity opens and onActivityResult saves
     * the pending weight. Picking a real role saves the reading and sends all role info to the
     * scale again.
     */
    private void onMatchRoleDialog(ArrayList<RoleInfo> roleInfos, final WeightEntity wInfo) {
        matchRoleDialog = null;
        matchRoleDialog = new MatchRoleDialog(this, roleInfos, wInfo.getWeight(),wInfo.getScaleWeight(),wInfo.getScaleProperty(), width, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        matchRoleDialog.setOnGridItemClicklisenter(new OnGridItemClicklisenter() {
            @Override
            public void onItemClick(RoleInfo info, int postion) {
                if(info.getId() == 0){
                    if(roleInfos.size()>8) {
                        showToast(getString(R.string.myselfNoAdd));
                    }else{
                        Intent local = new Intent(BluetoothUpScaleActivity.this,RoleAddActivity.class);
                        local.putExtra(REQUST,"ADD");
                        startActivityForResult(local, ADD_ROLE_REQUEST);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }else{
                    addNewRoleData(wInfo,info);
                    mDynamicEngine.reSendAllRoleInfoV11();
                }
            }
        });
        // The dialog is skipped if the activity is already finishing, because a finishing activity
        // cannot show a window.
        if (!this.isFinishing()) {
            matchRoleDialog.showDialog();
        }
    }


    /**
     * 匹配用户弹框
     */
    private void onMatchRoleDialog(final float weight,final ArrayList<Integer> roles,String scaleWeight,byte scaleProperty) {
        matchRoleDialog=null;
        final ArrayList<RoleInfo> roleInfos = mDataEngine.findRoleByListId(roles);
        if(roleInfos.size() == 0){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matchRoleDialog = new MatchRoleDialog(BluetoothUpScaleActivity.this, roleInfos, weight, scaleWeight, scaleProperty, width, FrameLayout.LayoutParams.WRAP_CONTENT, false);
                matchRoleDialog.setOnGridItemClicklisenter(new OnGridItemClicklisenter() {
                    @Override
                    public void onItemClick(RoleInfo info, int postion) {
                        // Only positive ids are sent to the scale, so an add-role entry with id 0
                        // does nothing here.
                        if (info.getId() > 0) {
                            mDynamicEngine.syncSelectedUserId(info.getId());
                        }
                    }
                });
                matchRoleDialog.setDialogCloselisenter(new OnDialogCloselisenter() {
                    @Override
                    public void onDialogClose() {
                        if (null != matchRoleDialog) {
                            matchRoleDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDiaglogOverTime() {
                        // If nobody picks within 10000 ms, the data engine chooses a role from the
                        // weight and candidate ids, and that id is sent unless it is 0.
                        int CurRoleId = mDataEngine.matchRole(weight, roles);
                        if(CurRoleId != 0)
                            mDynamicEngine.syncSelectedUserId(CurRoleId);
                    }
                });
                matchRoleDialog.setDelayAutoClose(10000);
                matchRoleDialog.showDialog();
            }
        });
    }


    /**
     * Clears stopSchedule and starts the countdown, then sets it again if Bluetooth or location is
     * off, so the loop exits and the screen stays on the warning. The prompt is spoken only when
     * neither warning is visible.
     */
    public void setBlueToothState() {
        stopSchedule=false;
        startSchedule();
        boolean blutooth = CsBtEngine.getInstance(this).isBluetoothEnable();
        boolean location = CsBtEngine.getInstance(this).isLocationEnable(this);
        if (!blutooth) {
            stopSchedule = true;
            bluetoothState.setText(R.string.bound_open_bluetooth);
            bluetoothState.setVisibility(View.VISIBLE);
        } else if (!location) {
            stopSchedule = true;
            String tipString = getString(R.string.locationServiceNotOpen);
            bluetoothState.setText(tipString);
            bluetoothState.setVisibility(View.VISIBLE);
        } else {
            bluetoothState.setVisibility(View.GONE);
        }
        if (!LanguageUIUtil.getInstance(this).isChinese()) {
            return;
        }
        if (speakUpScaleTage && bluetoothState.getVisibility() == View.GONE) {
            TTSUtils.getInstance().speak(getString(R.string.please_up_scale));
            speakUpScaleTage = false;
        }

    }

    /**
     * Shared by the UI thread and the timer thread; setting it ends the countdown loop within
     * about one second.
     */
    private boolean stopSchedule = false;

    /**
     * One Timer task starts after 100 ms and runs a loop that sleeps one second per step, from 60
     * down to 0. At 55 it sends TIME_FIVE_TYPE and at 0 it sends TIME_END. The loop also ends when
     * the activity finishes or stopSchedule is set, and the timer is then cancelled. Each call
     * creates its own timer.
     */
    public void startSchedule() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int sum = 60;

            @Override
            public void run() {
                while (sum >= 0 && !isFinishing() && !stopSchedule) {
                    try {
                        Thread.sleep(1000);
                        sum--;
                        if (sum == 55) {
                            timeHandler.sendEmptyMessage(TIME_FIVE_TYPE);
                        }
                        if (sum == 0) {
                            timeHandler.sendEmptyMessage(TIME_END);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                timer.cancel();
            }
        }, 100);
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there and can update
     * views sent from the timer thread.
     */
    @SuppressLint("HandlerLeak")
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // TIME_END has no break and falls into the next case, but currState is already 3
                // there, so only the timeout layout and the Bluetooth pause take effect.
                case TIME_END:
                    currState = 3;
                    refreshState();
                    pauseBlutooth();
                case TIME_FIVE_TYPE:
                    // After five seconds a screen still waiting moves to the reading layout; in
                    // any other state nothing changes.
                    if (currState == 1) {
                        currState = 2;
                        refreshState();
                    }
                    break;

            }
        }


    };

    @Override
    public void syncHistoryEnd() {

    }

    @Override
    public void BluetoothTurnOff() {
        stopConnect();
        mDynamicEngine.closeGatt();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currState = 1;
                refreshState();
            }
        });

    }

    @Override
    public void BluetoothTurnOn() {
        startConnect();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currState = 1;
                refreshState();
            }
        });
    }

    /**
     * 返回体脂数据
     * 数据锁住后返回（lockFlag:1--有数据）
     * @param csFatScale 体脂信息
     */
    @Override
    public void specialFatScaleInfo(final CsFatScale csFatScale) {
        LogUtil.i(TAG,"++specialFatScaleInfo+++");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currState = 2;
                stopSchedule = true;
                refreshState();
                WeightEntity weightEntity = StandardUtil.getInstance(BluetoothUpScaleActivity.this).csDeviceDataToRoleDataInfo(csFatScale);
                setState2Value(weightEntity);
                // Only locked frames (lockFlag 1) are saved; other frames just update the live
                // value. For ALIBABA and OKOKCloud a new weighing timestamp re-arms
                // preWeightUnLockFlag, so a new measurement is accepted even without an unlocked
                // frame in between.
                if (csFatScale.getLockFlag() == 1) {
                    if ((mScaleInfo.getProcotalType().equalsIgnoreCase(CsBtUtil_v11.Protocal_Type.ALIBABA.toString()) ||
                            mScaleInfo.getProcotalType().equalsIgnoreCase(CsBtUtil_v11.Protocal_Type.OKOKCloud.toString()))
                            && csFatScale.getWeighingDate().getTime() != mDynamicEngine.preWeightTime) {
                        mDynamicEngine.preWeightUnLockFlag = true;
                        mDynamicEngine.preWeightTime = csFatScale.getWeighingDate().getTime();
                    }
                    // The first locked frame after re-arming is saved and triggers a history sync.
                    // Later locked frames are saved again only if the scale reports another role
                    // id; for example, two frames with the same date and role id 3 save once.
                    if (mDynamicEngine.preWeightUnLockFlag) {
                        mPrevMatchUserId = csFatScale.getRoleId();
                        mDynamicEngine.preWeightUnLockFlag = false;
                        mDynamicEngine.syncWriteHistory();
                        BluetoothUpScaleActivity.this.weightEntity =  weightEntity;
                        onWeight(BluetoothUpScaleActivity.this.weightEntity);
                    }else{
                        if (mPrevMatchUserId != csFatScale.getRoleId()) {
                            mPrevMatchUserId = csFatScale.getRoleId();
                            BluetoothUpScaleActivity.this.weightEntity =  weightEntity;
                            onWeight(BluetoothUpScaleActivity.this.weightEntity);
                        }
                    }
                }else{
                    // An unlocked frame means a new measurement is coming, so the next locked
                    // frame may be saved.
                    mDynamicEngine.preWeightUnLockFlag = true;
                    mV14MatchingUser = false;
                }
            }
        });
    }

    /**
     * 蓝牙状态
     */
    @Override
    public void bluetoothStateChange(int state) {
        final int finalState = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // States 0, 1 and 2 end any pending match so a new match dialog can open. States
                // 4, 5 and 6 stop the countdown and show the reading layout. State 2 reconnects
                // only when Bluetooth and location are both on.
                if(finalState == 0 || finalState == 1 || finalState == 2){
                    mV14MatchingUser = false;
                }
                if (finalState == 0) {
                    currState = 1;
                    refreshState();
                }
                if (finalState == 1) {
                    currState = 1;
                    refreshState();
                }
                if (finalState == 5 || finalState == 4 || finalState == 6) {
                    stopSchedule = true;
                    currState = 2;
                    refreshState();
                }
                if (finalState == 2) {
                    if (CsBtEngine.getInstance(BluetoothUpScaleActivity.this).isBluetoothEnable() && CsBtEngine.getInstance(BluetoothUpScaleActivity.this).isLocationEnable(BluetoothUpScaleActivity.this)) {
                        startConnect();
                        currState = 1;
                        refreshState();
                    }
                }
            }
        });
    }

    /**
     *  匹配用户信息返回,需要调用者后续确认
     */
    @Override
    public void matchUserMsg(CsFatConfirm csFatConfirm) {
        // The first match request (non-visitor) opens the picker. A later request while it is
        // pending, or any visitor request, is saved straight away through onWeight using only
        // weight and scale fields.
        if (!mV14MatchingUser && !isVisitor) {
            mV14MatchingUser = true;
            onMatchRoleDialog((float)csFatConfirm.getWeight(),csFatConfirm.getMatchedRoleList(),csFatConfirm.getScaleWeight(),csFatConfirm.getScaleProperty());
        }else {
            weightEntity = new WeightEntity();
            weightEntity.setWeight((float) csFatConfirm.getWeight());
            weightEntity.setScaleProperty(csFatConfirm.getScaleProperty());
            weightEntity.setScaleWeight(csFatConfirm.getScaleWeight());
            onWeight(weightEntity);
        }
    }

    /**
     * 返回蓝牙帧数据
     * @param solbevioBroadcastFrame csbl帧数据
     */
    @Override
    public void broadcastSolbevioData(final solbevioBroadcastFrame solbevioBroadcastFrame) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Frames from other scales that come up in the scan are ignored by comparing MAC
                // addresses.
                if(mScaleInfo.getMac().equals(solbevioBroadcastFrame.mac)){
                    WeightEntity  weightInfo =  mDataEngine.csWeightRoleDataInfo((float)solbevioBroadcastFrame.weight,solbevioBroadcastFrame.scaleWeight,solbevioBroadcastFrame.scaleProperty,solbevioBroadcastFrame.r1,solbevioBroadcastFrame.deviceType);
                    currState = 2;
                    stopSchedule = true;
                    refreshState();
                    setState2Value(weightInfo);
                    // Only frames with cmdId 1 and a positive weight are saved; any other cmdId
                    // re-arms saving. For deviceType 2, a new measureSeqNo also counts as a new
                    // measurement, so seq 7 followed by seq 8 saves twice without an unlock frame
                    // in between.
                    if (solbevioBroadcastFrame.cmdId == 1) {
                        if(solbevioBroadcastFrame.weight > 0){
                            if(solbevioBroadcastFrame.deviceType == 2){
                                if (mDynamicEngine.preWeightUnLockFlag || mDynamicEngine.preWeightSeqNo != solbevioBroadcastFrame.measureSeqNo) {
                                    mDynamicEngine.preWeightUnLockFlag = false;
                                    mDynamicEngine.preWeightSeqNo = solbevioBroadcastFrame.measureSeqNo;
                                    weightEntity =  weightInfo;
                                    onWeight(weightEntity);
                                }
                            }else{
                                if(mDynamicEngine.preWeightUnLockFlag){
                                    mDynamicEngine.preWeightUnLockFlag = false;
                                    weightEntity =  weightInfo;
                                    onWeight(weightEntity);
                                }
                            }
                        }
                    }else{
                        mDynamicEngine.preWeightUnLockFlag = true;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only works while waiting, so a reading in progress or the timeout screen cannot be
        // left this way.
        if (currState == 1) {
            super.onBackPressed();
        }
    }

    public void upScaleSuccess() {
        // The static flag tells other screens that a weigh-in was saved before this one closes.
        Constant.upScaleSuccess = true;
        finish();
    }


    /**
     * Role id of the last locked fat reading saved, used to tell repeated frames apart from a
     * change of user.
     */
    private long mPrevMatchUserId = 0;

    @Override
    protected void onDestroy() {
        // Stops the animation, scanning and receiver, then drops the GATT link for fat scales.
        super.onDestroy();
        animator.cancel();
        pauseBlutooth();
        disconnect();
        if (mScaleInfo.getProcotalType().equals(CsBtUtil_v11.Protocal_Type.LEAONE.toString())) {
            mDynamicEngine.closeHandle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, including a cancelled add-role screen, turns Google Fit off,
        // and the pending weight is not saved.
        if(resultCode !=RESULT_OK){
            newGoogleFit.setGoogleFitEnable(false);
            return;
        }
        if (requestCode == ADD_ROLE_REQUEST) {
            // The new role is sent to the scale together with the others, then the weight held
            // from the picker is saved to it.
            RoleInfo bean = data.getParcelableExtra(RoleInfo.ROLE_KEY);
            mDynamicEngine.reSendAllRoleInfoV11();
            addNewRoleData(weightEntity,bean);
        } else if (requestCode == newGoogleFit.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            newGoogleFit.setGoogleFitEnable(true);
        } else {
            newGoogleFit.setGoogleFitEnable(false);
        }
    }
}
