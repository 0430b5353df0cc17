/*
 * Shows the user's weight history as a scrolling list grouped by month, loading pages of records
 * from DataLogic on a worker thread. Each loaded page is merged into monthMap, keyed by the first
 * seven characters of the record time. iteratorMap then rebuilds historyHelps from it: a header
 * row for each month, then one row per record, each compared with the next record in that month.
 * The handler merges, sorts and refreshes the views, then clears loadingMore so that scrolling to
 * the bottom can request the next page. Data-change broadcasts restart loading after one second,
 * except the one this fragment sends after its own delete.
 */
package com.solbevio.btcontrol.fragment.dynamic;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.adapter.HistoryRecyclerviewAdapter;
import com.solbevio.btcontrol.fragment.LazyFragment;
import com.solbevio.btcontrol.logic.DataLogic;
import com.solbevio.btcontrol.logic.WeightHistoryComparable;
import com.solbevio.btcontrol.logic.WeightHistoryHelp;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.btlib.util.ThreadUtil;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.PoundUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.dialog.SimpleDialog;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * 历史数据
 */


public class HistoryFragment extends LazyFragment implements HistoryRecyclerviewAdapter.ItemListener{

    @BindView(R.id.weightType)
    CustomTextView weightType;
    @BindView(R.id.axungeType)
    CustomTextView axungeType;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.emptyTipText)
    TextView emptyTipText;
    @BindView(R.id.emptyLayout)
    LinearLayout emptyLayout;


    private StandardUtil mStandardUtil;

    /**
     * Most recent page from the database; the handler reads its size to decide whether more pages
     * exist.
     */
    List<WeightEntity> stickyExampleModelList;
    /**
     * Records grouped by month key. Pages are appended across loads, and initValue replaces the
     * map, so a reload starts from empty.
     */
    HashMap<String, List<WeightEntity>> monthMap;
    /**
     * Row list shared with the adapter by reference, so iteratorMap clears and refills it in place
     * instead of replacing it.
     */
    List<WeightHistoryHelp> historyHelps;

    DataLogic dataLogic;
    Unbinder unbinder;
    HistoryRecyclerviewAdapter adapter;
    private ApiImpl api;
    /**
     * Set while a page request is pending, which stops scrolling from issuing a second request;
     * cleared at the end of the handler.
     */
    private boolean loadingMore = false;
    /**
     * Set once a page comes back with fewer than 15 records; scrolling then stops requesting
     * pages.
     */
    private boolean noMoreData = false;
    /*上次关闭的月份 不包含这个月的数据不显示 只显示头部*/
    public List<String> closeMonth = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.activity_report, container, false);
        // Binding must come before initValue, which writes to the bound views.
        unbinder = ButterKnife.bind(this, mParentView);
        initValue();
        registerReceiver();
        return mParentView;
    }

    private LocalBroadcastManager localBroadcastManager;
    private UpdataReceiver updataReceiver;

    /**
     * Listens for four data actions on the app-local broadcast bus; the receiver is unregistered
     * in onDestroyView.
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_DATA_FNISH");
        intentFilter.addAction("DELETE_DATA");
        intentFilter.addAction("ADD_DATA");
        intentFilter.addAction("ROLE_CHANGE");
        updataReceiver = new UpdataReceiver();
        localBroadcastManager.registerReceiver(updataReceiver, intentFilter);
    }

    /**
     * Also rerun by the receiver. It resets the paging flags, makes a new map, row list and
     * adapter, and loads the first page again. closeMonth is kept, so collapsed months stay
     * collapsed.
     */
    private void initValue() {
        loadingMore = false;
        noMoreData = false;
        mStandardUtil = StandardUtil.getInstance(getActivity());
        dataLogic = DataLogic.init(getActivity());
        monthMap = new HashMap<>();
        historyHelps = new ArrayList<>();
        weightType.setText(getString(R.string.reportWeight, getString(mStandardUtil.getWeightExchangeUnit())));
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HistoryRecyclerviewAdapter(getActivity(), historyHelps);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                dealWithLoadMore(dy,linearLayoutManager);
            }
        });
        // First page: records ending at the current date and time.
        executeLoadMore(TimeUtil.getCurDateAndTime());

        adapter.setItemListener(this);
    }

    /**
     * Acts only on downward scrolls. Example: itemCount 20, first visible 12, 8 visible gives 20
     * >= 20, so the next page is requested. Its end time is the weight time of the last row.
     */
    private void dealWithLoadMore(int dy,LinearLayoutManager linearLayoutManager) {
        if(dy > 0){
            int itemCount = linearLayoutManager.getItemCount();
            int fristItem = linearLayoutManager.findFirstVisibleItemPosition();
            int visibleCount = linearLayoutManager.getChildCount();
            if (!loadingMore && !noMoreData) {
                if ((fristItem + visibleCount) >= itemCount) {
                    loadingMore = true;
                    executeLoadMore(historyHelps.get(historyHelps.size() - 1).getWeightTime());
                }
            }
        }

    }
    /**
     * Message 2 carries a freshly loaded page to merge. Message 1 only re-sorts and redraws rows
     * that iteratorMap has already rebuilt. The null checks skip the work once unbind has cleared
     * the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(historyHelps==null || recyclerView==null){
                return;
            }
            if (msg.what == 2) {
                stickyExampleModelList = (List<WeightEntity>) msg.obj;
                tidyMap(stickyExampleModelList);
            }
            // monthMap is a HashMap with no order, so rows come out of iteratorMap unordered and
            // must be sorted before display.
            Collections.sort(historyHelps, new WeightHistoryComparable());
            adapter.notifyDataSetChanged();
            if (historyHelps.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTipText.setText(R.string.share_no_weight_data_tip);
                emptyTipText.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.data_empty, 0, 0);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            // For message 1 this checks the last page that was loaded, not new data.
            if (stickyExampleModelList.size() < 15) {
                noMoreData = true;
                adapter.setNoMoreData(noMoreData);
            }
            loadingMore = false;
        }
    };

    /**
     * Loading runs off the main thread. The handler message then groups the page by month and
     * refreshes the list.
     */
    private void executeLoadMore(final String endtime) {
        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                // loadData runs on the worker thread, and its list is posted back as the obj of
                // message 2.
                handler.obtainMessage(2, loadData(endtime, 0)).sendToTarget();
            }
        });

    }

    /**
     * Asks DataLogic for the records that end at endtime.
     */
    public List<WeightEntity> loadData(String endtime, long starttime) {

        List<WeightEntity> weightEntityArrayList = dataLogic.findHistoryWeightByEndTime(endtime);
        return weightEntityArrayList;
    }


    /**
     * 为false时忽略下一次收到的广播（本页删除数据后自己发出的广播）
     */
    boolean isRefresh = true;

    /**
     * 把list 按照月份分类
     *
     * @param stickyExampleModelList
     */
    public void tidyMap(List<WeightEntity> stickyExampleModelList) {
        // Appends each record to its month list in page order. A month that spans two pages keeps
        // growing, and it is still one group.
        for (WeightEntity entity : stickyExampleModelList) {
            String monthDate = entity.getWeight_time().substring(0, 7);
            if (monthMap.containsKey(monthDate)) {
                List<WeightEntity> list = monthMap.get(monthDate);
                list.add(entity);
            } else {
                List<WeightEntity> entityList = new ArrayList<>();
                entityList.add(entity);
                monthMap.put(monthDate, entityList);
            }
        }
        iteratorMap();
    }

    /**
     * 遍历月份的数据 进行数据的比较 对于没有axunge的数据 列表显示为 “- -“
     */
    public void iteratorMap() {
        // Rows are rebuilt from the whole map each time, so the list always matches monthMap and
        // closeMonth.
        historyHelps.clear();
        Set<Map.Entry<String, List<WeightEntity>>> entrySet = monthMap.entrySet();
        for (Map.Entry<String, List<WeightEntity>> entry : entrySet) {

            List<WeightEntity> weightEntityList = entry.getValue();
            int index = 0;
            // An empty month list, as can be left behind after a delete, adds no rows, not even a
            // header.
            while (index < weightEntityList.size()) {
                WeightEntity lastEntity = null;
                WeightEntity weightEntity = weightEntityList.get(index);/*当前*/
                WeightHistoryHelp weightHistoryHelp = new WeightHistoryHelp();
                // The first record of a month also produces the header, which compares the month's
                // first and last records. Example: first 70.0, last 72.5 gives -2.5, shown as "-"
                // plus the converted 2.5. A month with only one record shows "- -/- -".
                if (index == 0) {
                //月份头部
                    String headId = TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm", "yyyy-MM");/*头部id yyyy-MM*/
                    String weightNumber = "- -/- -";
                    String axungeNumber = "";
                    if (weightEntityList.size() != 1) {
                        lastEntity = weightEntityList.get(weightEntityList.size() - 1);/*本月最后一条*/
                        float weight = weightEntity.getWeight()-lastEntity.getWeight();
                        weightNumber = StandardUtil.getWeightExchangeValue(getActivity(), Math.abs(weight), "", (byte) 1);
                        weightNumber = (weight <= 0 ? "-" : "+")+weightNumber;


                        // The body-fat change is shown only when both records have a positive
                        // value; otherwise that part reads "- -".
                        if(weightEntity.getAxunge()>0 && lastEntity.getAxunge()>0) {
                            float axungeDiff = weightEntity.getAxunge()-lastEntity.getAxunge();
                            axungeNumber = (axungeDiff <= 0 ? "-" : "+")+DecimalFormatUtils.getOne(Math.abs(axungeDiff));
                        }

                        weightNumber += "/" +(axungeNumber.isEmpty()?"- -":axungeNumber) ;
                    }

                    WeightHistoryHelp.HeadEntity headEntity = new WeightHistoryHelp.HeadEntity(headId, weightNumber);
                    weightHistoryHelp.setHeadEntity(headEntity);
                    // For a collapsed month only the header row is added. It carries the bottom
                    // view and the time of the month's last record, so paging still has an end
                    // time, and break skips the record rows.
                    if (closeMonth.contains(headId)) {
                        weightHistoryHelp.setHaveBottomView(true);
                        weightHistoryHelp.setWeightTime(weightEntityList.get(weightEntityList.size() - 1).getWeight_time());
                        historyHelps.add(weightHistoryHelp);
                        break;
                    }
                }
                // The last record of a month draws the bottom view.
                if (index == weightEntityList.size() - 1) {
                    weightHistoryHelp.setHaveBottomView(true);
                }

                WeightEntity nextEntity = null;
                if (index + 1 < weightEntityList.size()) {
                    nextEntity = weightEntityList.get(index + 1);
                }
                weightHistoryHelp.setWeightTime(weightEntity.getWeight_time());
                weightHistoryHelp.setWeightEntity(weightEntity);
                String numbers = StandardUtil.getWeightExchangeValue(getActivity(),weightEntity.getWeight(),weightEntity.getScaleWeight(),weightEntity.getScaleproperty());
                weightHistoryHelp.setWeight(numbers);
                String axunge = "- -";
                if(weightEntity.getAxunge()>0){
                    axunge = ""+weightEntity.getAxunge();
                }
                weightHistoryHelp.setAxunge(axunge);


                /*与下一条数据比较*/
                if (nextEntity != null) {
                    // Compares with the next record in the same month. Example: 70.0 against 70.4
                    // gives -0.4. A minus sign is added only if the formatted value lacks one, so
                    // the sign never appears twice.
                    float weight = weightEntity.getWeight()-nextEntity.getWeight();
                    numbers = StandardUtil.getWeightExchangeValue(getActivity(), weight, "", (byte) 1);

                    numbers = weight >= 0 ? "+" + numbers : ((numbers.contains("-")) ? numbers : "-" + numbers);
                    numbers = PoundUtil.getChangeValue(numbers);
                    weightHistoryHelp.setCompareWeight(numbers);

                    String compareAxunge = "- -";
                    // Same rule as the header: both body-fat values must be positive. Otherwise
                    // the comparison stays "- -".
                    if(weightEntity.getAxunge()>0 && nextEntity.getAxunge()>0) {
                        float axungeDiff = weightEntity.getAxunge()-nextEntity.getAxunge();
                        if (axungeDiff > 0) {
                            compareAxunge = "+" + DecimalFormatUtils.getOne(axungeDiff);
                        } else {
                            compareAxunge = DecimalFormatUtils.getOne(axungeDiff);
                            compareAxunge = compareAxunge.contains("-") ? compareAxunge :  "-"+compareAxunge;
                        }
                    }
                    weightHistoryHelp.setCompareAxunge(compareAxunge);
                } else {
                    // The last record of a month has nothing to compare with.
                    weightHistoryHelp.setCompareWeight("- - ");
                    weightHistoryHelp.setCompareAxunge("- - ");
                }
                historyHelps.add(weightHistoryHelp);
                index++;
            }
        }

    }

    @Override
    public void deleteWeight(final WeightEntity weightEntity) {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity(), R.string.reportDeleteTip, R.string.delete, R.string.cancle);
        simpleDialog.showDialog();
        simpleDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete goes ahead only for the dialog button with id exitText.
                if (v.getId() == R.id.exitText) {
                    String mouth = weightEntity.getWeight_time().substring(0,7);
                    // The row is removed from the in-memory month list and the rows are rebuilt
                    // before the stored record is deleted. Setting isRefresh to false makes the
                    // receiver ignore the DELETE_DATA broadcast sent below, so the list is not
                    // reloaded from scratch.
                    monthMap.get(mouth).remove(weightEntity);
                    iteratorMap();
                    DataChangeUtils.deleteWeight(getActivity(), weightEntity);
                    isRefresh = false;
                    handler.sendEmptyMessage(1);
                    /*通知其他页面刷新列表*/
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent().setAction("DELETE_DATA"));
                }
            }
        });

    }

    @Override
    public void hideMonth(String mounth) {
        if(closeMonth.contains(mounth)){
            closeMonth.remove(mounth);
        }else {
            closeMonth.add(mounth);
        }
        iteratorMap();
        handler.sendEmptyMessage(1);
    }

    @Override
    public void clickMore() {
        // Manual load-more; the loadingMore flag still prevents a second request while one is
        // pending.
        if(historyHelps.size()>0 && !loadingMore){
            loadingMore = true;
            executeLoadMore(historyHelps.get(historyHelps.size() - 1).getWeightTime());
        }
    }

    /**
     * When isRefresh is true it reloads one second later, skipping this if the views have been
     * unbound. When false it ignores exactly one broadcast and re-arms.
     */
    private class UpdataReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isRefresh){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            initValue();
                        }
                    }
                },1000);

            }else {
                isRefresh = true;
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Matches the registration made in onCreateView.
        localBroadcastManager.unregisterReceiver(updataReceiver);
    }
}
