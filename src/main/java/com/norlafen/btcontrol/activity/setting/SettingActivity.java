/*
 * Settings menu: a list backed by SettingAdapter whose item positions open the account, unit,
 * feedback, about and agreement screens. What each position opens depends on whether the UI
 * language is Chinese; the agreement page sits at 6 in Chinese and at 4 otherwise. The account
 * screen is opened for a result, and a RESULT_OK from it logs the user out, resets visitor state,
 * opens the login screen and finishes the activities registered with ActivityUtil.
 */
package com.norlafen.btcontrol.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.adapter.SettingAdapter;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.ScreenUtils;

public class SettingActivity extends CommonWhiteActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "SettingActivity";
    private SettingAdapter mSettingAdapter;
    private ViewHolder mViewHolder;
    private DataEngine mDataEngine;
    /**
     * Request code for the account screen; onActivityResult checks it before logging out.
     */
    public final static int ACCOUNT_REQUESTION_CODE = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.fragment_setting,
                getString(R.string.menuSetting));
        initViews();
    }


    private void initViews() {
        mDataEngine = DataEngine.getInstance(this);
        mViewHolder = new ViewHolder();
        mViewHolder.settingList = (ListView) findViewById(R.id.setting_listview);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        mViewHolder.settingList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initValue();
    }

    private void initValue() {
        // The adapter is built once and reattached on each resume, which makes the list redraw its
        // rows.
        if (null == mSettingAdapter) {
            mSettingAdapter = new SettingAdapter(this, this);
        }
        mViewHolder.settingList.setAdapter(mSettingAdapter);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;

        // Positions not listed, such as 0, leave intent null, so the tap does nothing.
        if (LanguageUIUtil.getInstance(this).isChinese()) {
            if (position == 1) {
                intent = new Intent(this, AccountActivity.class);
                // Returns here, so the account screen opens without the slide transition below.
                startActivityForResult(intent, ACCOUNT_REQUESTION_CODE);
                return;
            } else if (position == 2) {
                intent = new Intent(this, UnitSetActivity.class);
                intent.putExtra(UnitSetActivity.SET_MODE, UnitSetActivity.MODE_SETTING);
            } else if (position == 3) {
                intent = new Intent(this, FeedBackActivity.class);
            } else if (position == 5) {
                intent = new Intent(this, AboutNorlafenActivity.class);
            } else if (position == 6) {
                // The agreement page opens through LiencesActivity's own helper, so intent stays
                // null and no transition is applied here.
                LiencesActivity.toLiencesActivity(this, "https://www.vendor.example/agreement_cn.html");
            }
        } else {
            if (position == 1) {
                intent = new Intent(this, AccountActivity.class);
                startActivityForResult(intent, ACCOUNT_REQUESTION_CODE);
                return;
            } else if (position == 2) {
                intent = new Intent(this, UnitSetActivity.class);
                intent.putExtra(UnitSetActivity.SET_MODE, UnitSetActivity.MODE_SETTING);
            } else if (position == 3) {
                intent = new Intent(this, FeedBackActivity.class);
            } else if (position == 4) {
                LiencesActivity.toLiencesActivity(this, "https://www.vendor.example/agreement_cn.html");
            } else if (position == 5) {
                intent = new Intent(this, AboutNorlafenActivity.class);
            }
        }
        if (null != intent) {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the account screen logs out; any other result returns to settings
        // unchanged.
        if (requestCode == ACCOUNT_REQUESTION_CODE && resultCode == RESULT_OK)
            loginOut();
    }

    /**
     * Clears login data through DataEngine and sets the visitor flag to an empty string. The login
     * screen is started with type 1 before the registered activities are finished, so a screen is
     * already on its way when they close.
     */
    public void loginOut() {
        DataEngine.getInstance(this).loginOut();
        mDataEngine.setVisitor("CUR_IS_VISTOR", "");
        Intent intent = new Intent(this, LoginOrRegisterActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        ActivityUtil.getInstance().finishAllActivity();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    private class ViewHolder {
        ListView settingList;
    }
}
