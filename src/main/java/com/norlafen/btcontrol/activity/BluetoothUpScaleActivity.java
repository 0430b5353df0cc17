/*
 * Shows the live connection and weighing state for one chosen scale, and saves the first accepted
 * locked weight to a family role or to the visitor. onCreate reads the scale and current role,
 * then asks for location permission. Once permission is granted, toEnegin starts the engine, the
 * animations and the connection. The engine callbacks post onto the UI thread, move currState
 * between 1, 2 and 3, and pass locked readings to onWeight. onWeight either saves the weight
 * through addNewRoleData, which finishes the activity, or opens a MatchRoleDialog. The listener is
 * attached only between onResume and onPause, and a 60-second countdown from startSchedule drives
 * timeHandler.
 */
package com.norlafen.btcontrol.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.btcontrol.utils.DataChangeUtils;
import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.protocal.norlafenBroadcastFrame;
import com.norlafen.btlib.util.CsBtUtil_v11;
import com.norlafen.code.business.NewGoogleFit;
import com.norlafen.code.config.Constant;
import com.norlafen.code.engine.CsBtEngine;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.OnDialogCloselisenter;
import com.norlafen.code.listener.OnGridItemClicklisenter;
import com.norlafen.code.util.DataLogic;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PermissionUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TTSUtils;
import com.norlafen.code.util.ViewUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.WaveView;
import com.norlafen.view.dialog.MatchRoleDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//展示称的蓝牙连接和上秤状态
public class BluetoothUpScaleActivity extends CommonNoBarActivity implements CsBtEngine.OnCsBtBusinessListerner {

    /**
     * Request code for NewRoleAddActivity; onActivityResult saves the held weightEntity to the
     * role that comes back.
     */
    private static final int ADD_ROLE_REQUEST = 12;
    private ImageView foodedIv;
    TextView bluetoothState;
    ImageView jiantou;
    ImageView jiantouScale;
    LinearLayout state1Layout;
    TextView state2Value;
    TextView state2Unit;
    TextView state2Tip;
    FrameLayout state2Layout;
    TextView state3AgainBto;
    LinearLayout state3Layout;
    private int width;
    private MatchRoleDialog matchRoleDialog;
    //扫描界面状态
    private int currState = 1;
    /**
     * Message codes that the countdown threads send to timeHandler; only their distinctness
     * matters.
     */
    private static final int TIME_END = 0b1;
    private static final int TIME_FIVE_TYPE = 0b10;
    ImageView searchIv;
    private Animation operatingAnim;
    WaveView stateAnim;
    private final static String TAG = "BluetoothUpScaleActivity";

    public static final String REQUST = "REQUST";

    private RoleInfo roleInfo;
    private WeightEntity weightEntity;
    /**
     * Set when the first scale-side confirm opens the match dialog, so the next confirm saves
     * through onWeight instead; cleared by an unlocked fat-scale frame or by status 0, 1 or 2.
     */
    private boolean mV14MatchingUser = false;
    /**
     * Makes the "please step on" prompt speak at most once per activity instance.
     */
    boolean speakUpScaleTage = true;
    /**
     * Read by every running countdown before each sleep; set once a reading arrives or when
     * Bluetooth or location is off, and cleared again by setBlueToothState.
     */
    private boolean stopSchedule = false;
    /**
     * Volatile because Timer threads read it while startSchedule writes it; each countdown keeps
     * its own copy and exits once this value has moved on.
     */
    private volatile int scheduleGen = 0;
    private NewGoogleFit newGoogleFit;
    private DataEngine mDataEngine;
    private ScaleInfo mScaleInfo;
    private boolean isVisitor;
    private DataLogic dataLogic;
    private CsBtEngine mDynamicEngine;
    /**
     * Role id of the last fat-scale reading that was saved; a locked frame carrying a different
     * role id is saved again even without an unlocked frame in between.
     */
    private long mPrevMatchUserId = 0;
    public static final int ACCESS_COARSE_LOCATION_REQUEST_CODE = 0x7;
    /**
     * Both location permissions are requested together; on API 23 and later, Bluetooth scanning
     * needs location permission.
     */
    public static String[] dangerousPermission = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_bluetooth_up_scale);
        ButterKnife.bind(this);
        foodedIv = findViewById(R.id.fooded_iv);
        bluetoothState = findViewById(R.id.bluetoothState);
        jiantou = findViewById(R.id.jiantou);
        jiantouScale = findViewById(R.id.jiantouScale);
        state1Layout = findViewById(R.id.state1Layout);
        state2Value = findViewById(R.id.state2Value);
        state2Unit = findViewById(R.id.state2Unit);
        state2Tip = findViewById(R.id.state2Tip);
        state2Layout = findViewById(R.id.state2Layout);
        state3AgainBto = findViewById(R.id.state3AgainBto);
        state3Layout = findViewById(R.id.state3Layout);
        searchIv = findViewById(R.id.search_iv);
        stateAnim = findViewById(R.id.stateAnim);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The dialog is 90% of the screen width, for example 1080 px gives 972 px; it is passed to
        // both MatchRoleDialog constructors.
        width = (int) (dm.widthPixels * 0.9f);
        // The intent must carry "scaleInfo"; later code dereferences mScaleInfo without a null
        // check.
        mScaleInfo = (ScaleInfo) getIntent().getSerializableExtra("scaleInfo");
        mDataEngine = DataEngine.getInstance(this);
        mDataEngine.setScale(mScaleInfo);
        String curRoleTag = mDataEngine.getVisitor("CUR_IS_VISTOR");
        // getVisitor must return non-null here, because equals is called on its result.
        isVisitor = curRoleTag.equals("visitor");
        roleInfo = isVisitor ? mDataEngine.getVisitorCurRole() : mDataEngine.getCurRole();
        // The engine is not touched until permission is settled, so mDynamicEngine stays null
        // until toEnegin runs.
        toCehckPermis();
    }

    /**
     * Below API 23, permissions are granted at install time, so the code goes straight to
     * toEnegin.
     */
    private void toCehckPermis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果没有定位权限则请求权限，否则toEnegin
            if (!PermissionUtils.hasSelfPermissions(this, dangerousPermission)) {
                requestPermissions(dangerousPermission, ACCESS_COARSE_LOCATION_REQUEST_CODE);
                return;
            }
        }
        toEnegin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. A denial finishes the activity, because no scale can be
        // found without location.
        if (requestCode == ACCESS_COARSE_LOCATION_REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                toEnegin();
            } else {
                finish();
            }
        }
    }

    /**
     * This is the only place that assigns mDynamicEngine, which is why onResume, onPause and the
     * connection helpers check it for null.
     */
    private void toEnegin() {
        mDynamicEngine = CsBtEngine.getInstance(this);
        // Must run before refreshState, which starts searchIv with operatingAnim only if it is
        // already loaded.
        startAnimation();
        refreshState();
        if (mScaleInfo.getProcotalType().equals(CsBtUtil_v11.Protocal_Type.LEAONE.toString())) {
            // initHandle is called only for the LEAONE protocol; onDestroy calls closeHandle under
            // the same condition.
            mDynamicEngine.initHandle(this);
        }
        initBlutooth();
        state3AgainBto.setOnClickListener(this);
        dataLogic = DataLogic.init(this);
        newGoogleFit = new NewGoogleFit(this);
    }

    /**
     * The receiver is registered in every case, but a search or connection starts here only when
     * DataEngine reports the scale as bound. The retry button calls this again after pauseBlutooth
     * has unregistered the receiver.
     */
    private void initBlutooth() {
        mDynamicEngine.registerReceiver(this);
        boolean hasBound = mDataEngine.isBluetoothBounded();
        if (!hasBound) {
            return;
        }
        startConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks reach this activity only while it is resumed; onPause removes the listener
        // again.
        if (mDynamicEngine != null) {
            mDynamicEngine.setOnCsBtBusinessListerner(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDynamicEngine != null) {
            mDynamicEngine.setOnCsBtBusinessListerner(null);
        }
    }

    private void startConnect() {
        if (mDynamicEngine != null) {
            // Stops any earlier scan first, so a repeat call does not leave a scan running next to
            // the new connect or search.
            mDynamicEngine.stopSearch();
            // Fat scales are reached by a GATT connection to the stored MAC. Other scales are
            // found by scanning, and their frames arrive in broadcastNorlafenData.
            if (mScaleInfo.isFatScale()) {
                mDynamicEngine.connectDevice(mScaleInfo.getMac(), mScaleInfo.getProcotalType(), mScaleInfo.getProduct_id());
            } else {
                mDynamicEngine.startSearch();
            }
        }
    }

    /**
     * stopAutoConnect is called only for fat scales, which mirrors the connectDevice branch of
     * startConnect.
     */
    private void stopConnect() {
        if (mDynamicEngine != null) {
            mDynamicEngine.stopSearch();
            if (mScaleInfo.isFatScale()) {
                mDynamicEngine.stopAutoConnect();
            }
        }
    }

    /**
     * Only fat scales hold a GATT connection, so nothing is done for the other kinds.
     */
    private void disconnect() {
        if (mDynamicEngine != null) {
            if (mScaleInfo.isFatScale()) {
                mDynamicEngine.disconnectGatt();
            }
        }
    }

    /**
     * Undoes initBlutooth. It runs on countdown timeout and in onDestroy.
     */
    private void pauseBlutooth() {
        stopConnect();
        if (mDynamicEngine != null) {
            mDynamicEngine.unregisterReceiver(this);
        }
    }

    private void startAnimation() {
        stateAnim.start();
        // Bounces the arrow 0 → 30 dp → 0 once a second, forever. operatingAnim is only loaded
        // here; refreshState starts and stops it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                jiantou, "translationY", 0f, ViewUtil.dip2px(this, 30), 0f);
        animator.setDuration(1000);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setRepeatMode(Animation.RESTART);
        animator.start();


        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }


    /**
     * isStable comes from cmdId or getLockFlag, and 1 means locked: only a locked reading shows
     * the number and unit, while any other value shows foodedIv. The text is updated in both
     * cases.
     */
    public void setState2Value(WeightEntity weightEntity, int isStable) {
        LogUtil.i(TAG, "");
        if (isStable == 1) {//锁定
            foodedIv.setVisibility(View.GONE);
            state2Value.setVisibility(View.VISIBLE);
            state2Unit.setVisibility(View.VISIBLE);
        } else {//未锁定
            state2Value.setVisibility(View.GONE);
            state2Unit.setVisibility(View.GONE);
            foodedIv.setVisibility(View.VISIBLE);
        }
        state2Value.setText(StandardUtil.getWeightExchangeValue(this, weightEntity.getWeight(), weightEntity.getScaleWeight(), weightEntity.getScaleproperty()));
        state2Unit.setText(StandardUtil.getInstance(this).getWeightExchangeUnit());
    }

    /**
     * Entering state 1 also calls setBlueToothState, which starts a new countdown and supersedes
     * any earlier one through scheduleGen.
     */
    public void refreshState() {
        if (currState == 1) {
            state1Layout.setVisibility(View.GONE);
            state2Layout.setVisibility(View.VISIBLE);
            state3Layout.setVisibility(View.GONE);
            setBlueToothState();
            if (operatingAnim != null) {
                searchIv.startAnimation(operatingAnim);
            }
        } else if (currState == 2) {
            // State 2 clears the value, so no stale number shows until setState2Value fills it.
            foodedIv.setVisibility(View.VISIBLE);
            state2Layout.setVisibility(View.VISIBLE);
            state2Value.setText("");
            state2Unit.setVisibility(View.GONE);
            state1Layout.setVisibility(View.GONE);
            state3Layout.setVisibility(View.GONE);
        } else if (currState == 3) {
            state3Layout.setVisibility(View.VISIBLE);
            state1Layout.setVisibility(View.GONE);
            state2Layout.setVisibility(View.GONE);
            // State 3 stops the spinning search image but leaves the arrow and wave animations
            // running.
            if (operatingAnim != null) {
                searchIv.clearAnimation();
            }
        }
    }

    @Override
    protected void onOtherClick(View m) {
        super.onOtherClick(m);
        // refreshState already starts a countdown through setBlueToothState; the startSchedule
        // call after it bumps scheduleGen again, so only this later countdown keeps ticking.
        if (m == state3AgainBto) {
            currState = 1;
            refreshState();
            initBlutooth();
            startSchedule();
        }
    }

    /**
     * Callers always assign the field weightEntity before calling, so the field read in the
     * YUNKANGV15 branch is the same object as the parameter.
     */
    private void onWeight(WeightEntity weightEntiity) {
        LogUtil.i(TAG, "++onWeight+++" + weightEntiity.getWeight());
        boolean isShowWindow = mScaleInfo.isYUNKANGV15() && isVisitor == false;
        if (isShowWindow) {
            // Roles are matched by weight. A role_id carried by the entity replaces the list with
            // that one role when it is found. Exactly one role saves at once; zero or several open
            // the dialog. For example, two roles close to 70 kg and role_id 0 lead to a dialog
            // with both roles.
            ArrayList<RoleInfo> mathedRoles = mDataEngine.matchRole(weightEntity.getWeight());
            if (weightEntity.getRole_id() != 0) {
                roleInfo = mDataEngine.findRole(weightEntity.getRole_id());
                if (roleInfo != null) {
                    mathedRoles.clear();
                    mathedRoles.add(roleInfo);
                }
            }
            if (mathedRoles.size() == 1) {
                addNewRoleData(weightEntity, mathedRoles.get(0));
            } else {
                onMatchRoleDialog(mathedRoles, weightEntity);
            }
        } else {
            if (isVisitor && mScaleInfo.isYUNKANGV15()) {
                weightEntiity.setIsYUNKANGV15(1);
                weightEntiity.setAxunge(-1);
            }
            // Visitors, and scales that are not YUNKANGV15, save straight to the role read in
            // onCreate.
            addNewRoleData(weightEntiity, roleInfo);
        }
    }

    /**
     * Speaks the weight, fills fat values from impedance for the chosen role, then stores the
     * result. Visitor readings go only to DataEngine's visitor slot; other readings go through
     * DataChangeUtils with Google Fit. Both paths finish the activity through upScaleSuccess.
     */
    private void addNewRoleData(WeightEntity weightEntity, RoleInfo roleInfo) {
        playSound(weightEntity);
        StandardUtil.getInstance(this).fillFatWithImpedance(weightEntity, roleInfo);
        if (isVisitor) {
            mDataEngine.setVisitorWeight(weightEntity);
            upScaleSuccess();
        } else {
            DataChangeUtils.addWeight(this, weightEntity, roleInfo, newGoogleFit);
            upScaleSuccess();
        }
    }

    /**
     * The weight is spoken only when the UI language is Chinese.
     */
    private void playSound(WeightEntity weightEntiity) {
        boolean isChinese = LanguageUIUtil.getInstance(this).isChinese();
        if (isChinese) {
            TTSUtils.getInstance().speakWeight(weightEntiity);
        } else {
            return;
        }
    }

    /**
     * A grid item with id 0 means add. With more than 8 matched roles a toast is shown instead;
     * otherwise NewRoleAddActivity opens and the save happens in onActivityResult. Picking an
     * existing role saves at once and resends all roles to the scale.
     */
    private void onMatchRoleDialog(final ArrayList<RoleInfo> mathedRoles, final WeightEntity weightEntity) {
        matchRoleDialog = null;
        matchRoleDialog = new MatchRoleDialog(this, mathedRoles, weightEntity.getWeight(),
                weightEntity.getScaleWeight(), weightEntity.getScaleProperty(), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);//根据体重匹配到的家人
        matchRoleDialog.setOnGridItemClicklisenter(new OnGridItemClicklisenter() {
            @Override
            public void onItemClick(RoleInfo roleInfo, int position) {
                if (roleInfo.getId() == 0) { //点击添加
                    if (mathedRoles.size() > 8) {
                        showToast(getString(R.string.myselfNoAdd));
                    } else {
                        Intent intent = new Intent(BluetoothUpScaleActivity.this, NewRoleAddActivity.class);
                        intent.putExtra(REQUST, "ADD");
                        startActivityForResult(intent, ADD_ROLE_REQUEST);//跳去添加成员页面
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                } else {// 点击头像
                    addNewRoleData(weightEntity, roleInfo);
                    mDynamicEngine.reSendAllRoleInfoV11();
                }
            }
        });
        // The dialog is not shown while the activity is already finishing.
        if (!isFinishing()) {
            matchRoleDialog.showDialog();
        }
    }

    /**
     * Handles the role ids that the scale itself matched. An empty lookup shows nothing, and
     * mV14MatchingUser, already set by the caller, stays set. Picking a role only sends its id to
     * the scale; the save happens when the scale sends its next confirm to onMatchUserMsg.
     */
    private void onMatchRoleDialog(final float weightValue, final ArrayList<Integer> matchRoleId, final String scaleWeight, final byte scaleProperty) {
        matchRoleDialog = null;
        final ArrayList<RoleInfo> mathedRoles = mDataEngine.findRoleByListId(matchRoleId);///根据上位机数据匹配家庭成员
        if (mathedRoles.size() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matchRoleDialog = new MatchRoleDialog(BluetoothUpScaleActivity.this, mathedRoles, weightValue,
                        scaleWeight, scaleProperty, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);//根据体重匹配到的家人
                matchRoleDialog.setOnGridItemClicklisenter(new OnGridItemClicklisenter() {
                    @Override
                    public void onItemClick(RoleInfo roleInfo, int position) {
                        if (roleInfo.getId() > 0) {
                            mDynamicEngine.syncSelectedUserId(roleInfo.getId());
                        }
                    }
                });
                matchRoleDialog.setDialogCloselisenter(new OnDialogCloselisenter() {
                    @Override
                    public void onDialogClose() {
                        if (matchRoleDialog != null) {
                            matchRoleDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDiaglogOverTime() {
                        // When the dialog reports a timeout, DataEngine picks a role from the
                        // weight and the candidate ids. A result of 0 means none was picked, so
                        // nothing is sent.
                        int matchRole = mDataEngine.matchRole(weightValue, matchRoleId);
                        if (matchRole != 0) {
                            mDynamicEngine.syncSelectedUserId(matchRole);
                        }
                    }
                });
                matchRoleDialog.setDelayAutoClose(10000);
                matchRoleDialog.showDialog();
            }
        });

    }

    /**
     * The countdown restarts first. If Bluetooth or location is off, stopSchedule then makes that
     * new countdown exit at its first check. Bluetooth is checked before location, so only one
     * message shows.
     */
    public void setBlueToothState() {
        stopSchedule = false;
        startSchedule();
        boolean isBlueToothOpen = CsBtEngine.getInstance(this).isBluetoothEnable();
        boolean isLocationOpen = CsBtEngine.getInstance(this).isLocationEnable(this);
        if (!isBlueToothOpen) {
            stopSchedule = true;
            bluetoothState.setText(R.string.bound_open_bluetooth);
            bluetoothState.setVisibility(View.VISIBLE);
        } else if (!isLocationOpen) {
            stopSchedule = true;
            String text = getString(R.string.locationServiceNotOpen);
            bluetoothState.setText(text);
            bluetoothState.setVisibility(View.VISIBLE);
        } else {
            bluetoothState.setVisibility(View.GONE);
        }
        boolean isChinese = LanguageUIUtil.getInstance(this).isChinese();
        if (isChinese) {
            // The prompt waits until both Bluetooth and location are on, because the message is
            // hidden only in that case.
            if (speakUpScaleTage && bluetoothState.getVisibility() == View.GONE) {
                TTSUtils.getInstance().speak(getString(R.string.please_up_scale1));
                speakUpScaleTage = false;
            }

        } else {
            return;
        }

    }

    /**
     * Each call starts a new Timer thread that counts 60 one-second ticks. After 5 s it sends
     * TIME_FIVE_TYPE and at 0 it sends TIME_END. Setting stopSchedule, or a newer call, ends every
     * earlier countdown at its next tick, and an interrupted sleep does not count as a tick.
     */
    public void startSchedule() {
        final int gen = ++scheduleGen;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            // With 60 ticks, the five-second message goes out after 5 ticks (sum 55) and TIME_END
            // after 60 ticks (sum 0).
            int sum = 60;

            @Override
            public void run() {
                while (sum >= 0) {
                    if (isFinishing() || stopSchedule || gen != scheduleGen) {
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                        // Checked again after the sleep, so a countdown superseded during its
                        // sleep sends no message.
                        if (gen != scheduleGen) {
                            return;
                        }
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
            }
        }, 100);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so these
     * cases run on the UI thread.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_END:
                    // On timeout the retry screen shows, and scanning and the receiver stop until
                    // the retry button calls initBlutooth.
                    currState = 3;
                    refreshState();
                    pauseBlutooth();
                    if (currState == 1) {
                        currState = 2;
                        refreshState();
                    }
                    break;
                case TIME_FIVE_TYPE:
                    // If no reading has arrived within 5 s, the view moves from state 1 to the
                    // state 2 layout.
                    if (currState == 1) {
                        currState = 2;
                        refreshState();
                    }
                    break;
                default:
                    break;
            }

        }
    };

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

    @Override
    public void broadcastNorlafenData(final norlafenBroadcastFrame norlafenPacketBo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScaleInfo.getMac().equals(norlafenPacketBo.mac)) {
                    WeightEntity weightEntiity = mDataEngine.csWeightRoleDataInfo((float) norlafenPacketBo.weight, norlafenPacketBo.scaleWeight,
                            norlafenPacketBo.scaleProperty, norlafenPacketBo.r1, norlafenPacketBo.deviceType);
                    currState = 2;
                    stopSchedule = true;
                    refreshState();
                    setState2Value(weightEntiity, norlafenPacketBo.cmdId);
                    if (norlafenPacketBo.cmdId == 1) {
                        if (norlafenPacketBo.weight > 0) {
                            if (norlafenPacketBo.deviceType == 2) {
                                if (mDynamicEngine.preWeightUnLockFlag || mDynamicEngine.preWeightSeqNo != norlafenPacketBo.measureSeqNo) {
                                    mDynamicEngine.preWeightUnLockFlag = false;
                                    mDynamicEngine.preWeightSeqNo = norlafenPacketBo.measureSeqNo;
                                    weightEntity = weightEntiity;
                                    onWeight(weightEntity);
                                }
                            } else {
                                if (mDynamicEngine.preWeightUnLockFlag) {
                                    mDynamicEngine.preWeightUnLockFlag = false;
                                    weightEntity = weightEntiity;
                                    onWeight(weightEntity);
                                }
                            }

                        }
                    } else {
                        // Any cmdId other than 1 re-arms saving for the next locked frame.
                        mDynamicEngine.preWeightUnLockFlag = true;
                    }
                }

            }
        });
    }

    @Override
    public void specialFatScaleInfo(final CsFatScale csFatScale) {
        LogUtil.i(TAG, "++specialFatScaleInfo+++");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currState = 2;
                stopSchedule = true;
                refreshState();
                WeightEntity weightEntity1 = StandardUtil.getInstance(BluetoothUpScaleActivity.this).csDeviceDataToRoleDataInfo(csFatScale);
                setState2Value(weightEntity1, csFatScale.getLockFlag());
                if (csFatScale.getLockFlag() == 1) {
                    if (mScaleInfo.getProcotalType().equalsIgnoreCase(CsBtUtil_v11.Protocal_Type.ALIBABA.toString())
                            || mScaleInfo.getProcotalType().equalsIgnoreCase(CsBtUtil_v11.Protocal_Type.NORLAFENCloud.toString())) {
                        // For ALIBABA and NORLAFENCloud scales, a new weighing timestamp re-arms
                        // the flag, so the next measurement saves without an unlocked frame.
                        if (csFatScale.getWeighingDate().getTime() != mDynamicEngine.preWeightTime.longValue()) {
                            mDynamicEngine.preWeightUnLockFlag = true;
                            mDynamicEngine.preWeightTime = csFatScale.getWeighingDate().getTime();
                        }
                    }
                    if (mDynamicEngine.preWeightUnLockFlag) {
                        mPrevMatchUserId = csFatScale.getRoleId();
                        mDynamicEngine.preWeightUnLockFlag = false;
                        mDynamicEngine.syncWriteHistory();
                        weightEntity = weightEntity1;
                        onWeight(weightEntity);
                    } else {
                        if (mPrevMatchUserId != csFatScale.getRoleId()) {
                            mPrevMatchUserId = csFatScale.getRoleId();
                            weightEntity = weightEntity1;
                            onWeight(weightEntity);
                        }
                    }
                } else {
                    // An unlocked frame re-arms saving and ends any scale-side role matching.
                    mDynamicEngine.preWeightUnLockFlag = true;
                    mV14MatchingUser = false;
                }
            }
        });
    }

    @Override
    public void bluetoothStateChange(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == 0 || status == 1 || status == 2) {
                    mV14MatchingUser = false;
                }
                if (status == 0) {
                    currState = 1;
                    refreshState();
                }
                if (status == 1) {
                    currState = 1;
                    refreshState();
                }
                if (status == 5 || status == 4 || status == 6) {
                    stopSchedule = true;
                    currState = 2;
                    refreshState();
                }
                if (status == 2) {
                    if (CsBtEngine.getInstance(BluetoothUpScaleActivity.this).isBluetoothEnable()
                            && CsBtEngine.getInstance(BluetoothUpScaleActivity.this).isLocationEnable(BluetoothUpScaleActivity.this)) {
                        startConnect();
                        currState = 1;
                        refreshState();
                    }
                }
            }
        });

    }

    @Override
    public void matchUserMsg(final CsFatConfirm csFatConfirm) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMatchUserMsg(csFatConfirm);
            }
        });
    }

    /**
     * A visitor always saves at once. Otherwise the first confirm opens the role dialog, and a
     * confirm that arrives while matching is under way builds the entity with r1 0 and the scale's
     * type id, then saves it.
     */
    private void onMatchUserMsg(CsFatConfirm csFatConfirm) {
        if (mV14MatchingUser || isVisitor) {
            weightEntity = mDataEngine.csWeightRoleDataInfo((float) csFatConfirm.getWeight(), csFatConfirm.getScaleWeight(),
                    csFatConfirm.getScaleProperty(), 0, mScaleInfo.getType_id());
            onWeight(weightEntity);
        } else {
            mV14MatchingUser = true;
            onMatchRoleDialog((float) csFatConfirm.getWeight(), csFatConfirm.getMatchedRoleList(), csFatConfirm.getScaleWeight(), csFatConfirm.getScaleProperty());
        }

    }

    @Override
    public void syncHistoryEnd() {
    }

    @Override
    public void onBackPressed() {
        if (currState == 1) {
            super.onBackPressed();
        } else {
            return;
        }
    }

    /**
     * Called only from addNewRoleData. It sets the shared static flag and then closes the screen.
     */
    public void upScaleSuccess() {
        Constant.upScaleSuccess = true;
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // If permission was denied, mDynamicEngine is still null; every engine call below is
        // guarded by a null check.
        super.onDestroy();
        pauseBlutooth();
        disconnect();
        // Closes the handle under the same LEAONE condition that opened it in toEnegin.
        if (mDynamicEngine != null && mScaleInfo.getProcotalType().equals(CsBtUtil_v11.Protocal_Type.LEAONE.toString())) {
            mDynamicEngine.closeHandle();
        }
        if (operatingAnim != null) {
            searchIv.clearAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_ROLE_REQUEST) {
                RoleInfo myRole = data.getParcelableExtra(RoleInfo.ROLE_KEY);
                mDynamicEngine.reSendAllRoleInfoV11();
                addNewRoleData(weightEntity, myRole);
            } else if (requestCode == newGoogleFit.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                newGoogleFit.setGoogleFitEnable(true);
            } else {
                newGoogleFit.setGoogleFitEnable(false);
            }
        } else {
            newGoogleFit.setGoogleFitEnable(false);
        }
    }
}
