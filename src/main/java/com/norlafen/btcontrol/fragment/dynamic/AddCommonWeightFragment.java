/*
 * Lets the user enter a weight by hand on a ruler wheel for units other than the st type, and
 * saves it as a weight record. onCreateView binds the views and then seeds the ruler and text from
 * the current role's last stored weight. Each ruler change rewrites the text. sureClick later
 * reads that text back, converts jin and pound values to kilograms and passes the result to
 * DataEngine.onAddWeight.
 */
package com.norlafen.btcontrol.fragment.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norlafen.btcontrol.R;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.ruler.RulerWheel1;
import com.norlafen.view.text.CustomTextView;

/***
 * 手动测量 称量类型 其他类型(非st类型)
 */
public class AddCommonWeightFragment extends Fragment implements RulerWheel1.OnWheelScrollListener {
    private static final String TAG = "AddCommonWeightFragment";
    /**
     * Set by sureClick to the value handed to DataEngine: kilograms for jin and pound input, and
     * the entered value for any other unit.
     */
    public float weight;
    /**
     * The value in the display unit as text, taken before any conversion; for example "130.0" for
     * 130 pounds.
     */
    public String scaleValue;
    public WeightEntity weightEntity;
    public byte scaleProperty;
    private View mParentView;
    private String currWeightUnit;                                                               //添加数据的默认度量衡单位
    CustomTextView weightValue;
    TextView unitText;                                                                      //显示体重文本 单位
    RulerWheel1 rulerWheel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.common_hand_add_weight, container, false);
        // initView must run first because initValue writes into the views it binds.
        initView();
        initValue();
        return mParentView;
    }

    private void initView() {
        weightValue = mParentView.findViewById(R.id.weightValue);
        unitText = mParentView.findViewById(R.id.unitText);
        rulerWheel = mParentView.findViewById(R.id.rulerWheel);
    }

    //初始化数据
    private void initValue() {
        currWeightUnit = getString(StandardUtil.getInstance(getActivity()).getWeightExchangeUnit());
        // The ruler's upper bound is 200 kg converted into the display unit and truncated to an
        // int.
        int maxValue = (int) StandardUtil.getWeightExchangeValue(getActivity(), 200.0F);

        // This local variable shadows the field of the same name; the field is only assigned in
        // sureClick.
        WeightEntity weightEntity = RoleDataDBUtil.getInstance(getActivity()).findLastRoleDataByRoleId(DataEngine.getInstance(getActivity()).getCurRole());
        float historyWeight = 0;
        if (weightEntity != null) {
            historyWeight = weightEntity.getWeight();
        }

        // With no record, or a stored weight of 0, the start falls back to 60 kg when the role's
        // sex is "男" and to 50 kg otherwise.
        if (historyWeight == 0) {
            if (DataEngine.getInstance(getActivity()).getCurRole().getSex().equals("男")) {
                historyWeight = 60;
            } else {
                historyWeight = 50;
            }
        }
        unitText.setText(currWeightUnit);                                                                 //单位设置

        rulerWheel.setValue(StandardUtil.getInstance(getActivity()).getWeightExchangeValue(getActivity(), historyWeight), maxValue);
        weightValue.setText(StandardUtil.getWeightExchangeValue(getActivity(), historyWeight, "", (byte) 1));
        rulerWheel.setScrollingListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public WeightEntity sureClick() {
        // Reads the number back from the text rather than the ruler, so it holds whatever
        // initValue or onChanged last wrote; non-numeric text makes Float.valueOf throw
        // NumberFormatException.
        float value = Float.valueOf(weightValue.getText() == null ? "0" : weightValue.getText().toString()
                );

        weight = value;
        scaleValue = value + "";
        scaleProperty = 1;
        // A zero reading is rejected with a toast and a null return, so callers must check the
        // result.
        if (weight == 0) {
            Toast.makeText(getActivity(), R.string.reset_target, Toast.LENGTH_SHORT).show();
            return null;
        } else if (currWeightUnit.equals(getString(R.string.jin))) {
            scaleProperty = 9;
            weight = value / 2;
        } else if (currWeightUnit.equals(getString(R.string.pounds))) {
            scaleProperty = 17;
            weight = StandardUtil.getInstance(getActivity()).getExchangeWeight(value, "LB", "KG");
        }
        weightEntity = DataEngine.getInstance(getActivity()).onAddWeight(weight, scaleValue, scaleProperty, DataEngine.getInstance(getActivity()).getCurRole());

        return weightEntity;
    }

    @Override
    public void onChanged(RulerWheel1 rulerWheel1, int oldValue, int newValue) {
        // The ruler counts in tenths of a unit, so a new value of 655 shows as "65.5".
        weightValue.setText(String.valueOf((float) newValue / 10));
    }

    @Override
    public void onScrollingStarted(RulerWheel1 rulerWheel) {

    }

    @Override
    public void onScrollingFinished(RulerWheel1 rulerWheel) {

    }


}
