/*
 * Bottom dialog that lists one role's records for a single day, chosen from a point on a trend
 * chart. The constructor inflates the layout and loads the current role's records for the time
 * held in the point's X extra. It keeps those whose measurement for currType is above zero, sorts
 * them and hands the list to a RecyclerView adapter. The list is filled before the adapter is
 * built, so the adapter has the final contents when it is created.
 */
package com.norlafen.btcontrol.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.adapter.TrendDetalisDialogAdapter;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.WeightTrendComparableUtilis;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.dialog.BottomDialog;
import com.norlafen.view.utils.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 走势图上的表情详情弹框
 */

public class TrendDetalisDialog extends BottomDialog {
    private RecyclerView list;
    private RoleDataDBUtil dataDB;
    private String currType;
    private Unit poin;
    private List<WeightEntity> dataInfos;
    public TrendDetalisDialog(Context context, String currType, Unit poin) {
        super(context);
        this.currType = currType;
        this.poin = poin;
        View view = LayoutInflater.from(context).inflate(R.layout.trend_detalis_dialog,null);
        addView(view);
        dataDB = RoleDataDBUtil.getInstance(context);
        list = (RecyclerView) view.findViewById(R.id.list);
        // Must exist before initDataInfos runs, because that method appends into it; the adapter
        // is then given this same list.
        dataInfos = new ArrayList<WeightEntity>();
        initDataInfos();
        initAdapter();
    }

    private void initAdapter() {
        TrendDetalisDialogAdapter adapter = new TrendDetalisDialogAdapter(context,dataInfos,currType);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    /**
     * Queries by the current role's id from DataEngine and the point's getExtX() value. Each
     * branch tests the field matching currType and drops zero or negative values: for "fat", an
     * entry with axunge 0 is skipped. A currType matching no branch leaves the list empty. The
     * list is never cleared, so a second call appends the day's entries again.
     */
    public void initDataInfos() {
        List<WeightEntity> infos = dataDB.findDayRoleDataAllByRoleIdAndTime(DataEngine.getInstance(context).getCurRole().getId(),poin.getExtX());
        for (WeightEntity mWeightInfo : infos) {
            if (currType == "weight") {
                if (mWeightInfo.getWeight() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            } else if (currType == "fat") {
                if (mWeightInfo.getAxunge() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            } else if (currType == "muscle") {
                if (mWeightInfo.getMuscle() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            } else if (currType == "metabolism") {
                if (mWeightInfo.getMetabolism() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            } else if (currType == "water") {
                if (mWeightInfo.getWater() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            } else if (currType == "bmi") {
                if (mWeightInfo.getBmi() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            } else if (currType == "viscera") {
                if (mWeightInfo.getViscera() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            } else if (currType == "bone") {
                if (mWeightInfo.getBone() > 0) {
                    dataInfos.add(mWeightInfo);
                }
            }
        }
        // 排序
        Collections.sort(dataInfos, new WeightTrendComparableUtilis());
    }


}
