/*
 * Lists ScaleInfo entries by name using one row layout and one view type, and reports the tapped
 * entry to a SelectCallBack.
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
import com.norlafen.mode.ScaleInfo;

import java.util.List;

public class SelectScaleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ScaleInfo> infos;
    private SelectCallBack callBack;

    public SelectScaleRecyclerAdapter(Context context, List<ScaleInfo> lis , SelectCallBack callBack) {
        this.context = context;
        // The list is kept as given, not copied. getItemCount and binding read it directly, so a
        // caller that changes it must notify the adapter.
        infos = lis;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        RecyclerView.ViewHolder holder;
        view = LayoutInflater.from(context).inflate(R.layout.up_scale_select_item, viewGroup, false);
        holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // Every holder is an ItemViewHolder, since onCreateViewHolder builds no other kind.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).refreshData(infos.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {


        TextView nameText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
        }

        public void refreshData(final ScaleInfo scaleInfo){

            nameText.setText(scaleInfo.getName());

            // The listener is replaced on each bind, so a recycled row reports the ScaleInfo it
            // now shows. With a null callback, taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callBack!=null){
                        callBack.onItemClick(scaleInfo);
                    }
                }
            });
        }



    }

    /**
     * Implemented by the caller to receive the scale chosen from the list.
     */
    public interface SelectCallBack{
        void onItemClick(ScaleInfo scaleInfo);
    }
}
