/*
 * Shows a list of data maps using DynamicRecyclerAdapter.ItemHolder rows. Every holder gets the
 * same role, weight entity and callback, and each bind is told which index is currently checked.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import java.util.List;
import java.util.Map;

public class StandardRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Map<String, Object>> dataMap;
    private RoleInfo roleInfo;
    private WeightEntity weightEntity;
    private DynamicRecyclerAdapter.WeightCallBack callBack;
    private int checkIndex;

    public StandardRecyclerviewAdapter(Context context, RoleInfo roleInfo, WeightEntity weightEntity, List<Map<String, Object>> lis, DynamicRecyclerAdapter.WeightCallBack callBack) {
        this.context = context;
        // The list is kept by reference; getItemCount and binding read it directly.
        dataMap = lis;
        this.roleInfo = roleInfo;
        this.weightEntity = weightEntity;
        this.callBack = callBack;
        // -1 matches no position, so no row starts checked.
        checkIndex = -1;
    }

    public void refreshIndex(int index) {
        checkIndex = index;
        // Rebinds every row, so both the previously checked row and the newly checked one redraw
        // with the new index.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        RecyclerView.ViewHolder holder;
        view = LayoutInflater.from(context).inflate(R.layout.report_data_fragment_list_item, viewGroup, false);
        holder = new DynamicRecyclerAdapter.ItemHolder(view, roleInfo, weightEntity, callBack);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof DynamicRecyclerAdapter.ItemHolder) {
            DynamicRecyclerAdapter.ItemHolder itemHolder = (DynamicRecyclerAdapter.ItemHolder) holder;
            // Each row gets its own map, its position and the shared checkIndex.
            itemHolder.refreshData(dataMap.get(i), i, checkIndex);
        }
    }

    @Override
    public int getItemCount() {
        return dataMap.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
