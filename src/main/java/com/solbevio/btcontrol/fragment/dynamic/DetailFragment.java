/*
 * Base fragment for data detail screens. It inflates a shared layout holding a progress view, a
 * mood icon, a tip text and two name texts, and caches them in a holder. Subclasses get protected
 * helpers to fill those views and to format weights and units through StandardUtil. Every view
 * helper reads mHolder, so they work only after onCreateView has run.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.R;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.view.WeightParamProgressView;
import com.solbevio.view.text.CustomTextView;

/***
 * 不同类型 数据详情的基类
 */
public class DetailFragment extends Fragment {

    /**
     * Null until onCreateView runs, and replaced each time the view is inflated again.
     */
    private ViewHolder mHolder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        mHolder = new ViewHolder();
        mHolder.standardProgress = view.findViewById(R.id.detail_standard_progress);
        mHolder.mooodImage = view.findViewById(R.id.detail_mood);
        mHolder.standardTip = view.findViewById(R.id.detail_standard_tip);
        mHolder.detailName = view.findViewById(R.id.detail_name);
        mHolder.detailNameExplain = view.findViewById(R.id.detail_name_explain);
        return view;
    }

    /**
     * Delegates formatting to the StandardUtil instance for the host activity, passing the unit
     * suffix and scale byte through unchanged.
     */
    protected String getUnitWeight(float weight, String unit, byte scanleValue) {
        return StandardUtil.getInstance(getActivity()).getWeightExchangeValue(weight, unit, scanleValue);
    }

    /**
     * Turns the unit resource id returned by StandardUtil into its display string.
     */
    protected String getUnit() {
        return getString(StandardUtil.getInstance(getActivity()).getWeightExchangeUnit());
    }

    /**
     * Exposes the progress view so subclasses can configure it themselves.
     */
    protected WeightParamProgressView getProgressView() {
        return mHolder.standardProgress;
    }

    /**
     * res is a drawable resource id for the mood icon; the tip text is set alongside it.
     */
    protected void setTipState(int res, String standardTextValue) {
        mHolder.mooodImage.setImageResource(res);
        mHolder .standardTip.setText(standardTextValue);
    }

    protected void setDataName(String textName, String explainName) {
        mHolder.detailName.setText(textName);
        mHolder.detailNameExplain.setText(explainName);
    }

    /**
     * Holds the views found once in onCreateView, so the helpers do not search the layout again.
     */
    private class ViewHolder{
        WeightParamProgressView standardProgress;                                                 //该项详情数据值 进度条 如 体重

        ImageView mooodImage;                                                                     //信息图标
        CustomTextView standardTip;                                                               //提示信息

        CustomTextView detailName;
        CustomTextView detailNameExplain;
    }
}
