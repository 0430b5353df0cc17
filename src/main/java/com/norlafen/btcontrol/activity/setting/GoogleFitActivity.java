/*
 * Connects and disconnects Google Fit through NewGoogleFit. onCreate sets a warning tip when the
 * Google Fit app is not installed or Play services are not usable. It also labels the button from
 * the stored enabled flag. The button either disconnects at once, or shows a loading dialog and
 * calls connect. The result of connect comes back in onActivityResult, which sets the flag and
 * label from the result and closes the dialog.
 */
package com.norlafen.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.code.business.NewGoogleFit;
import com.norlafen.code.util.LogUtil;
import com.norlafen.view.dialog.LoadDialog;
import com.norlafen.view.text.CustomTextView;

public class GoogleFitActivity extends CommonWhiteActivity {

    private static final String TAG = "GoogleFitActivity";
    private CustomTextView connectView;
    private CustomTextView tip;

    private LoadDialog mLoadDialog;
    private NewGoogleFit newGoogleFit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_google_fit, getString(R.string.settingGoogleFit));

        connectView = (CustomTextView) findViewById(R.id.google_fit_connect);
        tip = (CustomTextView) findViewById(R.id.google_fit_tip);
        mLoadDialog = LoadDialog.getShowDialog(this);

        newGoogleFit = new NewGoogleFit(this);
        connectView.setVisibility(View.INVISIBLE);
        if (!newGoogleFit.isGoogleFitInstall()) {//Google Fit 未安装
            tip.setText(R.string.settingGoogleFitInstall);
        }
        // This check runs after the install check, so when both fail the Play services message
        // replaces the install message.
        if (!newGoogleFit.isGooglePlayOK()) {//谷歌服务不正常
            tip.setText(R.string.settingGoogleFitPlayServer);
        }
        connectView.setVisibility(View.VISIBLE);
        if (newGoogleFit.isGoogleFitEnable()) {//如果登录过谷歌账号
            connectView.setText(R.string.settingGoogleFitdis);
        } else {
            connectView.setText(R.string.settingGoogleFit);
        }
        connectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newGoogleFit.isGoogleFitEnable()) {//如果已经登录，执行解绑操作
                    // Disconnecting updates the label and clears the flag at once, without waiting
                    // for any result.
                    newGoogleFit.disConnect();
                    connectView.setText(R.string.settingGoogleFit);
                    newGoogleFit.setGoogleFitEnable(false);
                } else {
                    //先弹对话框等待，登录成功或取消关闭
                    mLoadDialog.show();
                    // The loading dialog stays open until onActivityResult closes it.
                    newGoogleFit.connect();

                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "+++返回值++"+ resultCode);
        // Only RESULT_OK with the Fit permissions request code counts as success. Any other
        // request code or result clears the flag and shows the failure toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == newGoogleFit.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                newGoogleFit.setGoogleFitEnable(true);
                connectView.setText(R.string.settingGoogleFitdis);
                showToast(R.string.settingGoogleFitSuccess);
            } else {
                newGoogleFit.setGoogleFitEnable(false);
                showToast(R.string.settingGoogleFitFailed);
            }
        } else {
            newGoogleFit.setGoogleFitEnable(false);
            showToast(R.string.settingGoogleFitFailed);
        }
        // Reached in every branch, so the loading dialog closes whatever the result.
        closeLoadDailog();
    }

    private void closeLoadDailog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and then dropped. The null check in closeLoadDailog turns any
        // later call into a no-op.
        closeLoadDailog();
        mLoadDialog = null;
    }

}
