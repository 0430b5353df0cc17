package com.norlafen.btcontrol.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.code.business.ActivityBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.ScreenUtils;

/**
 * Weight unit (kg 1400, lb 1401, jin 1402, st:lb 1403) and length unit (cm 1400, ft/in 1401) of
 * the account. Confirming stores both through DataEngine, uploads them (POST /config/unit) and
 * broadcasts UNIT_CHANGE so the open screens redraw. SET_MODE 0 (settings) then closes; SET_MODE 1
 * (first run after login or register, the account has no member yet) goes on to create the first
 * member.
 */
public class UnitSetActivity extends CommonWhiteActivity {

    public static final String SET_MODE = "SET_MODE";
    public static final int MODE_SETTING = 0;
    public static final int MODE_FIRST_RUN = 1;
    public static final String UNIT_CHANGE = "UNIT_CHANGE";
    /**
     * "REQUST" of the first member. NewRoleAddActivity hands it to the goal screen as
     * REQUST_UPDATE; being neither "UPDATE" nor "ADD", it makes the goal screen open MainActivity
     * and close this chain when the goal is saved (the value the home feed uses for the same end).
     */
    private static final String MAIN_ADD = "MAIN_ADD";

    private int mMode;
    private DataEngine mDataEngine;
    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = getIntent().getIntExtra(SET_MODE, MODE_SETTING);
        if (mMode == MODE_FIRST_RUN) {
            // Registered with the login chain, whose screens the goal screen finishes when it
            // opens MainActivity.
            ActivityBusiness.getInstance().addActivity(this);
        } else {
            ActivityUtil.getInstance().addActivity(this);
        }
        setContentSubView(R.layout.activity_unit_set, getString(R.string.settingUnit));
        initViews();
        initValue();
    }

    private void initViews() {
        mDataEngine = DataEngine.getInstance(this);
        mViewHolder = new ViewHolder();
        mViewHolder.weightGroup = (RadioGroup) findViewById(R.id.unit_weight_rg);
        mViewHolder.lengthGroup = (RadioGroup) findViewById(R.id.unit_length_rg);
        mViewHolder.sure = (TextView) findViewById(R.id.unit_sure_tv);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        mViewHolder.sure.setOnClickListener(this);
    }

    /**
     * Checks the stored units; an unknown value shows as kg / cm.
     */
    private void initValue() {
        switch (mDataEngine.getWeightUnit()) {
            case PrefsUtil.INCH:
                mViewHolder.weightGroup.check(R.id.unit_lb_rb);
                break;
            case PrefsUtil.JIN:
                mViewHolder.weightGroup.check(R.id.unit_jin_rb);
                break;
            case PrefsUtil.ST:
                mViewHolder.weightGroup.check(R.id.unit_st_rb);
                break;
            default:
                mViewHolder.weightGroup.check(R.id.unit_kg_rb);
                break;
        }
        if (mDataEngine.getLengthUnit() == PrefsUtil.INCH) {
            mViewHolder.lengthGroup.check(R.id.unit_inch_rb);
        } else {
            mViewHolder.lengthGroup.check(R.id.unit_cm_rb);
        }
        mViewHolder.sure.setText(mMode == MODE_FIRST_RUN ? R.string.family_next : R.string.family_save);
    }

    @Override
    protected void onOtherClick(View v) {
        if (v == mViewHolder.sure) {
            saveUnit();
        }
    }

    private int getWeightUnit() {
        int checkedId = mViewHolder.weightGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.unit_lb_rb) {
            return PrefsUtil.INCH;
        } else if (checkedId == R.id.unit_jin_rb) {
            return PrefsUtil.JIN;
        } else if (checkedId == R.id.unit_st_rb) {
            return PrefsUtil.ST;
        }
        return PrefsUtil.METRIC;
    }

    private int getLengthUnit() {
        return mViewHolder.lengthGroup.getCheckedRadioButtonId() == R.id.unit_inch_rb ? PrefsUtil.INCH : PrefsUtil.METRIC;
    }

    /**
     * Stores and uploads the checked units and tells the screens. The upload is not waited for:
     * the units apply locally at once, as when a bound scale changes the weight unit.
     */
    private void saveUnit() {
        int weightUnit = getWeightUnit();
        int lengthUnit = getLengthUnit();
        mDataEngine.setWeightUnit(weightUnit);
        mDataEngine.setLengthUnit(lengthUnit);
        new HttpsBusiness(this).updateUnit(lengthUnit, weightUnit);
        Intent intentChooseUnit = new Intent();
        intentChooseUnit.setAction(UNIT_CHANGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentChooseUnit);
        if (mMode == MODE_FIRST_RUN) {
            // This screen stays below the member screen, so back from there returns here; the
            // goal screen closes it with the rest of the chain.
            Intent intent = new Intent(this, NewRoleAddActivity.class);
            intent.putExtra("REQUST", MAIN_ADD);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    private class ViewHolder {
        RadioGroup weightGroup;
        RadioGroup lengthGroup;
        TextView sure;
    }
}
