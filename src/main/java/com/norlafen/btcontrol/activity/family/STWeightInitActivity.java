/*
 * Lets the user pick a goal weight on two wheels and saves it for the role passed in the launching
 * Intent. The first wheel's adapter is built with the bounds 0 and 31, and the second wheel holds
 * the strings "0.0" to "13.9". onCreate binds the views, then initValue reads the role and mode,
 * labels the status bar from the role's height, and seeds both wheels from the stored or default
 * goal. Each wheel change rebuilds an "a:b" string, shows it, and recolours the status badge from
 * its WeightUnitUtil.ST2KG value. Confirm converts the shown text with ST2KG and uploads it, and
 * onSuccess stores the reply, broadcasts "UNIT_CHANGE" and leaves by a route chosen from the mode
 * string.
 */
package com.norlafen.btcontrol.activity.family;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btlib.util.WeightUnitUtil;
import com.norlafen.code.business.ActivityBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.ViewUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.json.JsonRoleInfo;
import com.norlafen.view.CustomReportViewForGoalWegiht;
import com.norlafen.view.adapter.WheelViewAdapter;
import com.norlafen.view.adapter.WheelViewStringTextAdapter;
import com.norlafen.view.text.CustomTextView;
import com.norlafen.view.wheel.TosAdapterView;
import com.norlafen.view.wheel.WheelView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 目标体重设置
 */
public class STWeightInitActivity extends CommonWhiteActivity implements ApiImplListener, TosAdapterView.OnItemSelectedListener {

    private static final String TAG = "STWeightInitActivity";

    /**
     * Intent extra keys: REQUST_MSG carries the RoleInfo parcelable and REQUST_UPDATE the mode
     * string, which onSuccess compares with UPDATE and "ADD".
     */
    public static final String REQUST_MSG = "REQUST_MSG";
    public static final String REQUST_UPDATE = "REQUST_UPDATE";
    public static final String UPDATE = "UPDATE";

    private StandardUtil mStandardUtil;
    private String currWeightUnit; // 当前使用的体重单位LB、kg、斤

    private ViewHolder mViewHolder;

    // 上传参数
    private RoleInfo mRoleInfo;
    // 接口
    private HttpsBusiness mApi;
    /**
     * Mode from the REQUST_UPDATE extra; initValue and onSuccess call equals on it, so the
     * launcher has to supply it.
     */
    private String type;

    private String leve1, leve2;  // 2个分割区间
    /**
     * Three colour resource ids, given both to the bar view and to getHealthStatus, whose result
     * supplies the badge colour.
     */
    private ArrayList<Integer> colors1;

    private WheelViewAdapter ysAdapter;
    private WheelViewStringTextAdapter bAdapter;

    /**
     * ysValue is the part before the colon and bValue the part after it; onItemSelected joins them
     * as "ysValue:bValue" for the text and the badge.
     */
    private int ysValue;
    private List<String> bData;
    private float bValue;

    /**
     * Text colour for the centred wheel item and for all other items; the second is black with
     * alpha 0x64.
     */
    private int centerColer = 0xFF000000;
    private int othersColor = 0x64000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the finishAllActivity call in onSuccess close this screen along
        // with the rest.
        ActivityBusiness.getInstance().addActivity(this);
        setContentSubView(R.layout.activity_goal_st, getString(R.string.reportGoalWeight));
        mStandardUtil = StandardUtil.getInstance(this);
        // initView has to run first, because initValue writes into the views that mViewHolder
        // holds.
        initView();
        initValue();
    }

    /**
     * 初始化参数
     */
    private void initValue() {
        mRoleInfo = getIntent().getParcelableExtra(REQUST_MSG);
        type = getIntent().getStringExtra(REQUST_UPDATE);
        // The two weights returned for the role's height become the bar's two bottom labels and,
        // once stripped, the split points leve1 and leve2.
        float[] standard = StandardUtil.getInstance(this).getWeightStandard(mRoleInfo.getHeight());
        currWeightUnit = getString(mStandardUtil.getWeightExchangeUnit());
        String dataNet01 = StandardUtil.getWeightExchangeValue(this, standard[0], "", (byte) 1);
        String dataNet02 = StandardUtil.getWeightExchangeValue(this, standard[1], "", (byte) 1);
        String text01 = dataNet01 + currWeightUnit;
        String text02 = dataNet02 + currWeightUnit;
        float weight_goal = mRoleInfo.getWeight_goal();
        // In ADD mode, or while no goal is set, the goal shown is the sex-based default, 60 for
        // "男" and 50 otherwise.
        if (type.equals("ADD") || weight_goal == 0) {
            if (mRoleInfo.getSex().equals("男")) {
                weight_goal = 60;
            } else {
                weight_goal = 50;
            }
        }

        colors1 = new ArrayList<>();
        colors1.add(R.color.corState_1);
        colors1.add(R.color.corState_2);
        colors1.add(R.color.corState_4);
        /**
         *条形图刻度标记
         */
        String[] mLeftStr = new String[]{"", "", ""};
        /**
         *条形图辅助信息
         */
        String[] mBottomStr = new String[]{text01, text02};
        mViewHolder.reportView.setColors(colors1);
        mViewHolder.reportView.setBottomMiddleStr(mBottomStr);
        mViewHolder.reportView.setContent(null, mLeftStr, null, 0, -1);
        mViewHolder.goalUnit.setText(currWeightUnit);
        // 切割要查看什么值从哪切下去
        if (LanguageUIUtil.getInstance(this).isArOrIw()) {
            leve1 = ViewUtil.canleArStr(mBottomStr[0]);
            leve2 = ViewUtil.canleArStr(mBottomStr[1]);
        } else {
            // Whatever form remains has to be one that ST2KG accepts, because changeWeightSate
            // converts leve1 and leve2 with it on every refresh.
            leve1 = ViewUtil.canleStr(mBottomStr[0]).substring(0, ViewUtil.canleStr(mBottomStr[0]).length() - 1);
            leve2 = ViewUtil.canleStr(mBottomStr[1]).substring(0, ViewUtil.canleStr(mBottomStr[1]).length() - 1);
        }

        LogUtil.i(TAG, "++leve1++" + leve1 + "++leve2++" + leve2);

        //获取目标体重
        String weight = StandardUtil.getWeightExchangeValue(this, weight_goal, "", (byte) 1);
        refreshGoalText(weight, weight_goal);
        initWheelView(weight_goal);
    }

    // 刷新目标体重的值
    public void refreshGoalText(String weightValue, float weightValue02) {
        // This text is what the confirm button later converts with ST2KG, so it has to stay in the
        // "a:b" form.
        mViewHolder.goalValue.setText(weightValue);
        changeWeightSate(weightValue02, colors1);
    }

    // 根据英石换算成kg，动态改变“标准体重”的状态
    private void changeWeightSate(float weightValue, ArrayList<Integer> colors) {
        // The bounds are converted here with ST2KG, while callers pass the goal already as a
        // number. Entry 0 of the result is used as a string resource id and entry 1 as a colour
        // resource id.
        List listArray = mStandardUtil.getHealthStatus(WeightUnitUtil.ST2KG(leve1), WeightUnitUtil.ST2KG(leve2), weightValue, colors);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A radius far larger than the badge's height gives it fully rounded ends.
        gradientDrawable.setCornerRadius(100.0f);
        gradientDrawable.setColor(getResources().getColor((Integer) listArray.get(1)));
        mViewHolder.weightSateLl.setBackgroundDrawable(gradientDrawable);
        mViewHolder.weightSate.setText((Integer) listArray.get(0));
    }

    private void initWheelView(float weightValue) {
        // onWeight returns the goal as "a:b" text. Only when it splits into exactly two parts are
        // ysValue and bValue taken from it; otherwise they keep their previous values, which are 0
        // on the first call.
        String weight = StandardUtil.onWeight(this, weightValue, "", (byte) 1);  //6:1
        String[] baseParentStr = weight.split(":");

        if (baseParentStr.length == 2) {
            ysValue = Integer.parseInt(baseParentStr[0]);
            bValue = Float.parseFloat(baseParentStr[1]);
        }
        ysAdapter = new WheelViewAdapter(this, 0, 31);  //表示最大31的最小0
        ysAdapter.setGravity(Gravity.CENTER);

        mViewHolder.ysWheelView.setAdapter(ysAdapter);
        // The value is used directly as the position, which holds because the adapter's range
        // starts at 0.
        mViewHolder.ysWheelView.setSelection(ysValue);
        ysAdapter.setTextColor(ysValue, centerColer, othersColor);
        mViewHolder.ysWheelView.setBackgroundColor(Color.TRANSPARENT);
        mViewHolder.ysWheelView.setOnItemSelectedListener(this);

        bData = getBString();

        bAdapter = new WheelViewStringTextAdapter(this, bData);
        mViewHolder.bWheelview.setBackgroundColor(Color.TRANSPARENT);
        mViewHolder.bWheelview.setAdapter(bAdapter);
        // The list is searched with bValue+"", so a float 6.0f becomes "6.0" and matches the entry
        // at index 60.
        mViewHolder.bWheelview.setSelection(bData.indexOf(bValue+""));
        bAdapter.setTextColor(bData.indexOf(bValue+""), centerColer, othersColor);
        mViewHolder.bWheelview.setOnItemSelectedListener(this);
    }

    /**
     * Builds 140 strings from "0.0" to "13.9", with i from 0 to 13 and j from 0 to 9, so entry
     * "i.j" sits at index i*10+j.
     */
    public List<String> getBString(){
        List<String> data = new ArrayList<>();
        for (int i = 0; i <= 13; i++) {
            for (int j = 0; j <= 9; j++) {
                data.add(i + "." + j);
            }
        }
        return data;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.reportView = (CustomReportViewForGoalWegiht) findViewById(R.id.reportView);
        mViewHolder.goalValue = (CustomTextView) findViewById(R.id.goal_weight_ruler_value);
        mViewHolder.goalUnit = (TextView) findViewById(R.id.goal_weight_ruler_unit);
        mViewHolder.ysWheelView = findViewById(R.id.ysWheelView);
        mViewHolder.bWheelview = findViewById(R.id.bWheelview);
        mViewHolder.sure = (TextView) findViewById(R.id.goal_sure);
        //体重状态View
        mViewHolder.weightSate = (TextView) findViewById(R.id.weight_state);
        mViewHolder.weightSateLl = (LinearLayout) findViewById(R.id.weight_state_ll);

        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        // The activity itself is the click listener; onOtherClick tells the confirm button apart
        // from other views by identity.
        mViewHolder.sure.setOnClickListener(this);
        //接口
        mApi = new HttpsBusiness(this);
        // Results of updateRole come back through this listener to onSuccess or onFailure.
        mApi.setApiImplListener(this);
    }

    @Override
    public void onOtherClick(View v) {
        // Any view other than the confirm button closes the screen without saving.
        if (v == mViewHolder.sure) {
            LogUtil.i(TAG, "+++++"+mViewHolder.goalValue.getText().toString());
            // The shown "a:b" text is converted with ST2KG before upload; a result of exactly 0
            // shows the reset hint instead of uploading.
            float netWeight = WeightUnitUtil.ST2KG(mViewHolder.goalValue.getText().toString());
            LogUtil.i(TAG, "+++++"+netWeight);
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

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        // The wheel is told apart by parent identity, and any parent other than ysWheelView is
        // treated as the second wheel.
        if (parent == mViewHolder.ysWheelView) {
            ysAdapter.setTextColor(position, centerColer, othersColor);
            ysAdapter.setGravity(Gravity.CENTER);
            ysValue = (int) ysAdapter.getItem(position);
            // When the first wheel reaches 31, the second is capped at 7, so the highest pair is
            // "31:7.0". For example, choosing 31 while bValue is 9.5 snaps the second wheel to
            // "7.0" at index 70.
            if (ysValue == 31 && bValue > 7){
                bValue = 7;
                mViewHolder.bWheelview.setSelection(bData.indexOf(bValue+""));
                bAdapter.setTextColor(bData.indexOf(bValue+""), centerColer, othersColor);
            }
        } else {
            bAdapter.setTextColor(position, centerColer, othersColor);
            bAdapter.setGravity(Gravity.CENTER);
            // Entries are strings such as "9.5", which are parsed back to a float here.
            bValue = Float.parseFloat(bAdapter.getItem(position).toString());
            if (ysValue == 31 && bValue > 7){
                bValue = 7;
                mViewHolder.bWheelview.setSelection(bData.indexOf(bValue+""));
                bAdapter.setTextColor(bData.indexOf(bValue+""), centerColer, othersColor);
            }
        }
        // The text and the badge both come from the same string, for example "10:7.0", so they
        // always agree.
        refreshGoalText(ysValue+ ":" + bValue, WeightUnitUtil.ST2KG(ysValue+ ":" + bValue));
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }

    /**
     * 存储View
     */
    private class ViewHolder {
        public CustomReportViewForGoalWegiht reportView;
        public CustomTextView goalValue;
        public TextView goalUnit;
        public WheelView ysWheelView, bWheelview;
        public TextView sure;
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
        // The reply is serialised back to JSON and read again as JsonRoleInfo, whatever object
        // type it arrived as.
        JsonRoleInfo roleInfo = gson.fromJson(gson.toJson(obj), JsonRoleInfo.class);
        mRoleInfo.setModify_time(roleInfo.getModify_time());
        // The goal comes back as text and is parsed to a float; when it is absent, only the modify
        // time is taken from the reply.
        if (roleInfo.getWeight_goal() != null) {
            LogUtil.i(TAG, "+++++"+roleInfo.getWeight_goal());
            mRoleInfo.setWeight_goal(Float.parseFloat(roleInfo.getWeight_goal()));
        }
        dataEngine.updateRole(mRoleInfo);
        LogUtil.i(TAG, "++更新数据库后++" + dataEngine.getCurRole().getWeight_goal());
        // 刷新dataEngine中的全家数据
        if (dataEngine.isMainRole(mRoleInfo)) {
            dataEngine.setMainRole(mRoleInfo);
            LogUtil.i(TAG, "++更新数据库后++" + dataEngine.getMainRole().getWeight_goal());
        }

        dataEngine.setRole(mRoleInfo);
        Intent intentChooseUnit = new Intent();
        // A local "UNIT_CHANGE" broadcast notifies any receivers registered for that action.
        intentChooseUnit.setAction("UNIT_CHANGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentChooseUnit);
        // UPDATE returns the updated role with result code 0, "ADD" just closes the screen, and
        // any other mode opens MainActivity and calls finishAllActivity.
        if (type.equals(UPDATE)) {
            setResult(0, new Intent().putExtra(RoleInfo.ROLE_KEY, mRoleInfo));
            finish();
        } else if (type.equals("ADD")) {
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
