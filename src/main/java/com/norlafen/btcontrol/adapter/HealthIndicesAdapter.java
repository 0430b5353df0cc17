/*
 * Binds a list of HealthIndicesInfo records to list rows, each with a name and a switch drawn as
 * two alternating icons. getView builds the row and picks the icon from the record's index type: 0
 * shows the close icon, any other value shows the open icon. Tapping the switch flips the icons,
 * writes the new type back into the same record, stores it through DataEngine.setIndex keyed by
 * the row position, and then calls notifyDataSetChanged so the list rebinds from the updated
 * records.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.mode.HealthIndicesInfo;
import com.norlafen.view.text.CustomTextView;

import java.util.List;

public class HealthIndicesAdapter extends BaseAdapter {

    private Context context;

    private List<HealthIndicesInfo> healthIndicesInfos;

    private LayoutInflater layoutInflater;

    private DataEngine dataEngine;

    /**
     * The list is held by reference, so setIndexType calls made in the click handler are seen by
     * whoever passed the list in.
     */
    public HealthIndicesAdapter(List<HealthIndicesInfo> healthIndicesInfos, Context context) {
        this.healthIndicesInfos = healthIndicesInfos;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        dataEngine = DataEngine.getInstance(context);
    }

    @Override
    public int getCount() {
        return healthIndicesInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return healthIndicesInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it only identifies a record while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused; the tag set below is
        // not read back anywhere in this class.
        convertView = layoutInflater.inflate(R.layout.health_indices_item,null);
        final ViewHodler finalViewHodler = new ViewHodler();
        finalViewHodler.indexName = (CustomTextView)convertView.findViewById(R.id.ctv_index_name);
        finalViewHodler.closeIv = (ImageView)convertView.findViewById(R.id.iv_close_index);
        finalViewHodler.openIv = (ImageView)convertView.findViewById(R.id.iv_open_index);
        finalViewHodler.indexSwitch = (FrameLayout) convertView.findViewById(R.id.fl_index_switch);
        convertView.setTag(finalViewHodler);
        finalViewHodler.indexName.setText(healthIndicesInfos.get(position).getIndexName());

        if(healthIndicesInfos.get(position).getIndexType()==0){
            finalViewHodler.closeIv.setVisibility(View.VISIBLE);
            finalViewHodler.openIv.setVisibility(View.GONE);
        }else {
            finalViewHodler.closeIv.setVisibility(View.GONE);
            finalViewHodler.openIv.setVisibility(View.VISIBLE);
        }
        finalViewHodler.indexSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current state is read from which icon is visible rather than from the
                // record; getView and this handler keep the two in step. The stored key is the
                // position as a decimal string, so tapping row 3 while it is closed stores key "3"
                // with value 1.
                if(finalViewHodler.closeIv.getVisibility()==View.VISIBLE){
                    finalViewHodler.closeIv.setVisibility(View.GONE);
                    finalViewHodler.openIv.setVisibility(View.VISIBLE);
                    healthIndicesInfos.get(position).setIndexType(1);
                    dataEngine.setIndex(position+"",1);
                }else {
                    finalViewHodler.closeIv.setVisibility(View.VISIBLE);
                    finalViewHodler.openIv.setVisibility(View.GONE);
                    healthIndicesInfos.get(position).setIndexType(0);
                    dataEngine.setIndex(position+"",0);
                }

                notifyDataSetChanged();

            }
        });


        return convertView;
    }

    public static class ViewHodler{
        CustomTextView indexName;
        ImageView closeIv;
        ImageView openIv;
        FrameLayout indexSwitch;
    }
}
