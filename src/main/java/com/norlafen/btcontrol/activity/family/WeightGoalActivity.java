/*
 * Lets the user pick a goal weight on a RulerWheel1 ruler in the current display unit and saves it
 * for the role passed in the launching Intent. initView binds the views and listeners. initValue
 * then labels the status bar from the two weights returned for the role's height, and seeds the
 * ruler, the text and the status badge from the stored or default goal. Ruler changes arrive in
 * tenths in onChanged, which updates the text and the badge. Confirm converts jin and pound values
 * and uploads the number, and onSuccess stores the reply in DataEngine, broadcasts "UNIT_CHANGE"
 * and leaves according to the mode string.
 */
package com.norlafen.btcontrol.activity.family;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.code.business.ActivityBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.json.JsonRoleInfo;
import com.norlafen.view.CustomReportViewForGoalWegiht;
import com.norlafen.view.ruler.RulerWheel1;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 目标体重设置
 */
public class WeightGoalActivity extends CommonWhiteActivity implements RulerWheel1.OnWheelScrollListener, ApiImplListener {

    private static final String TAG = "WeightGoalActivity";

    /**
     * Intent extra keys and mode values: REQUST_UPDATE carries either UPDATE or ADD, or any other
     * string, and RESULT_CODE goes back with the updated role in UPDATE mode.
     */
    public static final String REQUST_MSG = "REQUST_MSG";
    public static final String REQUST_UPDATE = "REQUST_UPDATE";
    public static final String UPDATE = "UPDATE";
    public static final String ADD = "ADD";
    public static final int RESULT_CODE = 0;

    private StandardUtil mStandardUtil;
    private String currWeightUnit; // 当前使用的体重单位LB、kg、斤

    private ViewHolder mViewHolder;

    // 上传参数
    private RoleInfo mRoleInfo;
    // 接口
    private HttpsBusiness mApi;
    private String type;

    private String leve1, leve2;  // 2个分割区间
    /**
     * Three colour resource ids, given both to the bar view and to getHealthStatus, whose result
     * supplies the badge colour.
     */
    private ArrayList<Integer> colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the finishAllActivity call in onSuccess close this screen along
        // with the rest.
        ActivityBusiness.getInstance().addActivity(this);
        setContentSubView(R.layout.activity_goal, getString(R.string.reportGoalWeight));
        mStandardUtil = StandardUtil.getInstance(this);
        // initView has to run first, because initValue writes into the views and the ruler that
        // mViewHolder holds.
        initView();
        initValue();
    }

    @Override
    public void onScrollingStarted(RulerWheel1 wheel) {
    }

    @Override
    public void onScrollingFinished(RulerWheel1 wheel) {
    }

    @Override
    public void onChanged(RulerWheel1 wheel, int oldValue, int newValue) {
        // newValue is in tenths of the display unit, so 655 shows as 65.5, and the badge checks
        // that same 65.5.
        mViewHolder.goalValue.setText(String.valueOf(((float) newValue / 10)));
        changeWeightSate((float) newValue / 10, colors);

    }

    /**
     * 初始化参数
     */
    private void initValue() {
        mRoleInfo = getIntent().getParcelableExtra(REQUST_MSG);
        type = getIntent().getStringExtra(REQUST_UPDATE);
        // The two weights returned for the role's height are formatted in the display unit for the
        // bar labels and also serve as the split points.
        float[] standard = StandardUtil.getInstance(this).getWeightStandard(mRoleInfo.getHeight());
        currWeightUnit = getString(mStandardUtil.getWeightExchangeUnit());
        String dataNet01 = StandardUtil.getWeightExchangeValue(this, standard[0], "", (byte) 1);
        String dataNet02 = StandardUtil.getWeightExchangeValue(this, standard[1], "", (byte) 1);
        String text01 = dataNet01 + currWeightUnit;
        String text02 = dataNet02 + currWeightUnit;
        // 切割要查看什么值从哪切下去
        int weightExchangeUnit = PrefsUtil.getInstance(this).getIntWeightUnit();
        // For Arabic or Hebrew with unit code 1400 or 1401, the first number is pulled out of the
        // label; otherwise the numbers are taken before the unit is added.
        if (LanguageUIUtil.getInstance(this).isArOrIw() && (weightExchangeUnit == 1401 || weightExchangeUnit == 1400)) {
            leve1 = DecimalFormatUtils.getNUm(text01).get(0);
            leve2 = DecimalFormatUtils.getNUm(text02).get(0);
        } else {
            leve1 = dataNet01;
            leve2 = dataNet02;
        }

        // 目标体重最大范围，转换后取Int
        int max = (int) StandardUtil.getWeightExchangeValue(this, 200.0F);
        float weight_goal = mRoleInfo.getWeight_goal();
        // 未设置目标体重时按性别给默认值
        if (weight_goal == 0) {
            if (mRoleInfo.getSex().equals("男")) {
                weight_goal = 60;
            } else {
                weight_goal = 50;
            }
        }
        colors = new ArrayList<>();
        colors.add(R.color.corState_1);
        colors.add(R.color.corState_2);
        colors.add(R.color.corState_4);
        /**
         *条形图刻度标记
         */
        String[] mLeftStr = new String[]{"", "", ""};
        /**
         *条形图辅助信息
         */
        String[] mBottomStr = new String[]{text01, text02};
        mViewHolder.reportView.setColors(colors);
        mViewHolder.reportView.setBottomMiddleStr(mBottomStr);
        mViewHolder.reportView.setContent(null, mLeftStr, null, 0, -1);
        mViewHolder.goalUnit.setText(currWeightUnit);
        //设置当前值
        float value = StandardUtil.getWeightExchangeValue(this, weight_goal);
        mViewHolder.rulerWheel.setValue(value, max);
        // 目标体重需要根据当前性别默认值转换
        mViewHolder.goalValue.setText(StandardUtil.getWeightExchangeValue(this, weight_goal, "", (byte) 1));
        changeWeightSate(value, colors);
    }

    // 根据kg，动态改变“标准体重”的状态
    private void changeWeightSate(float weightValue, ArrayList<Integer> colors) {
        // leve1 and leve2 are parsed with Float.valueOf, so they have to be plain numbers. Entry 0
        // of the result is used as a string resource id and entry 1 as a colour resource id.
        List listArray = mStandardUtil.getHealthStatus(Float.valueOf(leve1), Float.valueOf(leve2), weightValue, colors);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(100.0f);
        gradientDrawable.setColor(getResources().getColor((Integer) listArray.get(1)));
        mViewHolder.weightSateLl.setBackgroundDrawable(gradientDrawable);
        mViewHolder.weightSate.setText((Integer) listArray.get(0));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.reportView = (CustomReportViewForGoalWegiht) findViewById(R.id.reportView);
        mViewHolder.reportView = (CustomReportViewForGoalWegiht) findViewById(R.id.reportView);
        mViewHolder.goalValue = (CustomTextView) findViewById(R.id.goal_weight_ruler_value);
        mViewHolder.goalUnit = (TextView) findViewById(R.id.goal_weight_ruler_unit);
        mViewHolder.rulerWheel = (RulerWheel1) findViewById(R.id.goal_weight_ruler);
        mViewHolder.sure = findViewById(R.id.goal_sure);

        //体重状态View
        mViewHolder.weightSate = (TextView) findViewById(R.id.weight_state);
        mViewHolder.weightSateLl = (LinearLayout) findViewById(R.id.weight_state_ll);

        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        mViewHolder.sure.setOnClickListener(this);
        // Ruler changes come back to onChanged through this listener.
        mViewHolder.rulerWheel.setScrollingListener(this);
        //接口
        mApi = new HttpsBusiness(this);
        mApi.setApiImplListener(this);
    }

    @Override
    protected void onOtherClick(View v) {
        if (v == mViewHolder.sure) {
            // Null text counts as 0 and leads to the reset hint. Jin values are halved, so 130
            // uploads as 65.0, pound values go through getExchangeWeight, and any other unit is
            // sent as shown.
            float netWeight = Float.valueOf(mViewHolder.goalValue.getText() == null ? "0" : mViewHolder.goalValue.getText().toString());
            if (currWeightUnit.equals(getString(R.string.jin))) {
                netWeight = netWeight / 2;
            } else if (currWeightUnit.equals(getString(R.string.pounds))) {
                netWeight = mStandardUtil.getExchangeWeight(netWeight, "LB", "KG");
            }
            if (netWeight == 0) {
                showToast(getString(R.string.reset_target));
            } else {
                upLoadRole("weight_goal", "" + netWeight);
            }
        } else {
            finish();
        }
    }

    // 上传数据
    private void upLoadRole(String key, String value) {
        // No request is sent while mApi is null; initView sets it before any click can arrive.
        if (mApi != null)
            mApi.updateRole(key, value, mRoleInfo.getId());
    }

    /**
     * 存储View
     */
    private class ViewHolder {
        public CustomReportViewForGoalWegiht reportView;
        public CustomTextView goalValue;
        public TextView goalUnit;
        public RulerWheel1 rulerWheel;
        public View sure;
        //体重状态View
        public TextView weightSate;
        public LinearLayout weightSateLl;
    }

    @Override
    public void onSuccess(Object obj, Type lastType) {
        DataEngine dataEngine = DataEngine.getInstance(this);
        // Only a non-null reply of the JsonRoleInfo type is handled; any other reply returns at
        // once and leaves the screen open.
        if (obj == null || lastType != JsonRoleInfo.getType()) {
            return;
        }
        Gson gson = new Gson();
        // The reply is serialised back to JSON and read again as JsonRoleInfo; without a goal in
        // it, only the modify time is copied.
        JsonRoleInfo roleInfo = gson.fromJson(gson.toJson(obj), JsonRoleInfo.class);
        mRoleInfo.setModify_time(roleInfo.getModify_time());
        if (roleInfo.getWeight_goal() != null) {
            mRoleInfo.setWeight_goal(Float.parseFloat(roleInfo.getWeight_goal()));
        }
        dataEngine.updateRole(mRoleInfo);
        // 刷新dataEngine中的全家数据
        if (dataEngine.isMainRole(mRoleInfo)) {
            dataEngine.setMainRole(mRoleInfo);
        }

        dataEngine.setRole(mRoleInfo);
        Intent intentChooseUnit = new Intent();
        intentChooseUnit.setAction("UNIT_CHANGE");
        // A local "UNIT_CHANGE" broadcast notifies any receivers registered for that action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentChooseUnit);
        // UPDATE returns the updated role with RESULT_CODE, ADD just closes the screen, and any
        // other mode opens MainActivity and calls finishAllActivity.
        if (type.equals(UPDATE)) {
            setResult(RESULT_CODE, new Intent().putExtra(RoleInfo.ROLE_KEY, mRoleInfo));
            finish();
        } else if (type.equals(ADD)) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            ActivityBusiness.getInstance().finishAllActivity();
        }
    }

    @Override
    public void onFailure(String tips, int code) {
        // The failure text is shown as a toast and the screen stays open, so the user can try
        // again.
        showToast(tips);
    }
}
