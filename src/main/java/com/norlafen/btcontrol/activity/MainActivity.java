/*
 * Hosts the app's four bottom tabs, switching fragments in one container by hiding the current one
 * and showing or adding the next, and limits some tabs and the scale-upload entry in visitor
 * sessions. On creation it builds the tab list and checks whether the stored login token is within
 * a week of expiring, logging in again if so. It also starts the sync service and prepares
 * text-to-speech. Tapping the upload area leads, sometimes through a visitor role dialog, to the
 * scale selection screen, whose result then opens either the first-setup screen or the Bluetooth
 * upload screen. A second back press within two seconds exits the app.
 */
package com.norlafen.btcontrol.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.fragment.FamilyMemberFragment;
import com.norlafen.btcontrol.fragment.HealthZixunFragment;
import com.norlafen.btcontrol.fragment.TrendFragment;
import com.norlafen.btcontrol.fragment.dynamic.DynamicFragment;
import com.norlafen.btcontrol.fragment.dynamic.HistoryFragment;
import com.norlafen.btcontrol.service.SyncService;
import com.norlafen.btcontrol.widget.VisAddRoleDilog;
import com.norlafen.code.config.Constant;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.TTSUtils;
import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.view.utils.NotificationUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SimpleActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Key passed to DataEngine.getVisitor; a returned value of "visitor" marks a visitor session
     * everywhere in this class.
     */
    public static final String CUR_IS_VISTOR = "CUR_IS_VISTOR";

    private RadioGroup mTabRg;
    private List<Fragment> mFragments;

    /**
     * Index into mFragments chosen by onCheckedChanged: 0 dynamic, 1 health info or trend, 2
     * history, 3 family members.
     */
    private int showTabIndex = -1;

    /**
     * Request code for UpScaleSelectActivity, matched in onActivityResult.
     */
    public static final int SELECT_CODE = 0x05;

    private RelativeLayout upLayout;
    private DataEngine dataEngine;

    private Typeface tf;

    private VisAddRoleDilog visAddRoleDilog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityUtil.getInstance().addActivity(this);
        initView();
        // 检测token是否过期
        tokenCheck();
        // A failure to start the sync service is only logged, so the main screen still comes up.
        try {
            Intent intent = new Intent(this, SyncService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkNotificationEnable();
        TTSUtils.getInstance().init(this);
    }

    /**
     * 检测通知权限
     */
    private void checkNotificationEnable() {
        NotificationUtil.checkNotificationEnable(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag set elsewhere; it switches to the dynamic tab once and is cleared, so later
        // resumes keep the user's current tab.
        if (Constant.upScaleSuccess) {
            mTabRg.check(R.id.dynamic_rb);
            Constant.upScaleSuccess = false;
        }
    }

    private void initView() {
        tf = Typeface.createFromAsset(getAssets(),"fonts/sanfranciscotext-medium-webfont.ttf");
        mTabRg = (RadioGroup) findViewById(R.id.main_tab);
        RadioButton rb_one = (RadioButton) findViewById(R.id.dynamic_rb);
        RadioButton rb_two = (RadioButton) findViewById(R.id.trend_rb);
        RadioButton rb_three = (RadioButton) findViewById(R.id.history_rb);
        RadioButton rb_four = (RadioButton) findViewById(R.id.me_rb);
        upLayout = (RelativeLayout) findViewById(R.id.upLayout);
        rb_one.setTypeface(tf);
        rb_two.setTypeface(tf);
        rb_three.setTypeface(tf);
        rb_four.setTypeface(tf);
        // The list order fixes the tab indices used by setFragment and onCheckedChanged. The
        // second slot depends on the UI language: Chinese gets the health info page, other
        // languages the weight trend.
        mFragments = new ArrayList<>();
        mFragments.add(new DynamicFragment());
        if (LanguageUIUtil.getInstance(this).isChinese()){
            rb_two.setText(getString(R.string.new_tips2));
            mFragments.add(new HealthZixunFragment());
        } else {
            rb_two.setText(getString(R.string.menuWeighttrend));
            mFragments.add(new TrendFragment());
        }

        mFragments.add(new HistoryFragment());

        mFragments.add(new FamilyMemberFragment());
        // Shows the first tab directly before the change listener is attached, so the initial
        // display skips the visitor checks.
        setFragment(0);
        mTabRg.setOnCheckedChangeListener(this);
        upLayout.setOnClickListener(this);
        dataEngine = DataEngine.getInstance(this);
    }

    /**
     * Fragment now visible; it is hidden before the next one is shown, so the container has one
     * visible tab at a time.
     */
    private Fragment curFragment;

    /**
     * Fragments are hidden and shown rather than replaced, so each keeps its view and state after
     * its first add. Tabs 0 and 3 use a transparent full-screen status bar, tabs 1 and 2 a white
     * one. Committing with state loss allowed lets a tab switch go through even after the
     * activity's state has been saved.
     */
    private void setFragment(int i) {
        if(i == 0 || i == 3) {
            ScreenUtils.setScreenFullStyle(this, Color.TRANSPARENT);
        } else {
            ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (curFragment != null) {
            ft.hide(curFragment);
        }
        curFragment = mFragments.get(i);
        if (curFragment.isAdded()) {
            ft.show(curFragment);
        } else {
            ft.add(R.id.realtabcontent, curFragment);
            ft.show(curFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // A visitor with neither a nickname nor a stored weight is asked for a role first; every
        // other case goes straight to scale selection.
        if(dataEngine.getVisitor(MainActivity.CUR_IS_VISTOR).equals("visitor")) {
            if(TextUtils.isEmpty(dataEngine.getVisitorCurRole().getNickname()) &&
                    dataEngine.getVisitorWeight() == null) {
                // The dialog is created once and reused; its button listeners are set again on
                // each tap.
                if(visAddRoleDilog == null) {
                    visAddRoleDilog = new VisAddRoleDilog(this, -1, -1);
                }
                visAddRoleDilog.sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sure saves the role with true and skip saves it with false; both then
                        // continue to scale selection.
                        visAddRoleDilog.saveRole(true);
                        toUpScale();
                        visAddRoleDilog.dismiss();
                    }
                });
                visAddRoleDilog.skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        visAddRoleDilog.saveRole(false);
                        toUpScale();
                        visAddRoleDilog.dismiss();
                    }
                });
                visAddRoleDilog.showDialog();
            } else {
                Intent intent = new Intent(MainActivity.this, UpScaleSelectActivity.class);
                startActivityForResult(intent, SELECT_CODE);
            }
        } else {
            Intent intent = new Intent(MainActivity.this, UpScaleSelectActivity.class);
            startActivityForResult(intent, SELECT_CODE);
        }
    }

    private void toUpScale() {
        // Notifies local receivers with the CUR_VISTOR action before scale selection starts.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("CUR_VISTOR"));
        Intent intent = new Intent(this, UpScaleSelectActivity.class);
        startActivityForResult(intent, SELECT_CODE);
    }

    /**
     * Set by a first back press and cleared by a delayed task 2000 ms later; a back press while it
     * is set exits the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // On the health info tab, back walks the page history until the portal home page is
        // reached or no history is left, and only then counts toward exiting.
        if(curFragment != null && curFragment instanceof HealthZixunFragment) {
            String curUrl = ((HealthZixunFragment)curFragment).getCurUrl();
            if(!curUrl.equals(HealthZixunFragment.webUrl) && ((HealthZixunFragment)curFragment).canGoBack()) {
                ((HealthZixunFragment)curFragment).goBack();
                return;
            }
        }
        if (doubleBackToExitPressedOnce) {
            ActivityUtil.getInstance().AppExit(this); // 程序退出
            super.onBackPressed();
        }
        this.doubleBackToExitPressedOnce = true;
        // Clears the flag after 2000 ms, so presses further apart than that do not exit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
        CustomToast.showToast(this, getString(R.string.keyback), Toast.LENGTH_SHORT);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.dynamic_rb){
            showTabIndex = 0;
        } else if(checkedId == R.id.trend_rb){
            // Visitors may open the second tab only in Chinese, where it holds the health info
            // page. Elsewhere the trend tab is refused, and checking the dynamic tab re-enters
            // this listener with dynamic_rb, so tab 0 is shown instead.
            if(dataEngine.getVisitor(MainActivity.CUR_IS_VISTOR).equals("visitor")) {
                if(!LanguageUIUtil.getInstance(this).isChinese()) {
                    CustomToast.showToast(this, getString(R.string.reportVisitorNo), Toast.LENGTH_SHORT);
                    showTabIndex = 0;
                    mTabRg.check(R.id.dynamic_rb);
                } else {
                    showTabIndex = 1;
                }
            } else {
                showTabIndex = 1;
            }
        } else if(checkedId == R.id.history_rb) {
            // History is refused to visitors in every language.
            if(dataEngine.getVisitor(MainActivity.CUR_IS_VISTOR).equals("visitor")) {
                CustomToast.showToast(this, getString(R.string.reportVisitorNo), Toast.LENGTH_SHORT);
                showTabIndex = 0;
                mTabRg.check(R.id.dynamic_rb);
            } else {
                showTabIndex = 2;
            }
        } else if(checkedId == R.id.me_rb){
            showTabIndex = 3;
        }
        setFragment(showTabIndex);
    }

    // Token过期前重新登录的提前量 1周(7 * 24 * 60 * 60 * 1000)
    private final static long TOKEN_OVER_MIN_TIME = 1 * 7 * 24 * 60 * 60 * 1000;
    /**
     * Logs in again with the stored email and password once the token expiry, held as epoch
     * milliseconds, is within TOKEN_OVER_MIN_TIME of now or has already passed. For example, with
     * the expiry 3 days away, lEndTime - curTime is about 259,200,000 ms, which is below
     * 604,800,000, so login runs; with 10 days left it does not.
     */
    private void tokenCheck(){
        PrefsUtil prefsUtil = PrefsUtil.getInstance(this);
        AccountInfo accountInfo = prefsUtil.getAccountInfo();
        // An id of 0 is treated as no logged-in account, so there is nothing to refresh.
        if (accountInfo.getId() == 0) {
            return;
        }
        long curTime = System.currentTimeMillis();
        String endTime = prefsUtil.getHeadInfo().getToken_expirytime();
        // With no stored expiry, the check is skipped.
        if(endTime == null || endTime.trim().equals("")) {
            return;
        }
        long lEndTime = Long.parseLong(endTime);
        if((lEndTime - curTime) <= TOKEN_OVER_MIN_TIME || curTime >= lEndTime){
            AccountInfo info = prefsUtil.getAccountInfo();
            final HttpsBusiness business = new HttpsBusiness(MainActivity.this);
            business.login(info.getEmail(), null, null, null,
                    null, "", info.getPassword(), null);
            // On success any token dialog is dismissed; among failures, only code 105 shows the
            // token dialog, and other codes are ignored.
            business.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object extra, Type type) {
                    business.dimssTokenDialog();
                }

                @Override
                public void onFailure(String error, int code) {
                    if (code == 105)
                        business.showTokenDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null scaleInfo comes back when no scale is stored, which leads to the first-setup
        // screen; otherwise the chosen scale is passed on to the Bluetooth upload screen.
        if(requestCode == SELECT_CODE && resultCode == RESULT_OK) {
            ScaleInfo scaleInfo = (ScaleInfo) data.getSerializableExtra("scaleInfo");
            if(scaleInfo == null){
                Intent intent = new Intent(MainActivity.this, UpScaleFirstActivity.class);
                startActivity(intent);
            }  else {
                Intent intent = new Intent(MainActivity.this, BluetoothUpScaleActivity.class);
                intent.putExtra("scaleInfo", scaleInfo);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the activity's window; speech output
        // is also stopped.
        if(visAddRoleDilog != null) {
            visAddRoleDilog.dismiss();
        }
        TTSUtils.getInstance().stopVoice();
    }
}
