/*
 * Feeds a RecyclerView with one summary header at position 0, followed by one row for each map in
 * dataMap. refrshData swaps in the shared role, weight record, visitor flag and rows, collapses
 * every row and redraws; refrshIndex only changes which row is expanded. The header holder reads
 * the adapter's fields directly, while each row holder gets dataMap entry position-1 together with
 * checkIndex. A row tap reports that row's dataMap index, not its adapter position, through
 * WeightCallBack.onItemClick.
 */
package com.norlafen.btcontrol.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.logic.IndicatorLoader;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.CustomReportView;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static final int TYPE_TOP = 1;
    public static final int TYPE_ITEM = 2;
    private Context context;

    private RoleInfo roleInfo;
    private WeightEntity weightEntity;

    /**
     * Owned by the adapter: refrshData copies the caller's entries into it, so later edits to the
     * caller's list appear only after the next refresh.
     */
    private List<Map<String, Object>> dataMap;

    /**
     * Index into dataMap of the row whose interpretation panel is open. refrshData sets it to -1,
     * which matches no row, so every row starts collapsed.
     */
    private int checkIndex;

    private WeightCallBack callBack;
    /**
     * With a weight record present, true hides the header's goal and comparison sections.
     */
    private boolean isVisitor;

    private StandardUtil mStandardUtil;

   public DynamicRecyclerAdapter(Context context, WeightCallBack callBack) {
       this.context = context;
       this.callBack = callBack;

       dataMap = new ArrayList<>();
       mStandardUtil = StandardUtil.getInstance(context);
    }

    /**
     * A null weightEntity gives the no-data header. Otherwise roleInfo must be set, because the
     * header reads it without a null check.
     */
    public void refrshData(RoleInfo roleInfo, WeightEntity weightEntity, boolean isVisitor, List<Map<String, Object>> dataMap) {
        this.roleInfo = roleInfo;
        this.weightEntity = weightEntity;
        this.isVisitor = isVisitor;
        this.dataMap.clear();
        this.dataMap.addAll(dataMap);

        checkIndex = -1;

        notifyDataSetChanged();
    }

    /**
     * Takes a dataMap index, the same value that onItemClick reports. The whole list is redrawn,
     * so the old row collapses and the new one opens.
     */
    public void refrshIndex(int index) {
        checkIndex = index;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only position 0 is given TYPE_TOP by getItemViewType, so exactly one header is created
        // per bind pass.
        if (TYPE_TOP == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.dynamic_top_layout, parent, false);
            return new DynamicRecyclerAdapter.TopHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.report_data_fragment_list_item, parent, false);
        // The role and record passed here are only the ones current at creation time;
        // onBindViewHolder overwrites them on every bind, so a recycled holder always uses the
        // latest refresh.
        return new DynamicRecyclerAdapter.ItemHolder(view, roleInfo, weightEntity, callBack);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopHolder) {
            TopHolder topHolder = (TopHolder) holder;
            topHolder.refreshData();
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.roleInfo = roleInfo;
            itemHolder.weightEntity = weightEntity;
            // Subtracts one to skip the header: adapter position 3 binds dataMap.get(2) as row
            // index 2, and that index is what gets compared with checkIndex.
            itemHolder.refreshData(dataMap.get(position-1), position-1, checkIndex);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty dataMap still shows the header alone.
        return dataMap.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOP:TYPE_ITEM;
    }

    /**
     * onItemClick receives the row's index within dataMap.
     */
    public interface WeightCallBack {
        void onItemClick(int index);
        void onDelete(WeightEntity weightEntity);
    }

    /**
     * Not static, so it reads the adapter's context, roleInfo, weightEntity, isVisitor and
     * mStandardUtil at bind time instead of holding copies.
     */
    class TopHolder extends RecyclerView.ViewHolder {


        LinearLayout valueLayout;
        CustomTextView valueText;
        TextView timeText;
        TextView noDataText;

        LinearLayout zhizhenLayout;

        LinearLayout targetLayout;
        TextView goalText;
        TextView goalWeightText;
        ProgressBar targetProgress;
        View targetAnimView;

        LinearLayout compareLayout;
        TextView lastWeightValue;
        TextView lastWeightTime;
        TextView bestWeightValue;
        TextView bestWeightTip;

        LinearLayout axungeErrorLayout;


        public TopHolder(View itemView){
            super(itemView);

            valueLayout = itemView.findViewById(R.id.valueLayout);
            valueText = itemView.findViewById(R.id.valueText);
            timeText = itemView.findViewById(R.id.timeText);
            noDataText = itemView.findViewById(R.id.noDataText);

            zhizhenLayout = itemView.findViewById(R.id.zhizhenLayout);

            targetLayout = itemView.findViewById(R.id.targetLayout);
            goalText = itemView.findViewById(R.id.goalText);
            goalWeightText = itemView.findViewById(R.id.goalWeightText);
            targetProgress = itemView.findViewById(R.id.targetProgress);
            targetAnimView = itemView.findViewById(R.id.targetAnimView);

            compareLayout = itemView.findViewById(R.id.compareLayout);
            lastWeightValue = itemView.findViewById(R.id.lastWeightValue);
            lastWeightTime = itemView.findViewById(R.id.lastWeightTime);
            bestWeightValue = itemView.findViewById(R.id.bestWeightValue);
            bestWeightTip = itemView.findViewById(R.id.bestWeightTip);

            axungeErrorLayout = itemView.findViewById(R.id.axungeErrorLayout);
        }


        /**
         * Three states: no record shows only the no-data text; a visitor gets the dial and value;
         * otherwise goal progress and comparison are also filled. Every branch sets the visibility
         * of all sections, so a recycled header never keeps a stale layout.
         */
        public void refreshData() {
            if (weightEntity == null) {
                zhizhenLayout.setVisibility(View.GONE);
                valueLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                targetLayout.setVisibility(View.GONE);
                compareLayout.setVisibility(View.GONE);
                axungeErrorLayout.setVisibility(View.GONE);
            } else if (isVisitor) {
                zhizhenLayout.setVisibility(View.VISIBLE);
                valueLayout.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                targetLayout.setVisibility(View.GONE);
                compareLayout.setVisibility(View.GONE);

                refrshWeightLayout();
                refrshAxungeErrorLayout();
            } else {
                zhizhenLayout.setVisibility(View.VISIBLE);
                valueLayout.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                targetLayout.setVisibility(View.VISIBLE);
                compareLayout.setVisibility(View.VISIBLE);

                refrshWeightLayout();
                refrshTargetLayout();
                refrshCompareLayout();
                refrshAxungeErrorLayout();
            }
        }

        /**
         * An axunge value of -1 shows the error strip, unless the record has getIsYUNKANGV15()
         * equal to 1 and the viewer is a visitor. The click listener is replaced on each bind, and
         * a tap shows the two tip strings joined by a newline in a long toast.
         */
        public void refrshAxungeErrorLayout() {
            if (weightEntity.getAxunge() == -1){
                if (weightEntity.getIsYUNKANGV15() == 1 && isVisitor) {
                    axungeErrorLayout.setVisibility(View.GONE);
                }else {
                    axungeErrorLayout.setVisibility(View.VISIBLE);
                }
            }else {
                axungeErrorLayout.setVisibility(View.GONE);
            }
            axungeErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String err = v.getContext().getString(R.string.device_name_tips1) + "\n" + v.getContext().getString(R.string.device_name_tips2);
                    Toast.makeText(v.getContext(),err,Toast.LENGTH_LONG).show();
                }
            });
        }
        public void refrshCompareLayout() {


            String weight_unit = context.getString(mStandardUtil.getWeightExchangeUnit());

            String compareDate;
            float compareWeight;
            // A null result falls back to a comparison weight of 0 and today's date, so the
            // difference label always has something to show.
            WeightEntity d = RoleDataDBUtil.getInstance(context).findReciprocalSecondRoleDataByRoleId(roleInfo);
            if (d == null) {
                compareWeight = 0f;
                compareDate = TimeUtil.getCurDate();
            } else {
                compareWeight = d.getWeight();
                compareDate = d.getWeight_time();
            }

            String compare = mStandardUtil.getCompare(weightEntity, compareWeight);

            lastWeightValue.setText(compare);

            int compareImg;
            // Picks the arrow by whether the formatted difference contains "+". Any other string,
            // including a zero difference, gets the down icon.
            compareImg = compare.contains("+") ? R.mipmap.home_weight_up_icon:R.mipmap.home_weight_down_icon;
            lastWeightValue.setCompoundDrawablesWithIntrinsicBounds(compareImg, 0, 0, 0);

            // Only changes the separators of the comparison date, from dashes to dots.
            String timeStr = TimeUtil.dateFormatChange(compareDate, "yyyy-MM-dd", "yyyy.MM.dd");
            lastWeightTime.setText(context.getString(R.string.dynamicCompareLastWeek) + "(" + timeStr + ")");

            //本月最高或最低
            float targetW = weightEntity.getWeight() - roleInfo.getWeight_goal();
            String bestWeightStr;
            // A weight exactly at goal takes the else branch and uses mode 0.
            if (targetW >0f) {//当前大于目标，看本月最低
                String thirtyDayWorstWeight = mStandardUtil.getThirtyDayBestWeight(1, weightEntity, roleInfo);
                bestWeightStr = thirtyDayWorstWeight;
            } else {
                String thirtyDayBestWeight = mStandardUtil.getThirtyDayBestWeight(0, weightEntity, roleInfo);
                bestWeightStr = thirtyDayBestWeight;
            }


            bestWeightValue.setText(bestWeightStr);
            bestWeightTip.setText(context.getString(R.string.Best_in) + "(" + weight_unit + ")");
        }

        public void refrshTargetLayout() {

            String weight_unit = context.getString(mStandardUtil.getWeightExchangeUnit());

            goalText.setText(context.getString(R.string.reportGoalWeight) + "(" + weight_unit + ")");
            // The goal is formatted with an empty scale weight and property 1, unlike the measured
            // value, which uses the record's own scale fields.
            goalWeightText.setText(StandardUtil.getWeightExchangeValue(context, roleInfo.getWeight_goal(), "", (byte)1) + weight_unit);

            float goalWeight = roleInfo.getWeight_goal();

            final int progressResult;
            int progressI = 0;

            // Closeness to goal as a percent. With goal 60 and weight 66: 6/60*100 = 10, so
            // progress is 90. With weight 130: 100-116.7 < 0, clamped to 0. A goal of 0 gives an
            // infinite or NaN ratio, which the cast and clamp also turn into 0. Progress reaches
            // 100 only at the goal itself.
            float progress = (100 - Math.abs(goalWeight - weightEntity.getWeight()) / goalWeight * 100);

            //显示百分比
            progressI = (int) progress;
            progressI = progressI<=0?0:progressI;
            targetProgress.setProgress(progressI);

            progressResult = progressI;

            // Posted so the bar has been measured first; before layout, getMeasuredWidth can be 0
            // and the marker would not move. With a 400 px bar and progress 90, the marker slides
            // from 0 to 360 px over 500 ms.
            targetProgress.post(new Runnable() {
                @Override
                public void run() {
                    int w = targetProgress.getMeasuredWidth() * progressResult / 100;

                    ObjectAnimator anim = ObjectAnimator.ofFloat(targetAnimView, "translationX", 0, w);
                    anim.setDuration(500);
                    anim.start();
                }
            });
        }

        /**
         * Shows the record's time and converted weight, then derives a height and the weight range
         * array from roleInfo and the record. That array positions the dial needle.
         */
        public void refrshWeightLayout() {

            timeText.setText(weightEntity.getWeight_time());
            valueText.setText(StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(), weightEntity.getScaleweight(),weightEntity.getScaleproperty()));

            int bmiLevel = StandardUtil.getBmiLevel(weightEntity);

            int standardColor = StandardUtil.StandardSet.WEIGHT.getColor()[bmiLevel - 1];

            float height = StandardUtil.getCalHeight(roleInfo, weightEntity);
            float[] standard = mStandardUtil.getWeightStandardRange1(height);

            calAnim(standard);
        }

        /**
         * Each BMI level covers 45 degrees of the dial: level L (counted from 1) runs from
         * standard[L-1] to standard[L]. With L = 2, bounds 50 and 60, and weight 55, the angle is
         * 45 + 0.5*45 = 67.5. Results are clamped to 0–180, and standard must have at least L+1
         * entries.
         */
        public void calAnim(float[] standard) {
            int bmiLevel = StandardUtil.getBmiLevel(weightEntity);
            float valueStd = standard[bmiLevel -1];
            float nextValueStd = standard[bmiLevel];

            float resultOffSet = (bmiLevel -1) * 45f + (weightEntity.getWeight() - valueStd)/(nextValueStd - valueStd) * 45;
            if (resultOffSet < 0f ) {
                resultOffSet = 0;
            } else if (resultOffSet > 180f) {
                resultOffSet = 180;
            }

            startZhiZhenAnim(resultOffSet);
        }


        /**
         * Always rotates from 0, so each bind replays the full 700 ms sweep up to the new angle.
         */
        public void startZhiZhenAnim(float result) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(zhizhenLayout, "rotation", 0, result);
            anim.setDuration(700);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);



                }
            });
            anim.start();
        }
    }

    /**
     * Static, so it takes its context from the item view and keeps its own role, record and
     * callback references.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private Context context;
        TextView name;
        TextView standard;
        LinearLayout dataLayout;
        CustomTextView value;
        TextView unit;
        LinearLayout noDataLayout;
        LinearLayout indexBottomLl;
        TextView indexMessageCtv;
        CustomReportView customReportView;
        ImageView icon;

        LinearLayout commonLayout;

        private WeightCallBack callBack;
        private WeightEntity weightEntity;
        private RoleInfo roleInfo;

        public ItemHolder(View itemView, RoleInfo roleInfo, WeightEntity weightEntity, WeightCallBack callBack){
            super(itemView);
            context = itemView.getContext();

            this.weightEntity = weightEntity;
            this.roleInfo = roleInfo;
            this.callBack = callBack;

            commonLayout = itemView.findViewById(R.id.commonLayout);
            name = itemView.findViewById(R.id.nameText);
            standard = itemView.findViewById(R.id.stateText);
            dataLayout = itemView.findViewById(R.id.dataLayout);
            value = itemView.findViewById(R.id.valueStrText);
            unit = itemView.findViewById(R.id.unitStrText);
            noDataLayout = itemView.findViewById(R.id.noDataLayout);
            indexBottomLl = itemView.findViewById(R.id.index_bottom_ll);
            indexMessageCtv = itemView.findViewById(R.id.index_message_ctv);
            customReportView = itemView.findViewById(R.id.index_crv);
            icon = itemView.findViewById(R.id.iconImg);
        }


        /**
         * The keys name, icon, value, unit and index_interpretation must be present, because
         * toString is called on them. icon and index_interpretation, and standardImage when given,
         * hold resource ids as decimal strings that go through parseInt.
         */
        public void refreshData(Map<String, Object> map, int position, int checkIndex) {
            name.setText(map.get("name").toString());
            icon.setImageResource(Integer.parseInt(map.get("icon").toString()));

            if (map.get("standardName") != null && map.get("standardImage") != null) {
                standard.setText(map.get("standardName").toString());

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(10);
                gradientDrawable.setColor(context.getResources().getColor(Integer.parseInt(map.get("standardImage").toString())));
                standard.setBackgroundDrawable(gradientDrawable);
            }


            // A value equal to the localized no-data string swaps the number for the placeholder
            // and hides the chart.
            if (context.getString(R.string.reportNoData).equals(map.get("value").toString())) {
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                customReportView.setVisibility(View.GONE);
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                customReportView.setVisibility(View.VISIBLE);
            }
            value.setText(map.get("value").toString());
            unit.setText(map.get("unit").toString());

            indexMessageCtv.setText(context.getString(Integer.parseInt(map.get("index_interpretation").toString())));

            // The chart is filled from the row's display name plus the current record and role.
            IndicatorLoader.setIndexView(context, customReportView, map.get("name").toString(), weightEntity, roleInfo);

            // These four indicators never show a badge or chart. INVISIBLE keeps the badge's
            // space, so the row stays aligned with the others.
            if (map.get("name").toString().equals(context.getString(R.string.reportBodyAge)) || map.get("name").toString().equals(context.getString(R.string.detailThinWeight)) || map.get("name").toString().equals(context.getString(R.string.bodyType))
            || map.get("name").toString().equals(context.getString(R.string.reportStandardWeight))) {
                standard.setVisibility(View.INVISIBLE);
                customReportView.setVisibility(View.GONE);
            } else {
                standard.setVisibility(View.VISIBLE);
                // Reuses the visibility set by the no-data check above, so that check must run
                // first; a row shows its chart only when it has a value.
                customReportView.setVisibility(noDataLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            // Runs last, so these three names hide the chart even after the branch above made it
            // visible.
            if (map.get("name").toString().equals(context.getString(R.string.new_tips19)) ||
                    map.get("name").toString().equals(context.getString(R.string.new_tips20)) || map.get("name").toString().equals(context.getString(R.string.new_tips21))) {
                customReportView.setVisibility(View.GONE);
            }

            // Only the row whose index equals checkIndex shows its interpretation panel; -1 closes
            // all of them.
            indexBottomLl.setVisibility(position == checkIndex ? View.VISIBLE : View.GONE);

            // Replaced on every bind and captures this bind's row index, so a recycled view
            // reports its current row.
            commonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onItemClick(position);
                    }
                }
            });
        }
    }
}
