/*
 * Binds a list of maps to report rows, where every position uses the same layout and the same
 * holder class, DynamicRecyclerAdapter.ItemHolder. The holder receives the role, weight entry and
 * callback when it is created, and then receives each row's map, its position and the currently
 * checked index when it is bound. refreshIndex changes the checked index and rebinds all rows.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btcontrol.R;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.util.List;
import java.util.Map;

public class StandardRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Map<String,Object>> dataMap;
    private WeightEntity weightEntity;
    private RoleInfo roleInfo;

    private Context context;

    private DynamicRecyclerAdapter.WeightCallBack callBack;

    /**
     * Starts at -1 and is passed unchanged to every bound holder until refreshIndex replaces it.
     */
    private int checkIndex;


    public StandardRecyclerviewAdapter(Context _context, RoleInfo _roleInfo, WeightEntity _weightEntity,
                                       List<Map<String, Object>> _dataMap, DynamicRecyclerAdapter.WeightCallBack _callBack) {
        this.context = _context;
        this.dataMap = _dataMap;
        this.roleInfo = _roleInfo;
        this.weightEntity = _weightEntity;
        this.callBack = _callBack;
        checkIndex = -1;
    }

    public void refreshIndex(int _checkIndex){

        checkIndex = _checkIndex;
        // A full rebind is needed because both the row that was checked before and the newly
        // checked row must redraw.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_data_fragment_list_item, parent,false);
        return new DynamicRecyclerAdapter.ItemHolder(view,roleInfo,weightEntity,callBack);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates ItemHolder, so this check always passes here.
        if (holder instanceof DynamicRecyclerAdapter.ItemHolder) {
            DynamicRecyclerAdapter.ItemHolder itemHolder = (DynamicRecyclerAdapter.ItemHolder) holder;
            itemHolder.refreshData(dataMap.get(position),position,checkIndex);
        }

    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, since its size is read directly.
        return dataMap.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type, so all rows share one pool of holders.
        return 1;
    }
}
