/*
 * Shows a body-metric trend screen: a horizontal strip of eight metric tabs picks which value a
 * SuitLines chart plots, and a header shows the change and date span between the chart's two edge
 * points. Selecting a tab sets mCurPosition. clickChange maps that index to a type string, reloads
 * every record from DataLogic, filters them into weightUnit and weightHaveDates, and feeds the
 * chart. The chart calls back into requestLeftEdge and checkIndex with indexes into those two
 * lists, so both are rebuilt together before each feed. Local broadcasts rerun the load, and the
 * calendar button's activity result moves the chart's visible section.
 */
package com.norlafen.btcontrol.fragment;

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

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.report.TrendCalendarActivity;
import com.norlafen.btcontrol.logic.DataLogic;
import com.norlafen.btcontrol.widget.TrendDetalisDialog;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.code.util.ViewUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.chartview.SuitLines;
import com.norlafen.view.utils.Unit;
import com.norlafen.view.utils.WeightTrendTypeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the chart's edge, point and vertical-scroll listener and as the click listener of the
 * calendar text; instance and mParentView are inherited from LazyFragment and are set in
 * onCreateView.
 */
public class TrendFragment extends LazyFragment implements SuitLines.GetEdgeImp, View.OnClickListener, SuitLines.CheckPointImp, SuitLines.YScrollLenster {
    /**
     * Two colors handed to the chart as its default one-line colors, in this order: register_bg,
     * then white.
     */
    private int[] weightLineColor;
    private RecyclerView nameRecyclerView;
    private MyRecyclerViewAdapter mAdapter;
    /**
     * Index of the selected tab, 0 to 7 in nameIdList order; it starts at 0, so the weight tab is
     * selected first, and the if-chains in onClick, checkChange and clickChange map each index to
     * the same metric order.
     */
    private int mCurPosition;
    private List<Integer> nameIdList;
    private List<Integer> iconIdList;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout titleLl;
    private ImageView indexName;
    private TextView canlderIv;
    private TextView changeValueTV, changeUnitTv;
    private TextView changeValueFlageTv;
    private ArrayList<Date> weightHaveDates;
    /**
     * Every record returned by DataLogic, unfiltered; notifyTrendView derives the per-type lists
     * from it.
     */
    private List<WeightEntity> entities;
    /**
     * Chart points for the current type; chart callbacks use the same indexes for this list and
     * for weightHaveDates.
     */
    private List<Unit> weightUnit;
    private StandardUtil standardUtil;
    private TrendDetalisDialog detalisDialog;
    private float changeValue;
    private DataEngine dataEngine;
    private DataLogic dataLogic;
    /**
     * Actions handled by RoleChangeReceiver; they arrive only when sent through
     * LocalBroadcastManager in the same process.
     */
    public static final String ROLE_CHANGE = "ROLE_CHANGE";
    public static final String UNIT_CHANGE = "UNIT_CHANGE";
    public static final String ADD_DATA = "ADD_DATA";
    public static final String DELETE_DATA = "DELETE_DATA";
    private RoleChangeReceiver mRoleChangeReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Type key of the metric on screen; changeUnit, requestLeftEdge and the receiver's reloads
     * read it.
     */
    private String type = "weight";
    private static final String TAG = "TrendFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = getActivity();
        mParentView = inflater.inflate(R.layout.fragment_trend, container, false);
        // initView runs first because the adapter setup and the delayed load use the views,
        // DataEngine and DataLogic it looks up.
        initView();
        initValue();
        return mParentView;

    }

    /**
     * Builds the tab strip, then registers one receiver for all four actions; onDestroyView
     * unregisters it, keeping one registration per created view.
     */
    private void initValue() {
        initAdapter();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ROLE_CHANGE);
        filter.addAction(UNIT_CHANGE);
        filter.addAction(ADD_DATA);
        filter.addAction(DELETE_DATA);
        mRoleChangeReceiver = new RoleChangeReceiver();
        localBroadcastManager.registerReceiver(mRoleChangeReceiver, filter);

    }

    //适配数据
    private void initAdapter() {
        // The order of this list fixes the tab order and count, so index 2 is the fat tab
        // everywhere mCurPosition is mapped.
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
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        nameRecyclerView.setLayoutManager(linearLayoutManager);
        // Adds the edge spacing from ItemDivider, and the scroll listener records the first
        // visible tab for centering.
        nameRecyclerView.addItemDecoration(new ItemDivider());
        nameRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter = new MyRecyclerViewAdapter();
        nameRecyclerView.setAdapter(mAdapter);

        // Jumps the list near the selected tab, then smooth-scrolls to it; the posted runnable
        // runs after these calls return and shifts the tab toward the middle if it sits right of
        // center.
        linearLayoutManager.scrollToPositionWithOffset(mCurPosition + 1, 0);
        nameRecyclerView.smoothScrollToPosition(mCurPosition);
        nameRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollRecyclerViewToProperPosition();
            }
        });
        // The weight tab's first load is delayed 100 ms; the handler is created on the UI thread,
        // so the load and the view updates it causes run on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWeightData("weight");
            }
        }, 100);

    }


    /**
     * Sets the unit label: weight and bone use the weight exchange unit, fat, muscle and water use
     * "%", and bmi, viscera and metabolism show none; any other type leaves the label unchanged.
     */
    private void changeUnit(String type) {
        if (type.equals("weight")) {
            changeUnitTv.setText(getActivity().getString(StandardUtil.getInstance(getActivity()).getWeightExchangeUnit()));
        } else if (type.equals("bmi")) {
            changeUnitTv.setText("");
        } else if (type.equals("fat")) {
            changeUnitTv.setText("%");
        } else if (type.equals("muscle")) {
            changeUnitTv.setText("%");
        } else if (type.equals("water")) {
            changeUnitTv.setText("%");
        } else if (type.equals("viscera")) {
            changeUnitTv.setText("");
        } else if (type.equals("bone")) {
            changeUnitTv.setText(getActivity().getString(StandardUtil.getInstance(getActivity()).getWeightExchangeUnit()));
        } else if (type.equals("metabolism")) {
            changeUnitTv.setText("");
        }
    }


    private void initView() {
        nameRecyclerView = (RecyclerView) mParentView.findViewById(R.id.nameRecyclerView);
        titleLl = (LinearLayout) mParentView.findViewById(R.id.top_bg_ll);
        indexName = (ImageView) mParentView.findViewById(R.id.ctv_name_index_iv);
        canlderIv = (TextView) mParentView.findViewById(R.id.canlder_tv);
        changeValueTV = (TextView) mParentView.findViewById(R.id.change_value_tv);
        changeValueFlageTv = (TextView) mParentView.findViewById(R.id.change_value_flage_tv);
        changeUnitTv = (TextView) mParentView.findViewById(R.id.change_unit_tv);
        canlderIv.setOnClickListener(this);
        indexName.setImageResource(R.mipmap.report_corpulent_icon_icon);
        // Adds the status bar height plus 10 px to the top padding so the header starts below the
        // status bar.
        titleLl.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()) + 10, 0, 6);
        entities = new ArrayList<>();
        weightUnit = new ArrayList();
        weightHaveDates = new ArrayList();
        dataEngine = DataEngine.getInstance(getActivity());
        standardUtil = StandardUtil.getInstance(getActivity());
        dataLogic = DataLogic.init(getActivity());
        weightLineColor = new int[]{getActivity().getResources().getColor(R.color.register_bg), getActivity().getResources().getColor(R.color.white)};
        // Starts with the weight unit, matching the default type "weight".
        changeUnitTv.setText(getActivity().getString(StandardUtil.getInstance(getActivity()).getWeightExchangeUnit()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadWeightData(String type) {
        // Set first: feeding the chart reports the shown days to requestLeftEdge, which reads it.
        this.type = type;
        // Clears and refills the list instead of replacing it, so the field keeps the same list
        // object.
        entities.clear();
        entities.addAll(dataLogic.getTrendWeightData());
        if (entities != null) {
            notifyTrendView(type);
        }
    }

    /**
     * Rebuilds the chart lists for one type: records are filtered by type, turned into Unit
     * points, and the dates are taken from those points, so weightHaveDates matches weightUnit;
     * the chart is then fed.
     */
    public void notifyTrendView(String type) {
        weightUnit.clear();
        weightHaveDates.clear();
        List<WeightEntity> typeEntitys = WeightTrendTypeUtils.getWeightFormType(type, entities);
        weightUnit.addAll(WeightTrendTypeUtils.getTrendEnityByWeightEntity(getActivity(), type, typeEntitys));
        weightHaveDates.addAll(WeightTrendTypeUtils.getHaveDates(weightUnit));
        // The goal line always comes from the current role's weight goal, whatever type is shown.
        float weightGoal = dataEngine.getCurRole().getWeight_goal();
        Unit unit = new Unit(weightGoal, "", StandardUtil.getWeightExchangeValue(getActivity(), weightGoal, "", (byte) 1));
        initTypeView(weightLineColor, unit, weightUnit, type);
    }


    /**
     * Looks the chart up on each call and registers the callbacks again before feeding; an empty
     * list hides the chart and shows the no-data text instead.
     */
    public void initTypeView(int[] resID, Unit goalUnit, List<Unit> data, String type) {
        SuitLines typeView = (SuitLines) mParentView.findViewById(R.id.trendView);
        TextView notDataTv = (TextView) mParentView.findViewById(R.id.notData);
        typeView.setDefaultOneLineColor(resID);
        typeView.setEdgeImp(this);
        typeView.setPointImp(this);
        typeView.setGoalUnit(goalUnit);
        typeView.feedWithAnim(data, type);
        typeView.setyScrollLenster(this);
        setNotDataView(data.size() == 0, typeView, notDataTv);
    }

    /**
     * Swaps visibility by alpha only, so the hidden view keeps its place in the layout.
     */
    public void setNotDataView(boolean isShow, SuitLines lineView, TextView textView) {
        if (isShow) {
            lineView.setAlpha(0);
            textView.setAlpha(1);
        } else {
            lineView.setAlpha(1);
            textView.setAlpha(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the calendar only when the current type has dates and ViewUtil.isFastClick()
        // returns true; the dates go along as a serializable list under "haveDatas".
        if (weightHaveDates != null && weightHaveDates.size() > 0 && ViewUtil.isFastClick()) {
            Intent intent = new Intent(getActivity(), TrendCalendarActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("haveDatas", weightHaveDates);
            intent.putExtras(bundle);  //绑定数据
            // The title follows the selected tab; an index outside 0 to 7 sends no typeName.
            if (mCurPosition == 0) {
                intent.putExtra("typeName", getString(R.string.detailWeight));
            } else if (mCurPosition == 1) {
                intent.putExtra("typeName", getString(R.string.detailBmi));
            } else if (mCurPosition == 2) {
                intent.putExtra("typeName", getString(R.string.trendFatRateRecord));
            } else if (mCurPosition == 3) {
                intent.putExtra("typeName", getString(R.string.detailMuscle));
            } else if (mCurPosition == 4) {
                intent.putExtra("typeName", getString(R.string.detailWater));
            } else if (mCurPosition == 5) {
                intent.putExtra("typeName", getString(R.string.detailViscera));
            } else if (mCurPosition == 6) {
                intent.putExtra("typeName", getString(R.string.detailBone));
            } else if (mCurPosition == 7) {
                intent.putExtra("typeName", getString(R.string.detailMetabolism));
            }
            // Request code 100 is the one onActivityResult checks.
            startActivityForResult(intent, 100);
        }
    }

    //左边日期的变化，获取 两个时间在数组中的 角标
    @Override
    public void requestLeftEdge(SuitLines view, int[] indexsSection) {
        LogUtil.i(TAG, "++one+" + weightUnit.get(indexsSection[0]).getValue() + "+++two++" + weightUnit.get(indexsSection[1]).getValue());
        // Change is the later edge value minus the earlier one: edges 70.0 and 68.5 give -1.5, so
        // the sign text shows "-" and the value shows 1.5; a change of zero shows "+".
        changeValue = weightUnit.get(indexsSection[1]).getValue() - weightUnit.get(indexsSection[0]).getValue();
        if (changeValue < 0) {
            changeValueFlageTv.setText("-");
        } else {
            changeValueFlageTv.setText("+");
        }
        // Weight and bone go through the weight unit conversion; other types are shown with one
        // decimal as they are.
        if (type.equals("weight") || type.equals("bone")) {
            changeValueTV.setText(StandardUtil.getWeightExchangeValue(getActivity(), Math.abs(changeValue), "", (byte) 1));
        } else {
            changeValueTV.setText(DecimalFormatUtils.getOne(Math.abs(changeValue)));
        }
        // Shows the two edge dates as "MM.dd - MM.dd", for example "03.01 - 03.15".
        canlderIv.setText(TimeUtil.parseTimes(weightHaveDates.get(indexsSection[0]).getTime(), "MM.dd") + " - " + TimeUtil.parseTimes(weightHaveDates.get(indexsSection[1]).getTime(), "MM.dd"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for request 100 moves the chart.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ArrayList<Date> dates = (ArrayList<Date>) data.getSerializableExtra("selectDate");
            // The first and last selected dates are located by equality in weightHaveDates, and
            // those indexes become the chart's section; a date not in the list gives -1, which is
            // passed on as is.
            getTypeTrendView(mParentView).setDateSection(weightHaveDates.indexOf(dates.get(0)), weightHaveDates.indexOf(dates.get(dates.size() - 1)));
        }
    }

    @Override
    public void checkIndex(SuitLines view, int index) {
        LogUtil.i(TAG, "+++mCurPosition+++" + mCurPosition + "++++index++" + index);
        // A negative index means no point was hit, so no dialog opens.
        if (index < 0) {
            return;
        }
        checkChange(index);
    }

    /**
     * Maps the selected tab to its type key and shows the tapped point's Unit; the index comes
     * from the chart, so it points into weightUnit.
     */
    private void checkChange(int index) {
        if (mCurPosition == 0) {
            showDeatlisDialog(weightUnit.get(index), "weight");
        } else if (mCurPosition == 1) {
            showDeatlisDialog(weightUnit.get(index), "bmi");
        } else if (mCurPosition == 2) {
            showDeatlisDialog(weightUnit.get(index), "fat");
        } else if (mCurPosition == 3) {
            showDeatlisDialog(weightUnit.get(index), "muscle");
        } else if (mCurPosition == 4) {
            showDeatlisDialog(weightUnit.get(index), "water");
        } else if (mCurPosition == 5) {
            showDeatlisDialog(weightUnit.get(index), "viscera");
        } else if (mCurPosition == 6) {
            showDeatlisDialog(weightUnit.get(index), "bone");
        } else if (mCurPosition == 7) {
            showDeatlisDialog(weightUnit.get(index), "metabolism");
        }
    }

    public void showDeatlisDialog(Unit entity, String type) {
        // Closes any dialog still showing, so at most one details dialog is open; each tap builds
        // a new one.
        if (detalisDialog != null && detalisDialog.isShowing()) {
            detalisDialog.dismiss();
        }
        detalisDialog = new TrendDetalisDialog(getActivity(), type, entity);
        detalisDialog.show();
    }

    //边界值滑动
    @Override
    public void scrrolYOffset(float yValue) {
    }

    /**
     * Loads the selected tab's data and sets its header icon, then changeUnit updates the unit
     * label from the resulting type; an index outside 0 to 7 loads nothing and keeps the previous
     * type.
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

    //点击滑动后，保证被选中项到屏幕中央
    private void scrollRecyclerViewToProperPosition() {
        try {
            //当前屏幕中显示的控件个数
            int items = nameRecyclerView.getLayoutManager().getChildCount();

            // Scrolls only when the selected tab lies right of the middle visible child. Example:
            // first visible 0, 5 children, selected 4: 4 - 0 - 2 = 2 > 0, so the list scrolls by
            // child 4's left minus child 2's left, moving tab 4 to where tab 2 was.
            if (mCurPosition - mOnScrollListener.firstVisibleItemPosition - items / 2 > 0) {//滑向下一项
                //被点击项的位子
                int left1 = nameRecyclerView.getChildAt(mCurPosition - mOnScrollListener.firstVisibleItemPosition).getLeft();
                //中点项的位子
                int left3 = nameRecyclerView.getChildAt(items / 2).getLeft();
                nameRecyclerView.scrollBy(left1 - left3, 0);//直线公式
            }
        } catch (Exception e) {
            // Any failure, such as a child view not laid out yet, is printed and the scroll is
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * Built with the fragment, so it exists before initAdapter attaches it; its first-visible
     * position stays 0 until the list scrolls.
     */
    private MyOnScrollListener mOnScrollListener = new MyOnScrollListener();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips unregistering when initValue never created the receiver.
        if (mRoleChangeReceiver != null) {
            localBroadcastManager.unregisterReceiver(mRoleChangeReceiver);
        }

    }

    /**
     * Spacing between tabs: the first tab gets 20 dp on the left, the last gets 15 dp left and 20
     * dp right, and each other tab gets 15 dp on the left, despite the field names.
     */
    private class ItemDivider extends RecyclerView.ItemDecoration {

        private int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        private int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.set(dp10, 0, 0, 0);
            } else if (pos == nameIdList.size() - 1) {
                outRect.set(dp8, 0, dp10, 0);
            } else {
                outRect.set(dp8, 0, 0, 0);
            }
        }
    }


    /**
     * Binds one radio button per entry of nameIdList; only the tab at mCurPosition is drawn as
     * checked.
     */
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NameViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.radiobutton_unit, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            NameViewHolder holder = (NameViewHolder) viewHolder;
            holder.radioButton.setText(getActivity().getString(nameIdList.get(position)));
            // The selected tab gets the register_bg text color and thread_index_bg background;
            // every other tab gets item_time and thread_index_no_bg, so a rebind fully resets a
            // recycled view.
            if (mCurPosition == position) {
                holder.radioButton.setChecked(true);
                holder.radioButton.setTextColor(getActivity().getResources().getColor(R.color.register_bg));
                holder.radioButton.setBackground(getActivity().getResources().getDrawable(R.drawable.thread_index_bg));
            } else {
                holder.radioButton.setChecked(false);
                holder.radioButton.setTextColor(getActivity().getResources().getColor(R.color.item_time));
                holder.radioButton.setBackground(getActivity().getResources().getDrawable(R.drawable.thread_index_no_bg));
            }
        }

        @Override
        public int getItemCount() {
            return nameIdList == null ? 0 : nameIdList.size();
        }

    }

    /**
     * Each tab row handles its own taps and changes the selection.
     */
    private class NameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RadioButton radioButton;

        private NameViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.rb);
            // The font asset is loaded each time a holder is created.
            radioButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/sanfranciscotext-medium-webfont.ttf"));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LogUtil.i(TAG, "++onClick+++");
            // A tap on the tab already checked does nothing, so the same data is not reloaded.
            if (!radioButton.isChecked()) {
                int position = getAdapterPosition();
                //1.先缓存上次的位子
                int lastPos = mCurPosition;
                //2.刷新之前被选中的项和现在被选中的项
                mCurPosition = position;
                // Both the old and the new positions are rebound so the check moves from one tab
                // to the other before the data loads.
                mAdapter.notifyItemChanged(lastPos);
                mAdapter.notifyItemChanged(mCurPosition);
                clickChange();
            }
        }
    }


    /**
     * Keeps the first visible tab position for scrollRecyclerViewToProperPosition.
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {

        private int firstVisibleItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerViewLocal, int dx, int dy) {
            // 获取recyclerView可视区域的第一个条目
            RecyclerView.LayoutManager layoutManager = recyclerViewLocal.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                // Updated only on scroll events, and only for a LinearLayoutManager.
                firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

    }

    /**
     * Looks the chart up in the given view; onActivityResult passes the fragment's root view.
     */
    public SuitLines getTypeTrendView(View view) {
        return (SuitLines) view.findViewById(R.id.trendView);
    }


    /**
     * Runs on the thread that sends the local broadcast and reads the fragment's lists and views
     * directly.
     */
    public class RoleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(ROLE_CHANGE)) {
                // A role switch resets to the first tab and rebuilds the adapter, then repeats the
                // scroll from initAdapter and loads the first tab with its icon and unit.
                mCurPosition = 0;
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
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickChange();
                    }
                }, 100);
            } else if (intent.getAction().equals(UNIT_CHANGE)) {
                // A unit change reloads the current type so values are converted again, then
                // refreshes the unit label.
                loadWeightData(type);
                changeUnit(type);
            } else if (intent.getAction().equals(ADD_DATA) || intent.getAction().equals(DELETE_DATA)) {
                // Added or deleted records reload the current type; the unit label stays as it
                // was.
                loadWeightData(type);
            }

        }
    }
}
