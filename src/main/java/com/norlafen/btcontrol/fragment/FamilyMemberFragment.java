/*
 * Lists the family roles held by DataEngine in a vertical RecyclerView. onCreateView only finds
 * the list view. Each onResume measures the screen, reloads the roles and attaches a new
 * PersonalCenterAdapter, so the list always reflects the current stored roles.
 */
package com.norlafen.btcontrol.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.adapter.PersonalCenterAdapter;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.mode.RoleInfo;

import java.util.ArrayList;

public class FamilyMemberFragment extends LazyFragment {


    private static final String TAG = "FamilyMemberFragment";
    private RecyclerView personalRv;
    private DataEngine dataEngine;
    private ArrayList<RoleInfo> mRoleInfos;
    private PersonalCenterAdapter personalCenterAdapter;
    private int width;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_family_member,container,false);
        this.initView();
        return mParentView;
    }
    @Override
    public void onResume() {
        super.onResume();
        initValue();
    }

    private void initValue(){
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Integer division gives a third of the screen width minus 8 pixels. For example, 1080 px
        // gives 1080/3 - 8 = 352.
        width = outMetrics.widthPixels / 3 - 8;

        dataEngine = DataEngine.getInstance(getActivity());
        mRoleInfos = dataEngine.findRoles();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        personalRv.setLayoutManager(manager);
        // Replaces any adapter from an earlier resume rather than updating it.
        personalCenterAdapter = new PersonalCenterAdapter(getActivity(),mRoleInfos,width,getActivity());
        personalRv.setAdapter(personalCenterAdapter);
    }

    private void initView() {
        // This must run in onCreateView, because initValue in onResume uses personalRv without a
        // null check.
        personalRv = (RecyclerView) mParentView.findViewById(R.id.family_rv);

    }
}
