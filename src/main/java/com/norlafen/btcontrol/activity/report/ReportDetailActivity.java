/*
 * Shows the detail breakdown of one weight record. The record arrives as a Parcelable extra under
 * HistoryRecyclerviewAdapter.ITEM_DATA, and its role is looked up through DataEngine.
 * DataEngine.onRoleDateItem then turns the pair into the item maps that
 * StandardRecyclerviewAdapter displays. The adapter reports item taps back through onItemClick,
 * which keeps the selected index and hands it back to the adapter.
 */
package com.norlafen.btcontrol.activity.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.adapter.DynamicRecyclerAdapter;
import com.norlafen.btcontrol.adapter.HistoryRecyclerviewAdapter;
import com.norlafen.btcontrol.adapter.StandardRecyclerviewAdapter;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import java.util.List;
import java.util.Map;

public class ReportDetailActivity extends CommonWhiteActivity implements View.OnClickListener, DynamicRecyclerAdapter.WeightCallBack {
    public static final String TAG = "ReportDetailActivity";
    public DataEngine mDataEngine;
    private RecyclerView recyclerView;
    private WeightEntity mWeightEntity;
    private RoleInfo mRoleInfo;
    private StandardRecyclerviewAdapter adapter;
    private List<Map<String, Object>> dataMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        setContentSubView(R.layout.activity_report_detail_new,getString(R.string.Details));
        recyclerView=findViewById(R.id.recyclerView);
        initValue();
    }

    private void initValue() {
        mDataEngine=DataEngine.getInstance(this);
        mWeightEntity=getIntent().getParcelableExtra(HistoryRecyclerviewAdapter.ITEM_DATA);
        mRoleInfo = mDataEngine.findRole(mWeightEntity.getRole_id());
        dataMap = getDataMap();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StandardRecyclerviewAdapter(this,mRoleInfo,mWeightEntity,dataMap,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null when either the role or the record is missing, for example when no role matches
     * the record's role id. Otherwise the items come from DataEngine.onRoleDateItem.
     */
    public List<Map<String, Object>> getDataMap() {
        List<Map<String, Object>> data = null;
        if(mRoleInfo != null && mWeightEntity != null){
            data = mDataEngine.onRoleDateItem(mWeightEntity, mRoleInfo);
        }
        return data;
    }

    @Override
    public void onDelete(WeightEntity weightEntity) {

    }

    /**
     * Index of the selected item, or -1 when none is selected.
     */
    int checkIndex =-1;
    @Override
    public void onItemClick(int index) {
        // Tapping the selected item again clears the selection: with checkIndex at 3, a tap on 3
        // sets -1 and a tap on 5 sets 5. Either way the list scrolls to the tapped item before the
        // adapter gets the new index.
        checkIndex = checkIndex!=index?index:-1;
        recyclerView.smoothScrollToPosition(index);
        adapter.refreshIndex(checkIndex);
    }
}
