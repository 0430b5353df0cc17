/*
 * Shows a trend chart of stored body measurements, one metric at a time, picked from a horizontal
 * strip of eight metric tabs. onCreate finds the views first. It then builds the tab adapter,
 * registers a local broadcast receiver, and after 100 ms loads the weight series. Each load pulls
 * all trend records from DataLogic, filters them by the type key, converts them to chart units
 * plus their dates, and feeds them to the SuitLines chart with the role's weight goal. The tab
 * index mCurPosition and the key type are kept in step by the tab click handler and the receiver.
 * Chart callbacks then fill the change readout or open a detail dialog, using those same lists.
 */
package com.solbevio.btcontrol.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.fragment.TrendFragment;
import com.solbevio.btcontrol.logic.DataLogic;
import com.solbevio.btcontrol.widget.TrendDetalisDialog;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.chartview.SuitLines;
import com.solbevio.view.utils.Unit;
import com.solbevio.view.utils.WeightTrendTypeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThreadActivity extends CommonWhiteActivity implements SuitLines.GetEdgeImp, SuitLines.CheckPointImp, SuitLines.YScrollLenster {
    private static final String TAG = TrendFragment.class.getSimpleName();
    private DataEngine dataEngine;
    private DataLogic dataLogic;
    private StandardUtil standardUtil;
    private TextView canlderIv, changeValueTV, changeUnitTv, changeValueFlageTv;
    private ImageView indexName;
    private LinearLayout titleLl;
    /**
     * Chart points for the current metric, refilled on each load; requestLeftEdge and checkIndex
     * index into it with the point indices the chart reports.
     */
    private List<Unit> weightUnit;
    /**
     * Every trend record from DataLogic, cleared and refilled on each load before notifyTrendView
     * filters it by type.
     */
    private List<WeightEntity> entities;
    private int[] weightLineColor;
    private ArrayList<Date> weightHaveDates;
    /**
     * End value minus start value of the range last reported by the chart.
     */
    private float changeValue;
    private TrendDetalisDialog detalisDialog;
    private RecyclerView nameRecyclerView;
    private List<Integer> nameIdList, iconIdList;
    /**
     * Selected tab index, 0 for weight through 7 for metabolism, in nameIdList order; the default
     * 0 matches the initial type "weight".
     */
    private int mCurPosition;
    private LinearLayoutManager linearLayoutManager;
    private MyRecyclerViewAdapter mAdapter;
    /**
     * Keeps the first visible tab position, which scrollRecyclerViewToProperPosition reads; it
     * stays 0 until the strip has scrolled.
     */
    private MyOnScrollListener mOnScrollListener = new MyOnScrollListener();
    /**
     * Metric key matched by changeUnit and requestLeftEdge and passed on to the loaders.
     */
    private String type = "weight";
    private LocalBroadcastManager localBroadcastManager;
    private RoleChangeReceiver mRoleChangeReceiver;
    public static final String ROLE_CHANGE = "ROLE_CHANGE";
    public static final String UNIT_CHANGE = "UNIT_CHANGE";
    public static final String ADD_DATA = "ADD_DATA";
    public static final String DELETE_DATA = "DELETE_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initValue, because the adapter setup needs nameRecyclerView
        // and the loads need dataLogic and the text views.
        setContentSubView(R.layout.fragment_trend, getString(R.string.measure_thread));
        initViews();
        initValue();
    }
    /**
     * Registers the receiver for all four actions on the local broadcast manager; onDestroy
     * unregisters the same instance.
     */
    private void initValue() {
        initAdapter();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ROLE_CHANGE);
        intentFilter.addAction(UNIT_CHANGE);
        intentFilter.addAction(ADD_DATA);
        intentFilter.addAction(DELETE_DATA);
        mRoleChangeReceiver = new RoleChangeReceiver();
        localBroadcastManager.registerReceiver(mRoleChangeReceiver, intentFilter);
    }
    /**
     * The order of nameIdList fixes tab positions and must match the mCurPosition branches in
     * checkChange and clickChange: 0 weight, 1 bmi, 2 fat, 3 muscle, 4 water, 5 viscera, 6 bone, 7
     * metabolism.
     */
    private void initAdapter() {
        nameIdList = new ArrayList<>();
        iconIdList = new ArrayList<>();
        nameIdList.add(R.string.detailWeight);
        nameIdList.add(R.string.detailBmi);
        nameIdList.add(R.string.trendFatRateRecord);
        nameIdList.add(R.string.detailMuscle);
        nameIdList.add(R.string.detailWater);
        nameIdList.add(R.string.detailViscera);
        nameIdList.add(R.string.detailBone);
        nameIdList.add(R.string.detailMetabolism);

        iconIdList.add(R.drawable.report_corpulent_icon);
        iconIdList.add(R.drawable.report_bmi);
        iconIdList.add(R.drawable.report_axunge_icon);
        iconIdList.add(R.drawable.report_gu_muscle_icon);
        iconIdList.add(R.drawable.report_water_icon);
        iconIdList.add(R.drawable.visceral_fat);
        iconIdList.add(R.drawable.report_bone_icon);
        iconIdList.add(R.drawable.report_metabolism_icon);

        nameRecyclerView.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(this
                , LinearLayoutManager.HORIZONTAL, false) ;
        nameRecyclerView.setLayoutManager(linearLayoutManager);
        nameRecyclerView.addItemDecoration(new ItemDivider());
        nameRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter = new MyRecyclerViewAdapter();
        nameRecyclerView.setAdapter(mAdapter);
        // With mCurPosition 0, this jumps so tab 1 sits at the left edge and then smooth-scrolls
        // tab 0 back into view.
        linearLayoutManager.scrollToPositionWithOffset(mCurPosition+1, 0);
        nameRecyclerView.smoothScrollToPosition(mCurPosition);
        // Posting defers the centring until after a layout pass, so the child views it measures
        // exist.
        nameRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollRecyclerViewToProperPosition();
            }
        });
        // The first load waits 100 ms and asks for "weight", which agrees with the initial type
        // and mCurPosition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWeightData("weight");
            }
        }, 100);
    }
    /**
     * The chart passes the start and end point indices of its range. For example, values 70.5 then
     * 68.0 give changeValue -2.5, so the sign shows "-" and the number shows 2.5; a change of zero
     * shows "+". Weight and bone magnitudes are converted to the user's weight unit, while the
     * other metrics are formatted with one decimal. The date label uses the same two indices in
     * weightHaveDates, as "MM.dd - MM.dd".
     */
    @Override
    public void requestLeftEdge(SuitLines suitLines, int[] twoPoint) {
        LogUtil.i(TAG, "++one+" + weightUnit.get(twoPoint[0]).getValue() + "+++two++" + weightUnit.get(twoPoint[1]).getValue());
        changeValue = weightUnit.get(twoPoint[1]).getValue() - weightUnit.get(twoPoint[0]).getValue();
        if (changeValue < 0){
            changeValueFlageTv.setText("-");
        } else {
            changeValueFlageTv.setText("+");
        }
        if (type.equals("weight") || type.equals("bone")) {
            changeValueTV.setText(StandardUtil.getWeightExchangeValue(this, Math.abs(changeValue), "", (byte) 1));
        } else {
            changeValueTV.setText(DecimalFormatUtils.getOne(Math.abs(changeValue)));
        }
        canlderIv.setText(TimeUtil.parseTimes(weightHaveDates.get(twoPoint[0]).getTime(), "MM.dd") + " - " + TimeUtil.parseTimes(weightHaveDates.get(twoPoint[1]).getTime(), "MM.dd"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 returns a "selectDate" list. Its first and last dates are looked up in
        // weightHaveDates by equality, and the chart is limited to that index range; a date that
        // is not found yields -1 from indexOf.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ArrayList arrayDate = (ArrayList) data.getSerializableExtra("selectDate");
            SuitLines suitLineViews = getTypeTrendView();
            int startDate = weightHaveDates.indexOf(arrayDate.get(0));
            int endDate = weightHaveDates.indexOf(arrayDate.get(arrayDate.size() - 1));
            suitLineViews.setDateSection(startDate, endDate);
        }
    }
    @Override
    public void checkIndex(SuitLines suitLines, int pointIndex) {
        LogUtil.i(TAG, "+++mCurPosition+++" + mCurPosition + "++++index++"+pointIndex);
        // A negative index means no point was hit, so no dialog opens.
        if(pointIndex < 0){
            return;
        }
        checkChange(pointIndex);
    }
    @Override
    public void scrrolYOffset(float yOffset) {
    }

    /**
     * 设置当前指标对应的单位
     */
    private void changeUnit(String type){
        if(type.equals("weight")){
            changeUnitTv.setText(getString(StandardUtil.getInstance(this).getWeightExchangeUnit()));
        }else if(type.equals("bmi")){
            changeUnitTv.setText("");
        }else if(type.equals("fat")){
            changeUnitTv.setText("%");
        }else if(type.equals("muscle")){
            changeUnitTv.setText("%");
        }else if(type.equals("water")){
            changeUnitTv.setText("%");
        }else if(type.equals("viscera")){
            changeUnitTv.setText("");
        }else if(type.equals("bone")){
            changeUnitTv.setText(getString(StandardUtil.getInstance(this).getWeightExchangeUnit()));
        }else if(type.equals("metabolism")){
            changeUnitTv.setText("");
        }
    }
    private void initViews() {
        nameRecyclerView = findViewById(R.id.nameRecyclerView);
        titleLl = findViewById(R.id.top_bg_ll);
        indexName = findViewById(R.id.ctv_name_index_iv);
        canlderIv = findViewById(R.id.canlder_tv);
        changeValueTV = findViewById(R.id.change_value_tv);
        changeValueFlageTv = findViewById(R.id.change_value_flage_tv);
        changeUnitTv = findViewById(R.id.change_unit_tv);
        // Clicks on the date label go to this activity's click handling.
        canlderIv.setOnClickListener(this);

        indexName.setImageResource(R.mipmap.report_corpulent_icon_icon);
        // Pushes the header below the status bar: top padding is the status bar height plus 10 px.
        titleLl.setPadding(0, ScreenUtils.getStatusBarHeight(this) + 10, 0, 6);

        entities = new ArrayList<>();
        weightUnit = new ArrayList<>();
        weightHaveDates = new ArrayList<>();

        dataEngine = DataEngine.getInstance(this);
        standardUtil = StandardUtil.getInstance(this);
        dataLogic = DataLogic.init(this);
        weightLineColor = new int[]{getResources().getColor(R.color.register_bg), getResources().getColor(R.color.white)};
        // Starts with the weight unit to match the default type.
        changeUnitTv.setText(getString(StandardUtil.getInstance(this).getWeightExchangeUnit()));
    }
    /**
     * 加载对应的表格类型数据
     */
    private void loadWeightData(String type) {
        // Records are reloaded from DataLogic on every call, so records added or deleted elsewhere
        // show up on the next load; the parameter shadows the field type.
        entities.clear();
        entities.addAll(dataLogic.getTrendWeightData());
        if (entities != null) {
            notifyTrendView(type);
        }
    }
    /**
     * Both lists are cleared first, so switching metric replaces the points rather than appending
     * to them. The local entities shadows the field and holds only the records for this type. The
     * goal line is always the current role's weight goal, formatted in the weight unit, whatever
     * type is shown.
     */
    public void notifyTrendView(String type) {
        weightUnit.clear();
        weightHaveDates.clear();
        List<WeightEntity> entities = WeightTrendTypeUtils.getWeightFormType(type, this.entities);
        weightUnit.addAll(WeightTrendTypeUtils.getTrendEnityByWeightEntity(ThreadActivity.this, type, entities));
        weightHaveDates.addAll(WeightTrendTypeUtils.getHaveDates(weightUnit));
        float goal = dataEngine.getCurRole().getWeight_goal();
        String goalRemingString = StandardUtil.getWeightExchangeValue(this, goal, "", (byte) 1);
        Unit weightGoalUnit = new Unit(goal, "", goalRemingString);
        initTypeView(weightLineColor, weightGoalUnit, weightUnit, type);
    }
    /**
     * The chart is looked up by id on each call, and its callbacks are re-attached before the new
     * points are fed in with animation. An empty list switches to the no-data view.
     */
    public void initTypeView(int[] color, Unit weightGoalUnit, List<Unit> weightUnit, String type) {
        SuitLines suitLineView = findViewById(R.id.trendView);
        TextView notDataTv = findViewById(R.id.notData);
        suitLineView.setDefaultOneLineColor(color);
        suitLineView.setEdgeImp(this);
        suitLineView.setPointImp(this);
        suitLineView.setGoalUnit(weightGoalUnit);
        suitLineView.feedWithAnim(weightUnit, type);
        suitLineView.setyScrollLenster(this);
        setNotDataView(weightUnit.size() == 0, suitLineView, notDataTv);
    }
    /**
     * True means no data. Only alpha changes, so both views keep their layout space and just one
     * is visible.
     */
    public void setNotDataView(boolean bl, SuitLines suitLineView, TextView notDataTv) {
        if (bl) {
            suitLineView.setAlpha(0);
            notDataTv.setAlpha(1);
        } else {
            suitLineView.setAlpha(1);
            notDataTv.setAlpha(0);
        }

    }
    /**
     * Maps the selected tab to its key for the detail dialog, using the index reported by the
     * chart into weightUnit; a position outside 0..7 opens nothing.
     */
    private void checkChange(int index) {

        if (mCurPosition==0) {
            showDeatlisDialog(weightUnit.get(index), "weight");
        } else if (mCurPosition==1) {
            showDeatlisDialog(weightUnit.get(index), "bmi");
        } else if (mCurPosition==2) {
            showDeatlisDialog(weightUnit.get(index), "fat");
        } else if (mCurPosition==3) {
            showDeatlisDialog(weightUnit.get(index), "muscle");
        } else if (mCurPosition==4) {
            showDeatlisDialog(weightUnit.get(index), "water");
        } else if (mCurPosition==5) {
            showDeatlisDialog(weightUnit.get(index), "viscera");
        } else if (mCurPosition==6) {
            showDeatlisDialog(weightUnit.get(index), "bone");
        } else if (mCurPosition==7) {
            showDeatlisDialog(weightUnit.get(index), "metabolism");
        }
    }
    public void showDeatlisDialog(Unit trendUnit, String type) {
        // Keeps at most one detail dialog on screen by dismissing the previous one first.
        if (detalisDialog != null && detalisDialog.isShowing()) {
            detalisDialog.dismiss();
        }
        detalisDialog = new TrendDetalisDialog(this, trendUnit, type);
        detalisDialog.show();
    }
    public SuitLines getTypeTrendView() {
        SuitLines suitLineView = findViewById(R.id.trendView);
        return suitLineView;
    }
    /**
     * Each branch sets the header icon, reloads the series for the tab's key and stores that key
     * in type. changeUnit then runs once with the updated type.
     */
    private void clickChange() {

        if (mCurPosition == 0) {
            indexName.setImageResource(R.mipmap.report_corpulent_icon_icon);
            loadWeightData("weight");
            type = "weight";
        } else if (mCurPosition == 1) {
            indexName.setImageResource(R.mipmap.report_bmi);
            loadWeightData("bmi");
            type = "bmi";
        } else if (mCurPosition == 2) {
            indexName.setImageResource(R.mipmap.report_axunge_icon);
            loadWeightData("fat");
            type = "fat";
        } else if (mCurPosition == 3) {
            indexName.setImageResource(R.mipmap.report_gu_muscle_icon);
            loadWeightData("muscle");
            type = "muscle";
        } else if (mCurPosition == 4) {
            indexName.setImageResource(R.mipmap.report_water_icon);
            loadWeightData("water");
            type = "water";
        } else if (mCurPosition == 5) {
            indexName.setImageResource(R.mipmap.report_viscera_icon);
            loadWeightData("viscera");
            type = "viscera";
        } else if (mCurPosition == 6) {
            indexName.setImageResource(R.mipmap.report_bone_icon);
            loadWeightData("bone");
            type = "bone";
        } else if (mCurPosition == 7) {
            indexName.setImageResource(R.mipmap.report_metabolism_icon);
            loadWeightData("metabolism");
            type = "metabolism";
        }
        changeUnit(type);
    }
    /**
     * Centres a tab that lies right of the middle visible child. Example: the first visible tab is
     * 0, five children are laid out and mCurPosition is 4. Then 4 - 0 - 2 = 2 > 0, so the strip
     * scrolls by tab 4's left edge minus child 2's left edge. Any failure, such as a child not
     * laid out yet, is caught and printed instead of crashing.
     */
    private void scrollRecyclerViewToProperPosition() {
        try {
            int childCount = nameRecyclerView.getLayoutManager().getChildCount();
            if (mCurPosition - mOnScrollListener.firstVisibleItemPosition - childCount / 2 > 0) {//往左滑
                int itemWidth = nameRecyclerView.getChildAt(mCurPosition - mOnScrollListener.firstVisibleItemPosition).getLeft();
                int centerWidth = nameRecyclerView.getChildAt(childCount / 2).getLeft();
                int dis = itemWidth - centerWidth;
                nameRecyclerView.scrollBy(dis, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only onScrolled does anything: it stores the first visible position when the layout manager
     * is linear.
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {

        private int firstVisibleItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                this.firstVisibleItemPosition = linearManager.findFirstVisibleItemPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    }
    /**
     * One tab view, using a font loaded from the app's assets.
     */
    private class NameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton radioButton;

        NameViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rb);
            Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/sanfranciscotext-medium-webfont.ttf");
            radioButton.setTypeface(typeface);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LogUtil.i(TAG, "++onClick+++");
            // Clicking the tab that is already checked does nothing.
            if(!radioButton.isChecked()){
                int index = getAdapterPosition();
                // The old and new positions are both rebound so that only the new tab shows as
                // checked, and then the chart switches metric.
                int tPosition = mCurPosition;
                mCurPosition = index;
                mAdapter.notifyItemChanged(tPosition);
                mAdapter.notifyItemChanged(mCurPosition);
                clickChange();
            }
        }
    }
    /**
     * Binds each tab's label from nameIdList. Only the tab at mCurPosition is checked and given
     * the highlight colour and background.
     */
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        MyRecyclerViewAdapter() {
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radiobutton_unit, parent, false);
            return new NameViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NameViewHolder viewHolder = (NameViewHolder) holder;
            viewHolder.radioButton.setText(getString(nameIdList.get(position)));
            if (mCurPosition == position) {
                viewHolder.radioButton.setChecked(true);
                viewHolder.radioButton.setTextColor(getResources().getColor(R.color.register_bg));
                viewHolder.radioButton.setBackground(getResources().getDrawable(R.drawable.thread_index_bg));
            } else {
                viewHolder.radioButton.setChecked(false);
                viewHolder.radioButton.setTextColor(getResources().getColor(R.color.item_time));
                viewHolder.radioButton.setBackground(getResources().getDrawable(R.drawable.thread_index_no_bg));
            }
        }

        @Override
        public int getItemCount() {
            // A null name list yields no tabs.
            return nameIdList == null ? 0 : nameIdList.size();
        }
    }
    /**
     * Horizontal spacing for the tabs. The first tab gets a 20 dp left inset, the last gets 15 dp
     * left and 20 dp right, and every other tab gets 15 dp left.
     */
    private class ItemDivider extends RecyclerView.ItemDecoration {

        /**
         * dp8 holds 15 dp in pixels and dp10 holds 20 dp, both measured once when the divider is
         * created.
         */
        private int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        private int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        ItemDivider() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // A position of -1, which can happen for a view being removed, falls through to the
            // middle case.
            if (itemPosition == 0) {
                outRect.set(dp10, 0, 0, 0);
            } else if (itemPosition == nameIdList.size() - 1) {
                outRect.set(dp8, 0, dp10, 0);
            } else {
                outRect.set(dp8, 0, 0, 0);
            }
        }
    }
    /**
     * ROLE_CHANGE resets to the weight tab. UNIT_CHANGE reloads and relabels the current metric.
     * ADD_DATA and DELETE_DATA reload the current metric without changing type or the selected
     * tab.
     */
    public class RoleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ROLE_CHANGE)) {
                mCurPosition = 0;
                type = "weight";
                indexName.setImageResource(R.mipmap.report_corpulent_icon_icon);
                changeUnit(type);
                // A new adapter makes every tab rebind with tab 0 checked. The scroll steps and
                // the delayed "weight" load then repeat those in initAdapter.
                mAdapter = new MyRecyclerViewAdapter();
                nameRecyclerView.setAdapter(mAdapter);
                linearLayoutManager.scrollToPositionWithOffset(mCurPosition + 1, 0);
                nameRecyclerView.smoothScrollToPosition(mCurPosition);
                nameRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollRecyclerViewToProperPosition();
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWeightData("weight");
                    }
                }, 100);
            } else if (intent.getAction().equals(UNIT_CHANGE)) {
                // Reloading reformats the values in the new unit before the unit label is set.
                loadWeightData(type);
                changeUnit(type);
            } else if (intent.getAction().equals(ADD_DATA) || intent.getAction().equals(DELETE_DATA)) {
                loadWeightData(type);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity whose creation never reached receiver registration.
        if(mRoleChangeReceiver != null){
            localBroadcastManager.unregisterReceiver(mRoleChangeReceiver);
        }
    }
}
