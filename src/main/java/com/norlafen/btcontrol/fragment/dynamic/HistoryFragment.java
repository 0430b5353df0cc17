/*
 * Shows the weight history as a list grouped by month, loaded a page at a time going back from the
 * current time. A page is queried on a worker thread, then merged into monthMap by tidyMap on the
 * handler's thread, and iteratorMap flattens monthMap into the historyHelps rows handed to the
 * adapter. Message 1 then sorts those rows, refreshes the adapter, switches between list and empty
 * view and decides whether more pages exist. More pages come from scrolling to the end or from
 * clickMore, each starting at the weight time of the last row. Deletes and month collapsing
 * rebuild rows from monthMap without a new query, while the registered local broadcasts reload
 * everything after one second.
 */
package com.norlafen.btcontrol.fragment.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.adapter.HistoryRecyclerviewAdapter;
import com.norlafen.btcontrol.fragment.LazyFragment;
import com.norlafen.btcontrol.logic.DataLogic;
import com.norlafen.btcontrol.logic.WeightHistoryComparable;
import com.norlafen.btcontrol.logic.WeightHistoryHelp;
import com.norlafen.btcontrol.utils.DataChangeUtils;
import com.norlafen.btlib.util.ThreadUtil;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.code.util.PoundUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.dialog.SimpleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends LazyFragment implements HistoryRecyclerviewAdapter.ItemListener {

    /**
     * Bound in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    RecyclerView recyclerView;
    TextView emptyTipText;
    LinearLayout emptyLayout;

    DataLogic dataLogic;

    /**
     * Month buckets keyed by the first seven characters of weight_time (the year and month part of
     * a "yyyy-MM-dd HH:mm" time); each fetched page is appended to its bucket in arrival order,
     * and only initValue replaces the map.
     */
    HashMap<String, List<WeightEntity>> monthMap;

    /**
     * The display rows, thrown away and rebuilt in full by each iteratorMap call; handleMessage
     * sorts them in place.
     */
    List<WeightHistoryHelp> historyHelps;

    HistoryRecyclerviewAdapter adapter;

    /**
     * The most recently fetched page; handleMessage uses its size to decide whether to stop
     * paging.
     */
    List<WeightEntity> stickyExampleModelList;

    /**
     * True while a page load is running so scrolling or clickMore cannot start another one;
     * cleared at the end of handleMessage.
     */
    private boolean loadingMore = false;

    /**
     * Set once a page comes back with fewer than 15 entries, which stops the scroll path; only
     * initValue resets it.
     */
    private boolean noMoreData = false;

    private StandardUtil mStandardUtil;

    private LocalBroadcastManager localBroadcastManager;

    private UpdataReceiver updataReceiver;


    //根据日期判断是否收起更多体重信息
    public List<String> closeMonth = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.activity_report, container, false);
        // The views are looked up before initValue runs, because initValue configures recyclerView
        // and the handler later changes the empty views.
        unbinder = ButterKnife.bind(this, mParentView);
        recyclerView = mParentView.findViewById(R.id.recyclerView);
        emptyTipText = mParentView.findViewById(R.id.emptyTipText);
        emptyLayout = mParentView.findViewById(R.id.emptyLayout);
        initValue();

        // Paired with the unregister in onDestroyView, so each created view has exactly one
        // receiver.
        registerReceiver();
        return mParentView;
    }

    private ApiImpl api;

    /**
     * Any of the five actions leads to the same handling in UpdataReceiver.
     */
    private void registerReceiver(){
        localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("UPDATE_DATA_FNISH");
        intentFilter.addAction("DELETE_DATA");
        intentFilter.addAction("ADD_DATA");
        intentFilter.addAction("ROLE_CHANGE");
        intentFilter.addAction("UNIT_CHANGE");
        updataReceiver=new UpdataReceiver();
        localBroadcastManager.registerReceiver(updataReceiver,intentFilter);
    }

    /**
     * Also used by UpdataReceiver to reload: it resets the paging flags, replaces monthMap,
     * historyHelps and the adapter, then fetches the first page. closeMonth is not reset, so
     * collapsed months stay collapsed after a reload.
     */
    private void initValue(){
        loadingMore = false;
        noMoreData =  false;
        mStandardUtil =  StandardUtil.getInstance(getActivity());
        dataLogic = DataLogic.init(getActivity());
        monthMap = new HashMap<>();
        historyHelps =  new ArrayList<>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HistoryRecyclerviewAdapter(getActivity(),historyHelps);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                dealWithLoadMore(dy,linearLayoutManager);
            }
        });
        // The first page ends at the current date and time; later pages end at the last row's
        // weight time.
        executeLoadMore(TimeUtil.getCurDateAndTime());
        adapter.setItemListener(this);
    }
    
    /**
     * Only downward scrolls count. Loading starts when the visible range reaches the end, for
     * example 20 items, first visible position 12 and 8 children gives 12 + 8 >= 20.
     */
    private void dealWithLoadMore(int dy,LinearLayoutManager linearLayoutManager){
        if (dy > 0) {
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = linearLayoutManager.getChildCount();

            if (!loadingMore && !noMoreData) {
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    loadingMore = true;
                    // After sorting, the last row's weight time becomes the end time of the next
                    // query.
                    executeLoadMore(historyHelps.get(historyHelps.size() - 1).getWeightTime());
                }
            }
        }
    }


    /**
     * The query runs off the main thread; the row rebuild and the views are handled on the handler's thread.
     * endtime is the weight time of the last row, or the current time for the first page.
     */
    private void executeLoadMore(final String endtime){
        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                // The database query stays off the thread that owns the views.
                final List<WeightEntity> list = (List<WeightEntity>) dataLogic.findHistoryWeightByEndTime(endtime);
                // Posting to the handler keeps every change to monthMap and historyHelps on the
                // same thread as handleMessage.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stickyExampleModelList = list;
                        tidyMap(stickyExampleModelList);
                        // Sent only after tidyMap has rebuilt the rows, so the redraw sees the new
                        // page.
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }

    /**
     * Created with the looper of the thread that builds the fragment. Message 1 is the only
     * message it handles; it redraws the list and the empty state.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                synchronized (historyHelps) {
                    if (historyHelps == null) {
                        return;
                    }
                    // HashMap iteration gives months in no fixed order, so rows must be sorted
                    // before they are shown.
                    Collections.sort(historyHelps, new WeightHistoryComparable());
                    adapter.notifyDataSetChanged();
                    if (historyHelps.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTipText.setText(R.string.share_no_weight_data_tip);
                        emptyTipText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.data_empty, 0, 0);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    // A page shorter than 15 entries is taken as the last one, for example a page
                    // of 9 stops paging. After a delete or collapse this check reuses the last
                    // fetched page.
                    if (stickyExampleModelList.size() < 15) {
                        noMoreData = true;
                        adapter.setNoMoreData(true);
                    }
                    // Cleared here, not when the query returns, so no new load starts until the
                    // rows are redrawn.
                    loadingMore = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };



    /**
     * Runs the same query as executeLoadMore on the caller's thread; count is not passed on.
     */
    public List<WeightEntity> loadData(String endTime, long count){
        return (List<WeightEntity>) dataLogic.findHistoryWeightByEndTime(endTime);
    }

    /**
     * Adds each entity to its month bucket, creating the bucket when the month is new, then
     * rebuilds every row.
     */
    public void tidyMap(List<WeightEntity> list){
        for (WeightEntity weightEntity : list ){
            String month = weightEntity.getWeight_time().substring(0,7);
            if (monthMap.containsKey(month)){
                List<WeightEntity> inList = monthMap.get(month);
                inList.add(weightEntity);
            }else {
                List<WeightEntity> inList = new ArrayList<>();
                inList.add(weightEntity);
                monthMap.put(month,inList);
            }
        }
        iteratorMap();
    }

    /**
     * Each month's first entity gets a header comparing it with the month's last entity. A
     * collapsed month then ends with that one row; otherwise every entity gets a row compared with
     * the next entity in the same bucket.
     */
    public void iteratorMap(){
        historyHelps.clear();
        for (Map.Entry<String, List<WeightEntity>> entry : monthMap.entrySet()) {
            List<WeightEntity> weightEntityList = entry.getValue();
            for (int i=0;i<weightEntityList.size();i++){
                WeightEntity currentWeightEntity = weightEntityList.get(i);
                WeightHistoryHelp help = new WeightHistoryHelp();
                if (i == 0){

                    // The "yyyy/MM" header text is also the value matched against closeMonth.
                    String head = TimeUtil.dateFormatChange(currentWeightEntity.getWeight_time(),"yyyy-MM-dd HH:mm","yyyy/MM");
                    String headvalue = "";
                    // One entry has nothing to compare with, so the header shows placeholders.
                    if (weightEntityList.size() ==1) {
                        headvalue = "- -/- -";
                    }else {
                        WeightEntity compareEntity = weightEntityList.get(weightEntityList.size() - 1);
                        // First minus last in the bucket, for example 60.0 and 62.5 give -2.5. The
                        // absolute value is converted and the sign is added by hand, so a zero
                        // difference gets "-".
                        float diffweight = currentWeightEntity.getWeight() - compareEntity.getWeight();
                        String diffWeightStr = StandardUtil.getWeightExchangeValue(getActivity(), Math.abs(diffweight), "", (byte) 1);
                        if (diffweight <= 0) {
                            diffWeightStr = "-" + diffWeightStr;
                        } else {
                            diffWeightStr = "+" + diffWeightStr;
                        }
                        String diffAxungeStr = "";
                        // Fat change is shown only when both entries have a positive fat value.
                        if (currentWeightEntity.getAxunge() > 0 && compareEntity.getAxunge() > 0) {
                            float diffFat = currentWeightEntity.getAxunge() - compareEntity.getAxunge();
                            if (diffFat <= 0) {
                                diffAxungeStr = "-" + DecimalFormatUtils.getOne(Math.abs(diffFat));
                            } else
                                diffAxungeStr = "+" + DecimalFormatUtils.getOne(Math.abs(diffFat));
                        } else {
                            diffAxungeStr = "- -";
                        }
                        headvalue = "" + diffWeightStr + "/" + diffAxungeStr;
                    }
                    help.setHeadEntity(new WeightHistoryHelp.HeadEntity(head,headvalue));
                    // For a collapsed month only the header row is added and the break skips the
                    // rest of the bucket.
                    if (closeMonth.contains(head)){
                        help.setHaveBottomView(true);
                        // Uses the bucket's last weight time so paging from this row continues
                        // past the hidden entries.
                        help.setWeightTime(weightEntityList.get(weightEntityList.size()-1).getWeight_time());
                        historyHelps.add(help);
                        break;
                    }
                }
                // The last entity of a month carries the bottom view.
                if (i==weightEntityList.size()-1){
                    help.setHaveBottomView(true);
                }
                WeightEntity nextWeightEntity = null;
                if (i+1<weightEntityList.size()){
                    nextWeightEntity = weightEntityList.get(i+1);
                }
                help.setWeightTime(currentWeightEntity.getWeight_time());
                help.setWeightEntity(currentWeightEntity);
                help.setWeight(StandardUtil.getWeightExchangeValue(getActivity(),currentWeightEntity.getWeight(),
                        currentWeightEntity.getScaleWeight(),currentWeightEntity.getScaleproperty()));
                // A fat value of zero or below is shown as a placeholder, otherwise with two
                // decimals.
                help.setAxunge(currentWeightEntity.getAxunge()<=0?"- -":""+ DecimalFormatUtils.getTwo(currentWeightEntity.getAxunge()));
                // These placeholders stay for the last row of a month, which has no next entity.
                String comPareWeight = "- - ";
                String comPareAxunge="- - ";
                if (nextWeightEntity != null) {
                    // The signed difference is converted. A zero or positive value gets "+", and
                    // "-" is added only when the converted text does not already contain one, for
                    // example 61.2 against 60.7 gives a "+" value.
                    float diffweight = currentWeightEntity.getWeight() - nextWeightEntity.getWeight();
                    String diffWeightStr = StandardUtil.getWeightExchangeValue(getActivity(), diffweight, "", (byte) 1);
                    if (diffweight >= 0) {
                        diffWeightStr = "+" + diffWeightStr;
                    } else {
                        if (!diffWeightStr.contains("-")) {
                            diffWeightStr = "-" + diffWeightStr;
                        }
                    }
                    diffWeightStr = PoundUtil.getChangeValue(diffWeightStr);
                    comPareWeight = diffWeightStr;
                    if (currentWeightEntity.getAxunge() > 0 && nextWeightEntity.getAxunge() > 0) {
                        float diffAxunge = currentWeightEntity.getAxunge() - nextWeightEntity.getAxunge();
                        // A positive fat change gets "+"; zero or negative gets "-" unless the
                        // formatted text already has one.
                        if (diffAxunge > 0)
                            comPareAxunge = "+" + DecimalFormatUtils.getOne(diffAxunge);
                        else {
                            comPareAxunge = DecimalFormatUtils.getOne(diffAxunge);
                            if (!comPareAxunge.contains("-"))
                                comPareAxunge = "-" + comPareAxunge;
                        }
                    } else {
                        comPareAxunge = "- -";
                    }
                }
                help.setCompareWeight(comPareWeight);
                help.setCompareAxunge(comPareAxunge);
                historyHelps.add(help);
            }
        }
    }

    @Override
    public void deleteWeight(final WeightEntity weightEntity) {
        // Nothing happens until the delete button (exitText) of the confirmation dialog is
        // pressed.
        final SimpleDialog dialog = new SimpleDialog(getActivity(),
                R.string.reportDeleteTip, R.string.delete, R.string.cancle);
        dialog.showDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.exitText:
                        // Expects a bucket for the entity's month, which holds for any row built
                        // from monthMap.
                        monthMap.get(weightEntity.getWeight_time().substring(0,7)).remove(weightEntity);
                        // The rows are rebuilt from memory before the stored record is removed, so
                        // the list changes without a new query.
                        iteratorMap();
                        DataChangeUtils.deleteWeight(getActivity(),weightEntity);
                        isRefresh = false;
                        handler.sendEmptyMessage(1);
                        break;
                }
            }
        });
    }

    @Override
    public void hideMonth(String month) {
        if (closeMonth.contains(month)){
            closeMonth.remove(month);
        }else {
            closeMonth.add(month);
        }
        iteratorMap();
        handler.sendEmptyMessage(1);
    }

    @Override
    public void clickMore() {
        // Needs at least one row for the end time. Unlike the scroll path it does not check
        // noMoreData.
        if (historyHelps.size()>0 && !loadingMore){
            loadingMore = true;
            executeLoadMore(historyHelps.get(historyHelps.size()-1).getWeightTime());
        }
    }
    
    /**
     * Reloads the whole list one second after any registered action, except once right after this
     * fragment's own delete. deleteWeight clears isRefresh before the DELETE_DATA that
     * DataChangeUtils.deleteWeight sends arrives, so that broadcast only sets the flag back to true
     * instead of reloading.
     */
    private class UpdataReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRefresh){
                // Delayed on the handler, so onDestroyView's removeCallbacksAndMessages also
                // cancels a reload that is still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initValue();
                    }
                }, 1000);
            }else {
                isRefresh = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Drops queued redraws and delayed reloads so they cannot touch views that are gone.
        handler.removeCallbacksAndMessages(null);
        localBroadcastManager.unregisterReceiver(updataReceiver);
    }

    /**
     * Starts true; only deleteWeight sets it false, and the next broadcast sets it back.
     */
    boolean isRefresh = true;
}
