/*
 * Lets the user pick which stored scale to upload to and returns the choice to the caller as the
 * scaleInfo extra with RESULT_OK.
 */
package com.norlafen.btcontrol.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.adapter.SelectScaleRecyclerAdapter;
import com.norlafen.code.db.ScaleInfoDB;
import com.norlafen.mode.ScaleInfo;

import java.util.List;

public class UpScaleSelectActivity extends CommonNoBarActivity implements SelectScaleRecyclerAdapter.SelectCallBack {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private List<ScaleInfo> infos;
    SelectScaleRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_up_scale_select);
        ButterKnife.bind(this);
        initRecyclerView();
    }

    /**
     * With no scales, a null result is returned at once. With exactly one, that scale is chosen
     * without showing the list. Only with two or more is a two-column grid shown for the user to
     * tap.
     */
    private void initRecyclerView(){
        infos = ScaleInfoDB.getInstance(this).findALL();
        if(infos.size() == 0) {
            onResultMethod(null);
        } else if(infos.size() == 1) {
            onResultMethod(infos.get(0));
        } else {
            adapter = new SelectScaleRecyclerAdapter(this, infos, this);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Always reports RESULT_OK, even for null, and closes the screen; MainActivity treats null as
     * no scale stored.
     */
    private void onResultMethod(ScaleInfo scaleInfo) {
        Intent intent = new Intent();
        intent.putExtra("scaleInfo", scaleInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(ScaleInfo scaleInfo) {
        onResultMethod(scaleInfo);
    }
}
