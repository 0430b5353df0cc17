/*
 * Settings list screen where each row position maps to a screen to open or an action to run in
 * onItemClick. Some rows need a logged-in account, and a guest gets a tip dialog instead. The
 * adapter is built once and attached again on every resume. The account screen is opened for a
 * result, and a RESULT_OK reply logs the user out. loginOut clears the login, opens the login or
 * register screen and calls ActivityUtil.finishAllActivity. This screen registers with
 * ActivityUtil in onCreate.
 */
package com.norlafen.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.RegisterAndLoginTipDialog;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.adapter.NoChineseSettingAdapter;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.DataCleanManager;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.view.dialog.CacheCleanDialog;

public class NoChineseSettingActivity extends CommonWhiteActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    public static final int ACCOUNT_REQUESTION_CODE = 0x16;//账号请求码值
    private static final String TAG = "NoChineseSettingActivity";
    private ViewHolder mViewHolder;
    private NoChineseSettingAdapter mSettingAdapter;
    private DataEngine mDataEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the ActivityUtil list whose finishAllActivity is called from
        // loginOut.
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.fragment_setting,getString(R.string.menuSetting));
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mDataEngine = DataEngine.getInstance(this);
        mViewHolder = new ViewHolder();
        mViewHolder.settingList = (ListView) findViewById(R.id.setting_listview);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        mViewHolder.settingList.setOnItemClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the list gets its adapter again each time the screen returns to
        // the front.
        initValue();
    }

    private void initValue() {
        if (mSettingAdapter == null) {
            mSettingAdapter = new NoChineseSettingAdapter(this);
        }
        mViewHolder.settingList.setAdapter(mSettingAdapter);
    }


    private class ViewHolder{
        ListView settingList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows 1, 3, 6 and 8 need a logged-in account. For example, a guest who taps row 6 sees
        // the tip dialog and FeedBackActivity is not started.
        if (!mDataEngine.isAccountLogined() && (position == 1 || position == 3 || position == 6 || position == 8)) {
            new RegisterAndLoginTipDialog(this, -2, -2).showDialog();
            return;
        }
        Intent intent = null;
        // A position with no case, such as 0, 5, 9 or 14, leaves intent null, so the tap does
        // nothing.
        switch (position) {
            case 1:
                // This case returns instead of breaking because it starts for a result with
                // ACCOUNT_REQUESTION_CODE, skipping the plain start and transition below.
                startActivityForResult(new Intent(this, AccountActivity.class),ACCOUNT_REQUESTION_CODE);
                return;
            case 2:
                intent = new Intent(this, DeviceListActivity.class);
                break;
            case 3:
                intent = new Intent(this, UnitSetActivity.class);
                intent.putExtra(UnitSetActivity.SET_MODE, UnitSetActivity.MODE_SETTING);
                break;
            case 4:
                intent = new Intent(this, RemindWeightActivity.class);
                break;
            case 6:
                intent = new Intent(this, FeedBackActivity.class);
                break;
            case 7:
                intent = new Intent(this, AboutNorlafenActivity.class);
                break;
            case 8:
                // Row 8 goes through the helper, which starts the screen and plays the transition
                // itself, so intent stays null here.
                LiencesActivity.toLiencesActivity(this, LanguageUIUtil.getInstance(this).getHtml());
                break;
            case 10:
                clearChache();
                break;
            case 11:
                intent = new Intent(this, GoogleFitActivity.class);
                break;
            case 12:
                intent = new Intent(this,FitBitActivity.class);
                break;
            case 13:
                intent = new Intent(this, SettingSyncActivity.class);
                break;
            case 15:
                //退出登录
                loginOut();
                break;
        }
        // Only cases that built an intent reach the start. Rows 8, 10 and 15 handle their own work
        // above.
        if(intent!=null){
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reply from AccountActivity (row 1) with RESULT_OK leads to logout. Other
        // results are ignored.
        if (requestCode == ACCOUNT_REQUESTION_CODE){
            if(resultCode== Activity.RESULT_OK){
                loginOut();
            }
        }
    }

    /**
     * Clears the login through DataEngine, resets the visitor entry with an empty value, starts
     * LoginOrRegisterActivity with type 1, then finishes all activities registered with
     * ActivityUtil.
     */
    public void loginOut(){
        DataEngine.getInstance(this).loginOut();
        mDataEngine.setVisitor("CUR_IS_VISTOR","");
        Intent intt = new Intent(NoChineseSettingActivity.this,LoginOrRegisterActivity.class);
        intt.putExtra("type",1);
        startActivity(intt);
        ActivityUtil.getInstance().finishAllActivity();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 清理APP缓存
     */
    private void clearChache() {
        // Shows the cleaning dialog centred over the list and starts it, clears the cache, then
        // tells the adapter to redraw its rows.
        CacheCleanDialog mDialog = new CacheCleanDialog(NoChineseSettingActivity.this);
        mDialog.showAtLocation(mViewHolder.settingList,
                Gravity.CENTER, 0, 0);
        mDialog.start();
        DataCleanManager.clearAllCache(this);
        mSettingAdapter.notifyDataSetChanged();
    }
}
