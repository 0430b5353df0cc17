/*
 * Shows the stored scales in a RecyclerView and sends adapter taps to the device screens.
 * onCreateView inflates the layout, injects the views with ButterKnife and attaches the adapter.
 * onResume then reloads every ScaleInfo from ScaleInfoDB, so changes made in DeviceActivity or
 * BoundDeviceActivity appear when the user returns. The adapter calls back through DeviceCallBack:
 * an item tap opens DeviceActivity with that ScaleInfo, and the bind action opens
 * BoundDeviceActivity.
 */
package com.norlafen.btcontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.setting.BoundDeviceActivity;
import com.norlafen.btcontrol.activity.setting.DeviceActivity;
import com.norlafen.btcontrol.adapter.DeviceRecyclerAdapter;
import com.norlafen.code.db.ScaleInfoDB;
import com.norlafen.mode.ScaleInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends LazyFragment implements DeviceRecyclerAdapter.DeviceCallBack{

    Unbinder unbinder;
    @BindView(R.id.recycler_view_scale)
    RecyclerView recyclerView;
    private static final String TAG = "DeviceFragment";


    private DeviceRecyclerAdapter adapter ;
    private List<ScaleInfo> infos ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.fragment_device, container, false);
        // Binding must come before initView, because recyclerView is null until ButterKnife
        // injects it.
        unbinder = ButterKnife.bind(this,mParentView);
        initView();

        return mParentView;
    }

    private void initView(){
        adapter = new DeviceRecyclerAdapter(getContext(),this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadInfos();
    }

    private void loadInfos(){
        infos = ScaleInfoDB.getInstance(getContext()).findALL();
        // setData takes an ArrayList, so the list returned by findALL is cast to that type.
        adapter.setData((ArrayList<ScaleInfo>)infos);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the injected view references when the view goes away, because the fragment
        // instance can outlive its view.
        unbinder.unbind();
    }

    @Override
    public void onItemClick(ScaleInfo scaleInfo) {
        Intent intent = new Intent(getActivity(), DeviceActivity.class);
        // The ScaleInfo travels as an intent extra under the key "scaleInfo", so it must be
        // Serializable or Parcelable.
        intent.putExtra("scaleInfo",scaleInfo);
        startActivity(intent);
    }

    @Override
    public void onBoundClick() {
        startActivity(new Intent(getContext(), BoundDeviceActivity.class));
    }
}
