/*
 * Shows weight history as a RecyclerView of WeightHistoryHelp rows, followed by one load-more
 * footer that always takes the last position. Each row can show a header part, built from its head
 * entity, and an entry part, built from its weight entity. Entries are grouped by day: comparing
 * the MM/dd of neighbouring rows decides the day titles, margins and rounded backgrounds. User
 * actions go out through an ItemListener set by the caller: footer taps ask for more data, header
 * taps pass the header date, and long presses ask to delete an entry. Taps on an entry open
 * ReportDetailActivity directly.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.report.ReportDetailActivity;
import com.norlafen.btcontrol.logic.WeightHistoryHelp;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.code.util.ViewUtil;
import com.norlafen.mode.WeightEntity;

import java.util.List;

public class HistoryRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HistoryRecyclerviewAdapter";
    /**
     * Intent extra key under which the tapped row's WeightEntity is handed to
     * ReportDetailActivity.
     */
    public static String ITEM_DATA = "itemWeightEntity";

    /**
     * 加载更多的item
     */
    public static final int LOAD_MORE_VIEW_TYPE = 100;
    /**
     * 是否没有更多数据
     */
    private boolean noMoreData = false;
    //显示隐藏
    private boolean showAndHide = false;

    private Context context;

    //视图数据集合
    private List<WeightHistoryHelp> historyHelps;

    /**
     * Supplies the string resource id of the current weight unit, used by both the header and the
     * entry parts.
     */
    private StandardUtil mStandardUtil;

    public HistoryRecyclerviewAdapter(Context context, List<WeightHistoryHelp> historyHelps) {
        this.context = context;
        this.historyHelps = historyHelps;
        mStandardUtil = StandardUtil.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns LOAD_MORE_VIEW_TYPE only for the last position, so every other
        // position gets the content layout.
        if (viewType == LOAD_MORE_VIEW_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.history_item_content, parent, false);
            return new RecyclerViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RecyclerViewHolder) {
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            final WeightHistoryHelp historyHelp = historyHelps.get(position);
            // Holders are recycled, so each branch below sets visibility, margin and background
            // explicitly. Leaving one out would let a previous row's state show through.
            if (historyHelp.getHeadEntity() != null) {
                recyclerViewHolder.headLayout.setVisibility(View.VISIBLE);
                recyclerViewHolder.headTime.setText(historyHelp.getHeadEntity().getDate());
                String contentstr = historyHelp.getHeadEntity().getCompreStr();

                // The summary string holds weight and fat rate separated by "/". For example,
                // "1.2/0.5" shows weight 1.2 with the unit and fat rate 0.5%. A string without a
                // slash makes cStr[1] throw ArrayIndexOutOfBoundsException.
                String[] cStr = contentstr.split("/");
                recyclerViewHolder.headWeightReduction.setText(context.getString(R.string.weight) + ":" + cStr[0]+context.getString(mStandardUtil.getWeightExchangeUnit()));
                recyclerViewHolder.headFatReduction.setText(context.getString(R.string.trendFatRateRecord) + ":" + cStr[1] + "%");
            }else {
                recyclerViewHolder.headLayout.setVisibility(View.GONE);
            }
            if (historyHelp.getWeightEntity() != null) {
                recyclerViewHolder.itemContentLl.setVisibility(View.VISIBLE);
                recyclerViewHolder.itemView.setTag(historyHelp);
                // Weight time is parsed as yyyy-MM-dd HH:mm:ss. Only HH:mm is shown here, while
                // the day grouping below uses MM/dd.
                recyclerViewHolder.dateText.setText(TimeUtil.dateFormatChange(historyHelp.getWeightTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                recyclerViewHolder.weight_unit_tv.setText(context.getString(mStandardUtil.getWeightExchangeUnit()));
                recyclerViewHolder.weightText.setText(historyHelp.getWeight());
                recyclerViewHolder.axungeText.setText(historyHelp.getAxunge());
                setCompareColor(historyHelp.getCompareWeight(), recyclerViewHolder.weightCompare);
                setCompareColor(historyHelp.getCompareAxunge(), recyclerViewHolder.axungeCompare);
                String curDay = TimeUtil.dateFormatChange(historyHelp.getWeightTime(), "yyyy-MM-dd HH:mm:ss", "MM/dd");
                LogUtil.i(TAG, "curDay:" + curDay + "+++position:" + position);
                // The first row, or a row whose day differs from the row before it, starts a new
                // day group. It shows the day title, gets the top-rounded background and a 10 dp
                // top gap. Only month and day are compared, so rows from different years with the
                // same MM/dd count as one day.
                if (position == 0) {
                    recyclerViewHolder.titleDayTv.setVisibility(View.VISIBLE);
                    recyclerViewHolder.titleDayTv.setText(curDay);
                    recyclerViewHolder.itemContentLl.setBackgroundResource(R.drawable.history_list_content_half_top_bg);
                    // The cast needs item_content_ll to sit inside a LinearLayout in
                    // history_item_content.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerViewHolder.itemContentLl.getLayoutParams();
                    layoutParams.topMargin = ViewUtil.dip2px(context, 10);
                    recyclerViewHolder.itemContentLl.setLayoutParams(layoutParams);
                } else {
                    // Take rows at 08:00 and 19:30 on 05/12 followed by a row on 05/11. The 19:30
                    // row matches the row before it, so it hides its title and drops the gap.
                    // Because the next row is a different day, it also takes the bottom-rounded
                    // background.
                    String preDay = TimeUtil.dateFormatChange(historyHelps.get(position - 1).getWeightTime(), "yyyy-MM-dd HH:mm:ss", "MM/dd");
                    if (preDay.equals(curDay)) {
                        recyclerViewHolder.titleDayTv.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerViewHolder.itemContentLl.getLayoutParams();
                        layoutParams.topMargin = 0;
                        recyclerViewHolder.itemContentLl.setLayoutParams(layoutParams);

                        // A row that the next row continues gets plain white; the last row of the
                        // day gets the bottom-rounded background.
                        if (position + 1 < historyHelps.size()) {
                            String netDay = TimeUtil.dateFormatChange(historyHelps.get(position + 1).getWeightTime(), "yyyy-MM-dd HH:mm:ss", "MM/dd");
                            LogUtil.i(TAG, "netDay:" + netDay + "+++position:" + (position + 1));
                            if (netDay.equals(curDay)) {
                                recyclerViewHolder.itemContentLl.setBackgroundColor(context.getResources().getColor(R.color.white));
                            } else {
                                recyclerViewHolder.itemContentLl.setBackgroundResource(R.drawable.history_list_content_half_buttom_bg);
                            }
                        } else {
                            recyclerViewHolder.itemContentLl.setBackgroundResource(R.drawable.history_list_content_half_buttom_bg);
                        }
                    } else {
                        recyclerViewHolder.titleDayTv.setVisibility(View.VISIBLE);
                        recyclerViewHolder.titleDayTv.setText(curDay);
                        recyclerViewHolder.itemContentLl.setBackgroundResource(R.drawable.history_list_content_half_top_bg);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerViewHolder.itemContentLl.getLayoutParams();
                        layoutParams.topMargin = ViewUtil.dip2px(context, 10);
                        recyclerViewHolder.itemContentLl.setLayoutParams(layoutParams);
                    }
                }
            }else {
                // With no weight entity, only the header part of the row stays visible.
                recyclerViewHolder.itemContentLl.setVisibility(View.GONE);
            }


            // One ClickImp class serves all three views; its onClick tells them apart by view id.
            recyclerViewHolder.itemLayout.setOnClickListener(new ClickImp(historyHelp));
            recyclerViewHolder.headLayout.setOnClickListener(new ClickImp(historyHelp));
            recyclerViewHolder.toHistoryDetails.setOnClickListener(new ClickImp(historyHelp));

            recyclerViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemListener!=null){
                        // The entity passed can be null when the row holds only a header part.
                        itemListener.deleteWeight(historyHelp.getWeightEntity());
                    }
                    // Returning true consumes the long press so the click does not also fire.
                    return true;
                }
            });


        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;

            // noMoreData is read only at bind time, so the footer text reflects the flag as of the
            // last bind.
            if (noMoreData) {
                loadMoreHolder.tvLoadStatus.setText(context.getString(R.string.loadOver));
            } else {
                loadMoreHolder.tvLoadStatus.setText(context.getString(R.string.load_more));
            }
            loadMoreHolder.tvLoadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener!=null){
                        itemListener.clickMore();
                    }
                }
            });
        }
    }

    /**
     * 设置比较的颜色
     */
    public void setCompareColor(String compare, TextView textView) {
        // "- -" (the last row of a month has "- - ") means there is no comparison and is shown grey
        // as given. Any "+" marks a gain.
        // Otherwise it is a reduction, and the first character is replaced with "-", e.g. "~0.3"
        // becomes "-0.3". A null input throws NullPointerException. An empty input throws
        // StringIndexOutOfBoundsException in substring.
        if (compare.trim().equals("- -")) {
            textView.setTextColor(context.getResources().getColor(R.color.text_gray));
            textView.setText(compare);
        } else if (compare.contains("+")) {
            textView.setTextColor(context.getResources().getColor(R.color.weight_gain));
            // The first character is swapped for "+", so "+0.4" stays "+0.4". A "+" anywhere in
            // the string selects this branch.
            textView.setText("+" + compare.substring(1, compare.length()));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.weight_reduction));
            textView.setText("-" + compare.substring(1, compare.length()));
        }
    }


    @Override
    public int getItemViewType(int position) {
        // getItemCount() - 1 equals historyHelps.size(), one past the last data row, so data rows
        // keep their list index as their position.
        if (position == getItemCount() - 1) {
            return LOAD_MORE_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list still counts one row, so only the footer is shown.
        int size = 0;
        if (historyHelps != null) {
            //添加称上数据 + 加载更多的Item
            size = 1 + historyHelps.size();
        } else
            size = 1;
        return size;
    }

    /**
     * Looks up every view once per holder. history_item_content must contain all these ids, or the
     * fields stay null and binding throws.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout headLayout;
        LinearLayout itemLayout;
        TextView headTime;
        TextView headFatReduction, headWeightReduction;
        TextView dateText;
        TextView weightText;
        TextView weightCompare;
        TextView axungeText;
        TextView axungeCompare;
        LinearLayout itemContentLl;
        ImageView toHistoryDetails;
        TextView titleDayTv;
        TextView weight_unit_tv;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            headLayout = itemView.findViewById(R.id.headLayout);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            headTime = itemView.findViewById(R.id.head_time);
            headWeightReduction = itemView.findViewById(R.id.head_weight_reduction);
            headFatReduction = itemView.findViewById(R.id.head_fat_reduction);
            dateText = itemView.findViewById(R.id.dateText);
            weightText = itemView.findViewById(R.id.weightText);
            weightCompare = itemView.findViewById(R.id.weightCompare);
            axungeText = itemView.findViewById(R.id.axungeText);
            axungeCompare = itemView.findViewById(R.id.axungeCompare);
            itemContentLl = itemView.findViewById(R.id.item_content_ll);
            toHistoryDetails = itemView.findViewById(R.id.to_history_details);
            titleDayTv = itemView.findViewById(R.id.title_day_tv);
            weight_unit_tv = itemView.findViewById(R.id.weight_unit_tv);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLoadStatus;

        public LoadMoreViewHolder(View view) {
            super(view);
            // The footer layout must contain tv_load_status, whose text and click handler are set
            // on each bind.
            tvLoadStatus = (TextView) view.findViewById(R.id.tv_load_status);
        }
    }


    /**
     * 设置没有更多数据了
     */
    public void setNoMoreData(boolean noMoreData) {
        // This only stores the flag; the footer text changes once the adapter is notified and
        // rebinds the last position.
        this.noMoreData = noMoreData;
    }

    public ItemListener itemListener;

    /**
     * Implemented by whoever owns the list; each callback is skipped while no listener is set.
     */
    public interface ItemListener {
        void clickMore();

        void hideMonth(String date);
        void deleteWeight(WeightEntity weightEntity);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public class ClickImp implements View.OnClickListener {

        /**
         * The row's data is captured at bind time, so a click acts on the row this listener was
         * bound with.
         */
        WeightHistoryHelp historyHelp;

        public ClickImp(WeightHistoryHelp historyHelp) {
            this.historyHelp = historyHelp;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.itemLayout) {
                toReportDetail();
            }
            if (v.getId() == R.id.headLayout) {
                // Only headLayout reaches this, and it is visible only when the head entity is
                // non-null.
                String date = historyHelp.getHeadEntity().getDate();
                if (itemListener!=null){
                    itemListener.hideMonth(date);
                }
            }
            if (v.getId() == R.id.to_history_details) {
                toReportDetail();
            }
        }

        private void toReportDetail() {
            Intent intent = new Intent(context, ReportDetailActivity.class);
            // The weight entity, null for a header-only row, is sent as the extra under ITEM_DATA.
            intent.putExtra(ITEM_DATA, historyHelp.getWeightEntity());
            context.startActivity(intent);
        }
    }
}
