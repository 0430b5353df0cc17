/*
 * Binds a list of WeightEntity records to RecyclerView rows, one row per record, showing a
 * shortened timestamp and one measurement. The currType string passed to the constructor picks
 * which measurement every row shows and which suffix it gets. The adapter keeps a reference to the
 * caller's list, so getItemCount and onBindViewHolder read that list as it is at each call.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.WeightEntity;

import java.util.List;

public class TrendDetalisDialogAdapter extends RecyclerView.Adapter<TrendDetalisDialogAdapter.MyViewHodler> {

    private List<WeightEntity> dataInfos ;
    private Context context;
    private String currType;

    public TrendDetalisDialogAdapter(Context context,final List<WeightEntity> dataInfos,String currType) {
        this.dataInfos = dataInfos;
        this.context = context;
        this.currType = currType;
    }


    @NonNull
    @Override
    public MyViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.trend_detalis_item,parent,false);
        return new MyViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHodler holder, int position) {
        WeightEntity entity = dataInfos.get(position);
        // The stored time must match "yyyy-MM-dd HH:mm:ss" and is rewritten as "MM/dd HH:mm", so
        // "2019-07-06 14:05:30" shows as "07/06 14:05".
        holder.timeTv.setText(TimeUtil.dateFormatChange(entity.getWeight_time(),"yyyy-MM-dd HH:mm:ss","MM/dd HH:mm"));
        // The unit label is resolved on every bind, but only the weight and bone branches append
        // it.
        String unit = context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        // If currType matches none of these strings, valueTv is not set and keeps whatever text
        // the recycled holder already had.
        if("weight".equals(currType)){
            // Weight and bone go through the same StandardUtil conversion with the same arguments
            // before the unit is appended. The other types show the raw getter value with a fixed
            // suffix.
            holder.valueTv.setText(StandardUtil.getWeightExchangeValue(context,entity.getWeight(),"", Integer.valueOf(1).byteValue())+unit);
        }else if("fat".equals(currType)){
            holder.valueTv.setText(entity.getAxunge()+"%");
        }else if("muscle".equals(currType)){
            holder.valueTv.setText(entity.getMuscle()+"%");
        }else if("metabolism".equals(currType)){
            holder.valueTv.setText(entity.getMetabolism()+"kcal");
        }else if("water".equals(currType)){
            holder.valueTv.setText(entity.getWater()+"%");
        }else if("bmi".equals(currType)){
            holder.valueTv.setText(entity.getBmi()+"");
        }else if("viscera".equals(currType)){
            holder.valueTv.setText(entity.getViscera()+"");
        }else if("bone".equals(currType)){
            holder.valueTv.setText(StandardUtil.getWeightExchangeValue(context,entity.getBone(),"",Integer.valueOf(1).byteValue())+unit);
        }

    }

    @Override
    public int getItemCount() {
        return dataInfos.size();
    }

    /**
     * Looks up both TextViews once per inflated row, so binding only sets text.
     */
    public  static class MyViewHodler extends RecyclerView.ViewHolder{
        TextView timeTv,valueTv;
        public MyViewHodler(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.time_tv);
            valueTv = itemView.findViewById(R.id.value_tv);
        }
    }
}
