/*
 * Feeds a RecyclerView with one summary header row followed by one row per indicator map.
 * refrshData swaps in the role, the weight record, the visitor flag and the rows, then collapses
 * any open row; refrshIndex chooses which row shows its interpretation panel. Adapter position 0
 * is the header (TopHolder), and every later position maps to dataMap index position - 1. The
 * header draws a gauge needle, goal progress, a comparison with an earlier record and an error
 * strip, and sends delete and row-click events to WeightCallBack.
 */
package com.solbevio.btcontrol.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.logic.IndicatorLoader;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.CustomReportView;
import com.solbevio.view.dialog.AbnomalDataTipDialog;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TOP = 1;
    public static final int TYPE_ITEM = 2;
    private boolean isVisitor;
    private List<Map<String, Object>> dataMap;
    private Context context;
    private WeightCallBack callBack;
    private WeightEntity weightEntity;
    private RoleInfo roleInfo;
    /**
     * Data index (not adapter position) of the row whose bottom panel is shown; -1 matches no row
     * because data indexes start at 0.
     */
    private int checkIndex;
    private StandardUtil mStandardUtil;


    public DynamicRecyclerAdapter(Context context, WeightCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        dataMap = new ArrayList<>();
        mStandardUtil= StandardUtil.getInstance(context);
    }

    /**
     * The map references are copied into the adapter's own list, so later changes to the caller's
     * list are not seen until the next call. checkIndex goes back to -1, so no row stays expanded
     * after new data arrives.
     */
    public void refrshData(RoleInfo role, WeightEntity weight,boolean isVisitor, List<Map<String, Object>> map) {
        this.roleInfo = role;
        this.weightEntity = weight;
        this.isVisitor=isVisitor;
        dataMap.clear();
        dataMap.addAll(map);
        this.checkIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Takes a data index, the same value ItemHolder passes to onItemClick, and rebinds every row
     * so the old panel closes and the new one opens.
     */
    public void refrshIndex(int index) {
        this.checkIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_TOP == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.dynamic_top_layout, parent, false);
            return new TopHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.report_data_fragment_list_item, parent, false);
            // Role and weight given here are only the values at creation time; onBindViewHolder
            // overwrites them on each bind because holders are reused after refrshData changes
            // them.
            return new ItemHolder(view, roleInfo, weightEntity, callBack);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item holders get the current role and weight before binding, then the adapter position
        // is shifted past the header, e.g. adapter position 3 binds dataMap index 2 and is
        // compared with checkIndex as 2.
        if (holder instanceof TopHolder) {
            ((TopHolder) holder).refreshData();
        } else if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).weightEntity = weightEntity;
            ((ItemHolder) holder).roleInfo = roleInfo;
            ((ItemHolder) holder).refreshData(dataMap.get(position - 1), position - 1, checkIndex);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty dataMap still shows the header alone.
        return dataMap.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Static, so it cannot read the adapter's fields and keeps its own copies of context, role,
     * weight and callback.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private Context context;
        private WeightEntity weightEntity;
        private RoleInfo roleInfo;
        private WeightCallBack callBack;

        LinearLayout commonLayout;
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

        public ItemHolder(View view, RoleInfo r, WeightEntity w, WeightCallBack back) {
            super(view);
            context = itemView.getContext();
            this.weightEntity = w;
            this.roleInfo = r;
            this.callBack = back;
            commonLayout = view.findViewById(R.id.commonLayout);
            name = view.findViewById(R.id.nameText);
            standard = view.findViewById(R.id.stateText);
            dataLayout = view.findViewById(R.id.dataLayout);
            value = view.findViewById(R.id.valueStrText);
            unit = view.findViewById(R.id.unitStrText);
            noDataLayout = view.findViewById(R.id.noDataLayout);
            indexBottomLl = view.findViewById(R.id.index_bottom_ll);
            indexMessageCtv = view.findViewById(R.id.index_message_ctv);
            customReportView = view.findViewById(R.id.index_crv);
            icon = view.findViewById(R.id.iconImg);
        }

        /**
         * Expects the keys name, icon, standardName, standardImage, value, unit and
         * index_interpretation; icon, standardImage and index_interpretation must hold resource
         * ids as decimal strings for Integer.parseInt. A missing key makes toString throw
         * NullPointerException.
         */
        public void refreshData(Map<String, Object> map, int position, int checkIndex) {
            name.setText(map.get("name").toString());
            icon.setImageResource(Integer.parseInt(map.get("icon").toString()));
            standard.setText(map.get("standardName").toString());

            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(10);
            // standardImage is read as a color resource id, and the resolved color fills the
            // rounded background of the status label.
            bg.setColor(context.getResources().getColor(Integer.parseInt(map.get("standardImage").toString())));
            standard.setBackgroundDrawable(bg);

            // A value equal to the localized no-data string hides the number and gauge and shows
            // the no-data layout instead.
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

            IndicatorLoader.setIndexView(context, customReportView, map.get("name").toString(), weightEntity, roleInfo);

            // These name checks run after the no-data check, so the gauge visibility set here
            // replaces the one chosen above. For these four names the status label keeps its space
            // but is hidden.
            if (map.get("name").toString().equals(context.getString(R.string.reportBodyAge))
                    || map.get("name").toString().equals(context.getString(R.string.detailThinWeight))
                    || map.get("name").toString().equals(context.getString(R.string.bodyType))
                    || map.get("name").toString().equals(context.getString(R.string.reportStandardWeight))) {
                standard.setVisibility(View.INVISIBLE);
                customReportView.setVisibility(View.GONE);
            } else {
                standard.setVisibility(View.VISIBLE);
                customReportView.setVisibility(View.VISIBLE);
            }
            // Runs last among the gauge visibility steps, so for these three names the gauge stays
            // removed whatever the earlier steps set.
            if (map.get("name").toString().equals(context.getString(R.string.new_tips19))
                    || map.get("name").toString().equals(context.getString(R.string.new_tips20))
                    || map.get("name").toString().equals(context.getString(R.string.new_tips21))) {
                customReportView.setVisibility(View.GONE);
            }
            // Only the row whose data index equals checkIndex shows its interpretation panel.
            indexBottomLl.setVisibility(position == checkIndex ? View.VISIBLE : View.GONE);
            // The listener is set on every bind so a reused holder reports the data index it now
            // shows, not the one it was created for.
            commonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        callBack.onItemClick(position);
                    }
                }
            });
        }
    }

    /**
     * Inner (non-static) class, so it reads the adapter's current weightEntity, roleInfo,
     * isVisitor, context, callBack and mStandardUtil directly.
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


        public TopHolder(View itemView) {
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
         * Three states: no record shows only the no-data text; a visitor gets the gauge and error
         * strip but no goal or comparison; any other case fills every section.
         */
        public void refreshData() {
            if (weightEntity==null){
                zhizhenLayout.setVisibility(View.GONE);
                valueLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                targetLayout.setVisibility(View.GONE);
                compareLayout.setVisibility(View.GONE);

                axungeErrorLayout.setVisibility(View.GONE);
            }else if (isVisitor){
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
         * The strip appears when getAxunge() returns exactly -1.0f, except for a visitor record
         * whose getIsOKOKV15() is 1. The click handler reads weightEntity at click time, so the
         * dialog's button sends onDelete whatever record the adapter holds then.
         */
        public void refrshAxungeErrorLayout() {
            if (weightEntity.getAxunge() == -1.0f) {
                if (weightEntity.getIsOKOKV15()==1&&isVisitor){
                    axungeErrorLayout.setVisibility(View.GONE);
                }else {
                    axungeErrorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                axungeErrorLayout.setVisibility(View.GONE);
            }
            axungeErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AbnomalDataTipDialog dialog = new AbnomalDataTipDialog(context);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callBack != null) {
                                callBack.onDelete(weightEntity);
                            }
                        }
                    });
                    dialog.showDialog();
                }
            });
        }

        /**
         * Compares with the record returned by findReciprocalSecondRoleDataByRoleId for this role;
         * with none, the comparison uses weight 0 and today's date. A "+" anywhere in the compare
         * text selects the up arrow, anything else the down arrow.
         */
        public void refrshCompareLayout() {
            String unit = context.getString(mStandardUtil.getWeightExchangeUnit());
            float lastWeight = 0.0f;
            String lastWeightDate = TimeUtil.getCurDate();
            WeightEntity w = RoleDataDBUtil.getInstance(context).findReciprocalSecondRoleDataByRoleId(roleInfo);
            if (w != null) {
                lastWeight = w.getWeight();
                lastWeightDate = w.getWeight_time();
            }
            String lastweightStr = mStandardUtil.getCompare(weightEntity, lastWeight);
            lastWeightValue.setText(lastweightStr);
            if (lastweightStr.contains("+")) {
                lastWeightValue.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_weight_up_icon, 0, 0, 0);
            } else {
                lastWeightValue.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_weight_down_icon, 0, 0, 0);
            }
            // The stored date is reformatted from yyyy-MM-dd to yyyy.MM.dd for display.
            lastWeightTime.setText(context.getString(R.string.dynamicCompareLastWeek)+ "("+ TimeUtil.dateFormatChange(lastWeightDate, "yyyy-MM-dd", "yyyy.MM.dd") + ")");
            // Mode 1 is passed when the current weight is above the goal, else 0, e.g. weight 70
            // and goal 65 give 5 > 0 and so mode 1.
            if ((weightEntity.getWeight() - roleInfo.getWeight_goal()) > 0f) {
                bestWeightValue.setText(mStandardUtil.getThirtyDayBestWeight(1, weightEntity, roleInfo));
            } else {
                bestWeightValue.setText(mStandardUtil.getThirtyDayBestWeight(0, weightEntity, roleInfo));
            }
            bestWeightTip.setText(context.getString(R.string.Best_in) + "(" + unit + ")");
        }

        /**
         * Closeness to the goal: progress = 100 - |goal - weight| / goal * 100, cut to int and
         * clamped at 0. Goal 60 and weight 66 give 6 / 60 = 0.1 and progress 90; weight 130 gives
         * about -16, clamped to 0. A goal of 0 also ends at 0 through float infinity or NaN.
         */
        public void refrshTargetLayout() {
            String unit = context.getString(mStandardUtil.getWeightExchangeUnit());
            goalText.setText(context.getString(R.string.reportGoalWeight) + "(" + unit + ")");
            goalWeightText.setText(StandardUtil.getWeightExchangeValue(context, roleInfo.getWeight_goal(), "", (byte) 1) + unit);

            float goalWeight = roleInfo.getWeight_goal();
            float percent = Math.abs(goalWeight - weightEntity.getWeight()) / goalWeight;
            int progress = (int) (100 - percent * 100);
            if (progress <= 0) {
                progress = 0;
            }
            final int progressResult = progress;
            targetProgress.setProgress(progressResult);

            // Posted so the bar has been laid out and has a measured width; e.g. width 600 and
            // progress 90 slide the marker 540 pixels.
            targetProgress.post(new Runnable() {
                @Override
                public void run() {
                    int moveWidth = (targetProgress.getMeasuredWidth() * progressResult) / 100;
                    ObjectAnimator.ofFloat(targetAnimView, "translationX", 0, moveWidth).setDuration(500).start();
                }
            });
        }

        /**
         * getBmiLevel returns a 1-based level used to index the per-level color array and, in
         * calAnim, the range bounds.
         */
        public void refrshWeightLayout() {
            timeText.setText(weightEntity.getWeight_time());
            valueText.setText(StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty()));
            final int levelint = StandardUtil.getBmiLevel(weightEntity);
            int[] color = StandardUtil.StandardSet.WEIGHT.getColor();
            int levekColor = color[levelint - 1];
            calAnim(mStandardUtil.getWeightStandardRange1(StandardUtil.getCalHeight(roleInfo,weightEntity)));
        }


        /**
         * min holds level boundaries: level L spans min[L-1] to min[L], and each level fills a 45°
         * slice of a 180° dial. Level 2 with bounds 50 and 65 and weight 60 gives 10 / 15 * 45 +
         * 45 = 75°. The array needs at least level + 1 entries; the result is clamped to 0..180.
         */
        public void calAnim(float[] min) {
            final int levelint = StandardUtil.getBmiLevel(weightEntity);
            float minW = min[levelint - 1];
            float maxW = min[levelint];
            float weight = weightEntity.getWeight();
            float angle;
            angle = (weight - minW) / (maxW - minW) * 45 + (levelint - 1) * 45;
            angle = angle < 0 ? 0 : angle;
            angle = angle > 180 ? 180 : angle;
            startZhiZhenAnim(angle);
        }

        public void startZhiZhenAnim(float angle) {
            // Rotation always starts from 0, so the needle sweeps up from rest on every bind
            // rather than from its last angle.
            ObjectAnimator animator = ObjectAnimator.ofFloat(zhizhenLayout, "rotation", 0f, angle).setDuration(700);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }


    }


    /**
     * onDelete comes from the error dialog's button with the header's record; onItemClick carries
     * a data index suited to refrshIndex.
     */
    public interface WeightCallBack {
        void onDelete(WeightEntity w);

        void onItemClick(int position);
    }
}
