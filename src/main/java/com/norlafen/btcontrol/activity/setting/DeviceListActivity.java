/*
 * Lists the scales stored in ScaleInfoDB in a RecyclerView and routes the adapter's callbacks.
 * Tapping a scale opens DeviceActivity with that scale as the "scaleInfo" extra. The bind action
 * opens BoundDeviceActivity. The adapter is created once in onCreate, and the list is reloaded
 * from the database on every onResume. Changes made in those screens, such as an unbind, therefore
 * show when the user returns here.
 */
package com.norlafen.btcontrol.activity.setting;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.adapter.DeviceRecyclerAdapter;
import com.norlafen.code.db.ScaleInfoDB;
import com.norlafen.mode.ScaleInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends CommonWhiteActivity implements DeviceRecyclerAdapter.DeviceCallBack {


    private DeviceRecyclerAdapter adapter;
    private List<ScaleInfo> infos;
    @BindView(R.id.recycler_view_scale)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.fragment_device, getString(R.string.device));
        // ButterKnife fills recyclerView here, so this call must come before initView uses it.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        adapter = new DeviceRecyclerAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


    }

    private void loadInfos() {
        infos = ScaleInfoDB.getInstance(this).findALL();
        // The adapter's setData takes an ArrayList, so the list returned by the database is cast
        // to it.
        adapter.setData((ArrayList) infos);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up scales added or removed while another
        // screen was in front.
        loadInfos();
    }

    @Override
    public void onItemClick(ScaleInfo info) {

        Intent intent = new Intent(DeviceListActivity.this, DeviceActivity.class);
        intent.putExtra("scaleInfo", info);
        startActivity(intent);
    }

    @Override
    public void onBoundClick() {
        startActivity(new Intent(this, BoundDeviceActivity.class));
    }
}
