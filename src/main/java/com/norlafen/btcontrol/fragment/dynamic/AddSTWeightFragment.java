/*
 * Lets the user enter a weight by hand in the two-part st format and saves it as a weight record.
 * One wheel picks a whole part from 0 to 31 and the other a second part from 0.0 to 13.9. The
 * starting pick comes from the current role's last weight, which StandardUtil.onWeight formats as
 * "a:b". Each selection updates ysValue or bValue, caps the pair at 31:7.0 and rewrites the
 * display text. sureClick later converts that text with WeightUnitUtil.ST2KG and passes it to
 * DataEngine.onAddWeight.
 */
package com.norlafen.btcontrol.fragment.dynamic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norlafen.btcontrol.R;
import com.norlafen.btlib.util.WeightUnitUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.adapter.WheelViewAdapter;
import com.norlafen.view.adapter.WheelViewStringTextAdapter;
import com.norlafen.view.text.CustomTextView;
import com.norlafen.view.wheel.TosAdapterView;
import com.norlafen.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/***
 * 手动测量 称量类型 st类型
 */

public class AddSTWeightFragment extends Fragment implements TosAdapterView.OnItemSelectedListener {
    private static final String TAG = "AddSTWeightFragment";
    /**
     * Text colours for the selected wheel item and for all other items, reapplied after every
     * selection.
     */
    private int centerColer = 0xff000000, othersColor = 0x64000000;
    private View mParentView;
    WheelView ysWheelView;
    WheelView bWheelview;
    CustomTextView heightTextViewFeet;
    CustomTextView heightTextViewInch;
    private WheelViewAdapter ysAdapter;
    private WheelViewStringTextAdapter bAdapter;

    public float weight;
    public String scaleValue;
    /**
     * Whole part picked on the first wheel, from 0 to 31.
     */
    public int ysValue;
    /**
     * Second part, one of the "i.j" strings from getBString parsed to a float.
     */
    private float bValue;
    public WeightEntity weightEntity;
    private List<String> bData;

    public byte scaleProperty;
    CustomTextView weightValue;
    TextView unitText;                                                                       //显示体重文本 单位
    private String currWeightUnit;                                                               //添加数据的默认度量衡单位


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.st_hand_add_weight, container, false);
        initView();
        initValue();
        return mParentView;
    }

    private void initView() {
        weightValue = mParentView.findViewById(R.id.weightValue);
        unitText = mParentView.findViewById(R.id.unitText);

        ysWheelView = mParentView.findViewById(R.id.ysWheelView);
        heightTextViewFeet = mParentView.findViewById(R.id.height_text_view_feet);
        bWheelview = mParentView.findViewById(R.id.bWheelview);
        heightTextViewInch = mParentView.findViewById(R.id.height_text_view_inch);
    }

    public WeightEntity sureClick() {
        // Only a 0 and 0.0 pick is rejected, with a toast and a null return, so callers must check
        // the result.
        if (ysValue == 0 && bValue == 0) {
            Toast.makeText(getActivity(), R.string.reset_target, Toast.LENGTH_SHORT).show();
            return null;
        }
        scaleProperty = 25;
        // scaleValue keeps the pick as "ys:b", for example "10:5.0". weight is derived from the
        // display text, which holds the same pair once a wheel has moved.
        scaleValue = ysValue + ":" + bValue;
        weight = WeightUnitUtil.ST2KG(weightValue.getText().toString());
        weightEntity = DataEngine.getInstance(getActivity()).onAddWeight(weight, scaleValue, scaleProperty, DataEngine.getInstance(getActivity()).getCurRole());
        return weightEntity;
    }

    private void initValue() {
        float historyWeight = 0;
        WeightEntity weightEntity = RoleDataDBUtil.getInstance(getActivity()).findLastRoleDataByRoleId(DataEngine.getInstance(getActivity()).getCurRole());
        if (weightEntity != null) {
            historyWeight = weightEntity.getWeight();
        }
        // Same fallback as the ruler screen: with no record or a weight of 0, the start is 60 kg
        // for "男" and 50 kg otherwise.
        if (historyWeight == 0) {
            if (DataEngine.getInstance(getActivity()).getCurRole().getSex().equals("男")) {
                historyWeight = 60;
            } else {
                historyWeight = 50;
            }
        }

        //默认单位
        currWeightUnit = getString(StandardUtil.getInstance(getActivity()).getWeightExchangeUnit());
        unitText.setText(currWeightUnit);                                                                 //单位设置

        // The text is filled before initWheelView, which formats the same kilogram value again to
        // place the wheels.
        refreshGoalText(StandardUtil.getWeightExchangeValue(getActivity(), historyWeight, "", (byte) 1));                  //目标值
        initWheelView(historyWeight);
    }

    public void refreshGoalText(String value) {
        weightValue.setText(value);
    }

    /***
     * 滚轮初始
     */
    private void initWheelView(float scalrKgWeightValue) {
        StandardUtil system = StandardUtil.getInstance(getActivity());

        String weightValue = system.onWeight(getActivity(), scalrKgWeightValue, "", (byte) 1);

        // Only a string with exactly one colon sets the two values; anything else leaves them as
        // they were, which is 0 on a fresh fragment.
        String[] weights = weightValue.split(":");
        if (weights.length == 2) {
            ysValue = Integer.parseInt(weights[0]);
            bValue = Float.parseFloat(weights[1]);
        }

        // The items run from 0 to 31, so a wheel position equals its ysValue.
        ysAdapter = new WheelViewAdapter(getActivity(), 0, 31);
        ysAdapter.setGravity(Gravity.CENTER);
        ysWheelView.setAdapter(ysAdapter);

        ysWheelView.setSelection(ysValue);
        ysAdapter.setTextColor(ysValue, centerColer, othersColor);

        ysWheelView.setBackgroundColor(Color.TRANSPARENT);
        ysWheelView.setOnItemSelectedListener(this);

        bData = getBString();
        bAdapter = new WheelViewStringTextAdapter(getActivity(), bData);

        bWheelview.setBackgroundColor(Color.TRANSPARENT);
        bWheelview.setAdapter(bAdapter);

        // The second wheel is placed by matching Float.toString output against the list; for
        // example, 5.0f gives "5.0" at index 50.
        bWheelview.setSelection(bData.indexOf("" + bValue));
        bAdapter.setTextColor(bData.indexOf("" + bValue), centerColer, othersColor);
        bWheelview.setOnItemSelectedListener(this);

    }

    /**
     * Builds the 140 strings "0.0" to "13.9" in order, so whole part i with tenth j sits at index
     * i*10+j.
     */
    public List<String> getBString() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i <= 13; i++) {
            for (int j = 0; j <= 9; j++) {
                list.add(i + "." + j);
            }
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(TosAdapterView<?> adapterView, View view, int i, long l) {

        // Both wheels share this listener, so the adapter view tells which one moved.
        if (adapterView == ysWheelView) {
            ysAdapter.setTextColor(i, centerColer, othersColor);
            ysAdapter.setGravity(Gravity.CENTER);
            ysValue = (int) ysAdapter.getItem(i);
            // When the first wheel shows 31, the second part is capped at 7.0 and its wheel is
            // moved there; a pick of 9.3 becomes 7.0.
            if (ysValue == 31 && bValue > 7) {
                bValue = 7.0f;
                bWheelview.setSelection(bData.indexOf("" + bValue));
                bAdapter.setTextColor(bData.indexOf("" + bValue), centerColer, othersColor);

            }
        } else {
            bAdapter.setTextColor(i, centerColer, othersColor);
            bAdapter.setGravity(Gravity.CENTER);
            bValue = Float.parseFloat(bAdapter.getItem(i).toString());
            // The same cap applies when the second wheel moves while the first shows 31.
            if (ysValue == 31 && bValue > 7) {
                bValue = 7.0f;
                bWheelview.setSelection(bData.indexOf("" + bValue));
                bAdapter.setTextColor(bData.indexOf("" + bValue), centerColer, othersColor);
            }
        }
        // The text is rebuilt from both fields after every selection, so it shows the capped pair.
        refreshGoalText(ysValue + ":" + bValue);
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> adapterView) {

    }
}
