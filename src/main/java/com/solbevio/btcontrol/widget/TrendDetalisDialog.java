/*
 * Shows a BottomDialog with the readings behind one trend point: its day, its average value in the
 * chosen metric's unit, and a curve of that day's records. The three-argument constructor inflates
 * the layout and then calls initDataInfos, which loads the current role's records for the point's
 * day, keeps those with a positive value for the metric named by currType, sorts them and turns
 * them into chart points in units. The header texts are then filled from trendPoint and currType.
 * The chart is fed last because units is only assigned inside initDataInfos.
 */
package com.solbevio.btcontrol.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solbevio.btcontrol.R;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.PointUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.code.util.WeightTrendComparableUtilis;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.dialog.BottomDialog;
import com.solbevio.view.text.CustomTextView;
import com.solbevio.view.utils.Unit;
import com.solbevio.view.utils.WeightTrendTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrendDetalisDialog extends BottomDialog {

    private CustomTextView dateText;
    private CustomTextView aveText;
    private LinearLayout bgLayout;
    private BodyroundTrendView trendView;
    private List<WeightEntity> dataInfos;
    private RoleDataDBUtil dataDB;
    private String currType;
    private Unit trendPoint;
    private List<PointUtil> units;

    /**
     * Leaves trendPoint, currType, the views and units unset, so only the three-argument
     * constructor prepares any content.
     */
    public TrendDetalisDialog(Context context) {
        super(context);
    }

    public TrendDetalisDialog(Context context, Unit trendPoint, String currType) {
        super(context);
        this.currType = currType;
        this.trendPoint = trendPoint;
        View view = LayoutInflater.from(context).inflate(R.layout.trend_detalis_dialog, null);
        addView(view);
        dataDB = RoleDataDBUtil.getInstance(context);
        dateText = view.findViewById(R.id.dateText);
        aveText = view.findViewById(R.id.aveText);
        bgLayout = view.findViewById(R.id.bgLayout);
        trendView = view.findViewById(R.id.trendView);

        dataInfos = new ArrayList<>();
        initDataInfos();
        // getExtX holds the day as yyyy-MM-dd, and it is shown as yyyy/MM/dd for a Chinese
        // interface and as MM/dd/yyyy otherwise.
        dateText.setText(TimeUtil.dateFormatChange(trendPoint.getExtX(), "yyyy-MM-dd", LanguageUIUtil.getInstance(context).isChinese() ? "yyyy/MM/dd" : "MM/dd/yyyy"));
        setAveTextView();
        trendView.setCurveTag(true);
        // units is empty when no record of that day has a positive value for the metric, and then
        // the curve gets no data at all.
        if (units.size() > 0) {
            trendView.setData(units, R.color.trend_color_bg, R.color.trend_metabolism_rg_color);
        }
    }

    /**
     * Chooses the suffix from currType: weight and bone are converted by StandardUtil into the
     * user's weight unit and get its label, fat, muscle and water get "%", metabolism gets the
     * kilocalorie string, and bmi and viscera get the bare number. Any other type leaves aveStr
     * empty, so only the label and colon appear.
     */
    private void setAveTextView() {
        String type = this.currType;
        String aveStr = "";
        if (type == "weight") {
            aveStr = StandardUtil.getInstance(context).getWeightExchangeValue(context, trendPoint.getValue(), "", (byte) 1) + " " + context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        } else if (type == "bmi") {
            aveStr = trendPoint.getValue() + "";
        } else if (type == "fat") {
            aveStr = trendPoint.getValue() + "%";
        } else if (type == "muscle") {
            aveStr = trendPoint.getValue() + "%";
        } else if (type == "metabolism") {
            aveStr = trendPoint.getValue() + context.getString(R.string.sportKilocalorie);
        } else if (type == "water") {
            aveStr = trendPoint.getValue() + "%";
        } else if (type == "viscera") {
            aveStr = trendPoint.getValue() + "";
        } else if (type == "bone") {
            aveStr = StandardUtil.getInstance(context).getWeightExchangeValue(context, trendPoint.getValue(), "", (byte) 1) + " " + context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        }
        aveText.setText(context.getString(R.string.trendAverage) + ":" + aveStr);
    }


    /**
     * Appends to dataInfos without clearing it, so each extra call adds that day's matches again
     * before sorting and converting.
     */
    public void initDataInfos() {
        List<WeightEntity> list = dataDB.findDayRoleDataAllByRoleIdAndTime(DataEngine.getInstance(context).getCurRole().getId(), trendPoint.getExtX());
        for (WeightEntity weightEntity : list) {
            String type = this.currType;
            if (type == "weight") {
                // A zero or negative value counts as not measured, so that record is left out of
                // the curve for this metric.
                if (weightEntity.getWeight() > 0) {
                    dataInfos.add(weightEntity);
                }
            } else if (type == "fat") {
                // The fat metric is read from getAxunge.
                if (weightEntity.getAxunge() > 0) {
                    dataInfos.add(weightEntity);
                }
            } else if (type == "muscle") {
                if (weightEntity.getMuscle() > 0) {
                    dataInfos.add(weightEntity);
                }
            } else if (type == "metabolism") {
                if (weightEntity.getMetabolism() > 0) {
                    dataInfos.add(weightEntity);
                }
            } else if (type == "water") {
                if (weightEntity.getWater() > 0) {
                    dataInfos.add(weightEntity);
                }
            } else if (type == "bmi") {
                if (weightEntity.getBmi() > 0) {
                    dataInfos.add(weightEntity);
                }
            } else if (type == "viscera") {
                if (weightEntity.getViscera() > 0) {
                    dataInfos.add(weightEntity);
                }
            } else if (type == "bone") {
                if (weightEntity.getBone() > 0) {
                    dataInfos.add(weightEntity);
                }
            }
        }

        // Sorting comes before the conversion, so the chart points follow the comparator's order.
        Collections.sort(dataInfos, new WeightTrendComparableUtilis());
        units = WeightTrendTypeUtils.getTrendDetalisEnityByWeightEntity(context, this.currType, dataInfos);
    }
}
