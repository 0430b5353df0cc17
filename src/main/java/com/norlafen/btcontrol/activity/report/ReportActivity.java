/*
 * Shows the weight history as a list grouped by month, loading it in pages and letting the user
 * collapse months and delete entries. LoadMoreTask reads each page off the UI thread and tidyMap
 * merges it into monthMap. iteratorMap then rebuilds historyHelps, the list the adapter displays,
 * from the whole map. The first page is requested at start with the current time as its end. Later
 * pages use the time of the last row, once scrolling reaches the bottom or the adapter reports a
 * load-more click. Collapse and delete requests from the adapter edit closeMonth or monthMap and
 * rebuild the rows the same way. A delete is then written to the local database and requested
 * through ApiImpl.
 */
package com.norlafen.btcontrol.activity.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.adapter.HistoryRecyclerviewAdapter;
import com.norlafen.btcontrol.logic.DataLogic;
import com.norlafen.btcontrol.logic.WeightHistoryComparable;
import com.norlafen.btcontrol.logic.WeightHistoryHelp;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PoundUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.dialog.SimpleDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportActivity extends CommonWhiteActivity implements HistoryRecyclerviewAdapter.ItemListener {
    public static final String TAG = "HistoryActivity";
    RecyclerView recyclerView;
    HistoryRecyclerviewAdapter adapter;
    DataLogic dataLogic;
    /**
     * Every record loaded so far, keyed by the first seven characters of weight_time, the year and
     * month part of a "yyyy-MM-dd HH:mm" time. tidyMap appends pages to it and deleteWeight
     * removes single entries.
     */
    HashMap<String,List<WeightEntity>> monthMap;
    /**
     * The very list given to the adapter, so iteratorMap clears and refills it in place rather
     * than replacing it, then notifies the adapter.
     */
    List<WeightHistoryHelp> historyHelps;
    private ApiImpl api;
    /**
     * Set while a page is loading so that scrolling and the load-more click cannot start a second,
     * overlapping load; cleared in onPostExecute.
     */
    private boolean loadingMore =false;
    /**
     * Becomes true once a page comes back with fewer than 15 records; after that, scrolling no
     * longer requests pages.
     */
    private boolean noMoreData = false;
    private LoadMoreTask loadMoreTask;
    private LinearLayout emptyLayout;
    private TextView emptyTipText;
    private StandardUtil mStandardUtil;
    private DataEngine dataEngine;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_report, getString(R.string.History));
        initView();
        initValue();

    }

    private void initValue() {
        dataLogic = DataLogic.init(this);
        monthMap=new HashMap<>();
        historyHelps=new ArrayList<>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HistoryRecyclerviewAdapter(this, historyHelps);
        recyclerView.setAdapter(adapter);
        // Scroll events drive paging; the listener is added before the first page is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtil.i(TAG,"+++上拉加载更多+++");
                dealWithLoadMore(dy,linearLayoutManager);
            }
        });
        // The first page ends at the current date and time; later pages end at the time of the
        // last row shown.
        executeLoadMore(TimeUtil.getCurDateAndTime());
        adapter.setItemListener(this);
    }

    private void initView() {
        recyclerView=findViewById(R.id.recyclerView);
        emptyLayout= findViewById(R.id.emptyLayout);
        emptyTipText= findViewById(R.id.emptyTipText);

        ScreenUtils.setScreenFullStyle(this, Color.WHITE);

        mStandardUtil = StandardUtil.getInstance(this);
        dataEngine = DataEngine.getInstance(this);
    }




    /**
     * Loads the next page only on a downward scroll once the last item is in view, meaning the
     * first visible position plus the number of laid-out children reaches the item count. With 20
     * items, the first visible at 12 and 8 children, 12 + 8 = 20 triggers a load. With the first
     * visible at 10, 10 + 8 = 18 does not.
     */
    private void dealWithLoadMore(int dy, LinearLayoutManager linearLayoutManager) {
        if(dy > 0){
            int totalItemCount = linearLayoutManager.getItemCount();
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.getChildCount();
            if((!loadingMore) && (!noMoreData) && (position + lastVisibleItem) >= totalItemCount){ //滑到底部时加载更多
                loadingMore = true;
                // The last row after sorting supplies the end time for the next page.
                WeightHistoryHelp weightHistoryHelp = historyHelps.get(historyHelps.size() - 1);
                executeLoadMore(weightHistoryHelp.getWeightTime());
            }

        }
    }

    private void executeLoadMore(String endTimeStr) {
        loadMoreTask = new LoadMoreTask();
        loadMoreTask.execute(endTimeStr);
    }

    public List<WeightEntity> loadData(String endTimeString, long timeOut) {
        List<WeightEntity> execute = (List) dataLogic.findHistoryWeightByEndTime(endTimeString);
        return execute;
    }
    /**
     * doInBackground runs the database query off the UI thread. onPostExecute runs back on the UI
     * thread, where it can rebuild the rows and touch the adapter.
     */
    private class LoadMoreTask extends AsyncTask<String, Object, List<WeightEntity>> {
        @Override
        protected List<WeightEntity> doInBackground(String... params) {
            String endTimeStr = params[0];
            return loadData(endTimeStr,100L);
        }

        @Override
        protected void onPostExecute(List<WeightEntity> s) {
            super.onPostExecute(s);
            tidyMap(s);
            // A page of fewer than 15 records, for example 9, marks the end of the history, and
            // the adapter is told through setNoMoreData.
            if (s.size()< 15){
                noMoreData = true;
                adapter.setNoMoreData(true);
            }
            // loadingMore is cleared only after the rows are rebuilt, so a scroll during the load
            // cannot request the same end time again.
            loadingMore = false;
        }
    }

    /**
     * Appends each record to its month list in monthMap, creating the list the first time a month
     * is seen, then rebuilds all rows from the whole map. weight_time must be at least seven
     * characters long, or substring throws.
     */
    public void tidyMap(List<WeightEntity> weightEntityList){
        for(WeightEntity data:weightEntityList){
            String dateAndTime = data.getWeight_time();
            String month = dateAndTime.substring(0,7);
            if(monthMap.containsKey(month)){
                monthMap.get(month).add(data);
            }else{
                List<WeightEntity> entities=new ArrayList<>();
                entities.add(data);
                monthMap.put(month,entities);
            }
        }
        iteratorMap();
    }

    /**
     * Rebuilds historyHelps from scratch on every call: one row per record, with the first row of
     * each month also carrying that month's header. It then sorts the rows and refreshes the
     * adapter. The weight and axunge strings are scratch values reused for each header and row.
     */
    public void iteratorMap(){
        String weight = "";
        String axunge = "";
        historyHelps.clear();
        // HashMap gives no fixed month order, which is why the rows are sorted with
        // WeightHistoryComparable once all months are added.
        Iterator<Map.Entry<String, List<WeightEntity>>> entries = monthMap.entrySet().iterator();
        while (entries.hasNext()) {
            List<WeightEntity> weightEntities = entries.next().getValue();
            for(int i=0;i<weightEntities.size();i++){
                WeightEntity weightEntity = weightEntities.get(i);
                WeightHistoryHelp help = new WeightHistoryHelp();
                // The month's first record builds the header on the same help object, so that row
                // holds both the header and the record unless the month is collapsed.
                if(i==0){
                    String month = TimeUtil.dateFormatChange(weightEntity.getWeight_time(),
                            "yyyy-MM-dd HH:mm","yyyy-MM");
                    // With a single record there is nothing to compare, so the header shows
                    // placeholder dashes for both weight and fat.
                    if(weightEntities.size()==1) { //这个月的数据只有一个
                        weight = "- -";
                        axunge = "- -/- -";

                    }else{
                        // The header change is the first record of the list minus the last one.
                        // For 70.0 and 68.5 the change is 1.5, so the text gets a "+". A change of
                        // 0 or less gets a "-" in front of the absolute value.
                        WeightEntity weightEntity1 = weightEntities.get(weightEntities.size()-1);
                        float changeWeight = weightEntity.getWeight()-weightEntity1.getWeight();
                        weight = StandardUtil.getWeightExchangeValue(this, Math.abs(changeWeight), "", (byte) 1);
                        if(changeWeight<=0){
                            weight="-"+weight;
                        }else{
                            weight="+"+weight;
                        }

                        // The fat change is shown only when both records have a fat value above
                        // zero; otherwise that part of the header is a dash placeholder.
                        if(weightEntity.getAxunge()>0 && weightEntity1.getAxunge()>0){ //可以一起比较
                            float changeAxunge = weightEntity.getAxunge()-weightEntity1.getAxunge();
                            if(changeAxunge<=0){
                                axunge = "-"+ DecimalFormatUtils.getOne(Math.abs(changeAxunge));
                            }else{
                                axunge = "+"+ DecimalFormatUtils.getOne(Math.abs(changeAxunge));
                            }
                        }else{
                            axunge = "- -";
                        }
                        // The header text has the form weight change, slash, fat change.
                        axunge = weight+"/"+axunge;
                    }
                    help.setHeadEntity(new WeightHistoryHelp.HeadEntity(month,axunge));
                    // A collapsed month contributes only its header row and skips its records.
                    // That row takes the time of the month's last record, which is the value a
                    // later load-more reads if this row ends up last.
                    if(closeMonth.contains(month)) {
                        LogUtil.i(TAG, "++关闭这个月的回调++" + month);
                        help.setHaveBottomView(true);
                        String weightTime = weightEntities.get(weightEntities.size()-1).getWeight_time();
                        help.setWeightTime(weightTime);
                        historyHelps.add(help);
                        break;
                    }
                }
                // The row for the month's last record carries the bottom view.
                if(i==(weightEntities.size()-1)){
                    help.setHaveBottomView(true);
                }

                // Each record is compared with the record after it in the month list. The last
                // record has no such neighbour, so it shows dash placeholders instead.
                WeightEntity lastEntity = i+1 < weightEntities.size() ? weightEntities.get(i+1) : null;
                help.setWeightTime(weightEntity.getWeight_time());
                help.setWeightEntity(weightEntity);
                help.setWeight(StandardUtil.getWeightExchangeValue(this, weightEntity.getWeight(), weightEntity.getScaleWeight(),weightEntity.getScaleproperty()));
                // A fat value of zero or below is shown as a dash placeholder.
                help.setAxunge(weightEntity.getAxunge()>0?weightEntity.getAxunge()+"":"- -");
                if(lastEntity !=null){
                    float changeWeight = weightEntity.getWeight() - lastEntity.getWeight();
                    weight = StandardUtil.getWeightExchangeValue(this, changeWeight, "", (byte) 1);
                    // A change of zero or more gets "+". A negative change gets "-" only if the
                    // formatted text does not already contain one, so no second minus is added.
                    // The result then passes through PoundUtil.getChangeValue.
                    if(changeWeight>=0){
                        weight="+"+weight;
                    }else if(!weight.contains("-")){
                        weight="-"+weight;
                    }
                    weight = PoundUtil.getChangeValue(weight);
                    if(weightEntity.getAxunge()>0 && lastEntity.getAxunge()>0){ //可以一起比较
                        float changeAxunge = weightEntity.getAxunge()-lastEntity.getAxunge();
                        // Fat follows the same sign rule: a positive change gets "+". A zero or
                        // negative change keeps the minus from formatting, or gets one added if
                        // the text lacks it.
                        if(changeAxunge>0){
                            axunge = "+"+DecimalFormatUtils.getOne(changeAxunge);
                        }else {
                            axunge = DecimalFormatUtils.getOne(changeAxunge);
                            if(!axunge.contains("-")){
                                axunge = "-"+axunge;
                            }
                        }
                    }else{
                        axunge = "- -";
                    }
                    help.setCompareWeight(weight);
                    help.setCompareAxunge(axunge);
                }else{
                    help.setCompareWeight("- - ");
                    help.setCompareAxunge("- - ");
                }
                historyHelps.add(help);
            }
        }
        Collections.sort(historyHelps, new WeightHistoryComparable());
        adapter.notifyDataSetChanged();

        // With no rows at all, the list is hidden and the empty-state tip and image are shown.
        if(historyHelps.size()==0){
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTipText.setText(R.string.share_no_weight_data_tip);
            emptyTipText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.data_empty, 0, 0);
        }
    }

    @Override
    public void deleteWeight(final WeightEntity weightEntity) {
        SimpleDialog dialog = new SimpleDialog(this, R.string.reportDeleteTip,R.string.delete,R.string.cancle);
        dialog.showDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.exitText){//-------------删除数据
                    String dateAndTime = weightEntity.getWeight_time();
                    String month = dateAndTime.substring(0,7);
                    monthMap.get(month).remove(weightEntity);
                    iteratorMap();
                    onDelete(weightEntity);
                }
            }
        });

    }
    /**
     * Looks up the stored record by role id and weight time, and does nothing if none is found. A
     * record with id 0 is deleted from the local table outright; any other is kept with isdelete
     * set to 1 and updated by time. Either way its id is passed to ApiImpl.deleteRoleData.
     */
    private void onDelete(WeightEntity weightEntity) {
        WeightEntity weightEntity1 = RoleDataDBUtil.getInstance(this).findRoleDataByRoleIdAndTime(weightEntity.getRole_id(), weightEntity.getWeight_time());
        if (weightEntity1 == null) {
            return;
        }
        if (weightEntity1.getId() == 0) {
            RoleDataDBUtil.getInstance(this).removeRoleData(weightEntity1.getRole_id(), weightEntity1.getWeight_time());
        } else {
            weightEntity1.setIsdelete(1);
            RoleDataDBUtil.getInstance(this).modifyRoleDataByTime(weightEntity1);
        }

        api = new ApiImpl(this);
        api.deleteRoleData(new long[]{weightEntity1.getId()});
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object o, Type type) {
                LogUtil.i(TAG, "++onSuccess+++");
                //删除成功后通知刷新UI
                sendUpdateUI();
            }

            @Override
            public void onFailure(String msg, int code) {
                LogUtil.i(TAG, "++onFailure+++"+msg+"+code++"+code);
            }
        });
    }
    private void sendUpdateUI() {
        Intent intent = new Intent();
        intent.setAction("DELETE_DATA");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Months the user has collapsed, in the "yyyy-MM" form that iteratorMap compares with each
     * header's month.
     */
    public List<String> closeMonth=new ArrayList<>();
    @Override
    public void hideMonth(String month) {
        if(closeMonth.contains(month)){
            closeMonth.remove(month);
        }else {
            closeMonth.add(month);
        }
        iteratorMap();
    }

    @Override
    public void clickMore() {
        LogUtil.i(TAG, "+++点击加载更多++");
        if (historyHelps.size() > 0 && !loadingMore) {
            loadingMore = true;
            WeightHistoryHelp weightHistoryHelp = historyHelps.get(historyHelps.size() - 1);
            executeLoadMore(weightHistoryHelp.getWeightTime());
        }
    }
}
