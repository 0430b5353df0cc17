/*
 * Shows the family-member roles loaded from DataEngine in a grid. Tapping a role opens
 * NewRoleAddActivity with that role attached. The title bar's right action opens the same screen
 * in add mode, unless the current account already has 8 roles or more. The list and its adapter
 * are rebuilt in every onResume, so changes made on the other screen appear on return.
 */
package com.norlafen.btcontrol.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.adapter.FamilyMemberAdapter;
import com.norlafen.btcontrol.widget.MyGridView;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.CustomToast;
import com.norlafen.mode.RoleInfo;

import java.util.ArrayList;

public class FamilyListActivity extends CommonWhiteActivity {

    /**
     * These are extra keys and values this screen puts on the intents it sends to
     * NewRoleAddActivity.
     */
    public static final String REQUST = "REQUST";
    public static final String ADD = "ADD";
    public static final String REQUST_MSG = "REQUST_MSG";
    public static final int REQUST_CODE = 4;
    FamilyMemberAdapter familyMemberAdapter;
    MyGridView familyMemberItem;
    private ArrayList<RoleInfo> mRoleInfos;
    private DataEngine dataEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.family_list_layout, getString(R.string.menuFamily), R.string.add_role);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initValue();
    }

    @Override
    protected void onRightTextClick() {
        super.onRightTextClick();
        // Roles are counted for the current role's account id. With 7 roles the add screen opens,
        // and with 8 or more a toast is shown instead.
        int size = RoleDBUtil.getInstance(this).getRoleCount(dataEngine.getCurRole().getAccount_id());
        if(size >= 8){
            CustomToast.showToast(this,getString(R.string.myselfNoAdd),Toast.LENGTH_SHORT);
        }else{
            Intent intent = new Intent(this,NewRoleAddActivity.class);
            intent.putExtra(REQUST,ADD);
            startActivity(intent);
        }
    }

    private void initViews() {
        familyMemberItem = (MyGridView) findViewById(R.id.family_gridview);
        dataEngine = DataEngine.getInstance(this);
        // The listener is set in onCreate, but mRoleInfos is first filled in onResume, which runs
        // before the grid can be tapped. Position i indexes that list directly.
        familyMemberItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FamilyListActivity.this,NewRoleAddActivity.class);
                // The cast selects the Parcelable overload of putExtra, so the chosen role is
                // passed whole to the edit screen.
                intent.putExtra(REQUST_MSG,(Parcelable) mRoleInfos.get(i));
                startActivity(intent);
            }
        });
    }

    private void initValue() {
        // A new adapter is created on each resume from a fresh query, so the grid never holds a
        // stale list.
        mRoleInfos = dataEngine.findRoles();
        familyMemberAdapter = new FamilyMemberAdapter(this,mRoleInfos);
        familyMemberItem.setAdapter(familyMemberAdapter);
    }
}
