/*
 * Change-password form that checks three input fields and then sends the old and new password
 * through ApiImpl. The listener set up in initValue handles the reply. On success it stores an MD5
 * hash of the new password in the cached account and closes the screen. On failure it hides the
 * loading dialog and shows the error text. The newPassword field carries the typed value from
 * onClick to the success callback. initView must run before initValue, because initValue writes
 * into the holder views.
 */
package com.norlafen.btcontrol.activity.setting;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.AccountInfo;
import com.norlafen.view.dialog.LoadDialog;
import com.norlafen.view.edit.CustomEditText;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;

public class PasswordSetActivity extends CommonWhiteActivity implements View.OnClickListener {


    private ViewHolder mHolder;
    private ApiImpl mApi;
    private LoadDialog mLoadDialog;
    /**
     * Set on each submit in onClick and hashed later in onSuccess, so it holds the value from the
     * most recent request.
     */
    private String newPassword;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentSubView(R.layout.item_pwd_change_view, getString(R.string.changePwd));
        initView();
        initValue();
    }

    private void initValue() {
        String account = DataEngine.getInstance(this).getAccount().getEmail();
        // Puts the stored account email into the settingAccountNumber format string.
        mHolder.account.setText(String.format(getString(R.string.settingAccountNumber),account));
        mApi = new ApiImpl(this);
        mApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
                AccountInfo info = DataEngine.getInstance(PasswordSetActivity.this).getAccount();
                // Only the hash of the new password is kept in the cached account, not the plain
                // text.
                info.setPassword(StandardUtil.md5(newPassword));
                DataEngine.getInstance(PasswordSetActivity.this).setAccount(info);
                // The dialog shown at submit is dismissed before the screen closes. The failure
                // path dismisses it too.
                mLoadDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(String error, int method) {
                mLoadDialog.dismiss();
                PasswordSetActivity.this.showToast(error);
            }
        });
    }

    private void initView() {
        mHolder = new ViewHolder();
        mHolder.account = (CustomTextView) findViewById(R.id.change_pwd_account);
        mHolder.sure = (CustomTextView) findViewById(R.id.change_pwd_sure);
        mHolder.oldPwd = (CustomEditText) findViewById(R.id.change_pwd_old);
        mHolder.newPwd = (CustomEditText) findViewById(R.id.change_pwd_new);
        mHolder.surePwd = (CustomEditText) findViewById(R.id.change_pwd_new_sure);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        // One typeface from assets is shared by all three fields, and each field gets a password
        // mask so typed characters are hidden.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/sanfranciscotext-medium-webfont.ttf");
        mHolder.oldPwd.setTypeface(typeface);
        mHolder.oldPwd.setTransformationMethod(new PasswordTransformationMethod());
        mHolder.newPwd.setTypeface(typeface);
        mHolder.newPwd.setTransformationMethod(new PasswordTransformationMethod());
        mHolder.surePwd.setTypeface(typeface);
        mHolder.surePwd.setTransformationMethod(new PasswordTransformationMethod());
        // Created here but shown only when a valid form is submitted.
        mLoadDialog = LoadDialog.getShowDialog(this);
        mHolder.sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mHolder.sure) {
            // The checks run in order, and the first one that fails shows its toast and stops: old
            // empty, new empty, confirmation empty, confirmation length, new equal to old, new
            // different from confirmation.
            String oldPwd = mHolder.oldPwd.getText().toString();
            if (oldPwd.equals("")){
                showToast(R.string.settingOldPwdTip);
                return;
            }
            newPassword = mHolder.newPwd.getText().toString();
            if (newPassword.equals("")){
                showToast(R.string.settingNewPwdTip);
                return;
            }
            String sureNewPwd = mHolder.surePwd.getText().toString();
            if (sureNewPwd.equals("")){
                showToast(R.string.rlPwdInputTip);
                return;
            }
            int len = sureNewPwd.length();
            // The length must be 6 to 18 characters inclusive. It is checked on the confirmation
            // only, but the later match check means the new password ends in the same range. For
            // example, a 5-character confirmation is rejected here before any match check.
            if (len > 18 || len < 6){
                showToast(R.string.rlLengthLimitTip);
                return;
            }
            if (newPassword.equals(oldPwd)){
                showToast(R.string.settingSamPwdTip);
                return;
            }
            if (!newPassword.equals(sureNewPwd)){
                showToast(R.string.settingDiffrentPwdTip);
                return;
            }
            // The loading dialog is shown before the request, and one of the two listener
            // callbacks dismisses it.
            mLoadDialog.show();
            mApi.passwordChange(oldPwd,newPassword);
        }
    }

    private class ViewHolder{
        CustomTextView account;
        CustomTextView sure;
        CustomEditText oldPwd;
        CustomEditText newPwd;
        CustomEditText surePwd;
    }
}
