/*
 * Email registration screen, which also hosts the third-party login buttons in the Chinese UI.
 * register() requires the agreement checkbox to be ticked and checks the email and password. It
 * then calls regist with the password as typed and shows the load dialog. A matching reply in
 * onSuccess(Object, Type) stores the account through JsonBusiness and skip() opens first-run unit
 * setup. Third-party results from OtherLoginUtils arrive in onSuccess(Object) and onFailure, which
 * this fragment implements as its HttpsCallback.
 */
package com.norlafen.btcontrol.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.activity.setting.LiencesActivity;
import com.norlafen.btcontrol.activity.setting.UnitSetActivity;
import com.norlafen.btcontrol.utils.DilogUtil;
import com.norlafen.btcontrol.utils.OtherLoginUtils;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.config.Constant;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.json.JsonLoginInfo;
import com.norlafen.view.dialog.LoadDialog;
import com.norlafen.view.edit.EditText;

import java.lang.reflect.Type;

public class RegisterFragment extends Fragment implements View.OnClickListener, ApiImplListener, HttpsEngine.HttpsCallback {
    private HttpsBusiness mApi;
    private ViewHolder mViewHolder;
    private LoadDialog mDialog;

    private String email;
    private String mPassword;

    @Override
    public void onSuccess(Object result, Type dataType) {
        closeLoadDailog();
        // The reply is compared with JsonLoginInfo.getType() rather than the class. A null result
        // or any other type only closes the dialog.
        if (result!=null && dataType== JsonLoginInfo.getType()){
            // The unhashed mPassword from register() is handed on here.
            JsonBusiness.getInstance(getActivity()).onRegist(result, mPassword);
            skip();
        }
    }

    @Override
    public void onSuccess(Object result){
        DilogUtil.loadOver(getActivity());
    }

    @Override
    public void onFailure(String result, int code) {
        CustomToast.showToast(getActivity(), result, Toast.LENGTH_SHORT);
        closeLoadDailog();
        DilogUtil.loadOver(getActivity());
    }

    private class ViewHolder {
        EditText phoneNumber;
        EditText password;
        TextView register;
        TextView login_to_register;
        CheckBox checkBox;
        TextView userVerty;
        TextView ysVerty;
        LinearLayout llXieyi;
        LinearLayout bottomLayout;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.phoneNumber = (EditText) view.findViewById(R.id.register_verification_code);
        mViewHolder.password = (EditText) view.findViewById(R.id.register_password);
        mViewHolder.register = (TextView) view.findViewById(R.id.register);
        mViewHolder.llXieyi = (LinearLayout) view.findViewById(R.id.ll_xieyi);
        mViewHolder.login_to_register = (TextView) view.findViewById(R.id.login_to_register);
        mViewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_bx);
        mViewHolder.register.setOnClickListener(this);
        mViewHolder.login_to_register.setOnClickListener(this);
        mViewHolder.bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
        mViewHolder.userVerty = (TextView) view.findViewById(R.id.user_verty);
        mViewHolder.ysVerty = (TextView) view.findViewById(R.id.ys_verty);
        mViewHolder.userVerty.setOnClickListener(this);
        mViewHolder.ysVerty.setOnClickListener(this);
        // No listener is set here; register() attaches this fragment when it sends a request.
        mApi = new HttpsBusiness(getActivity());
        mDialog = LoadDialog.getShowDialog(getActivity());
        if (LanguageUIUtil.getInstance(getActivity()).isChinese()) {
            mViewHolder.bottomLayout.setVisibility(View.VISIBLE);
            instanceOtherView();
        } else {
            mViewHolder.bottomLayout.setVisibility(View.GONE);
        }
        return view;
    }



    private void instanceOtherView() {
        // The same checkbox that register() requires to be ticked is handed to OtherLoginUtils.
        otherLoginUtils = new OtherLoginUtils(mViewHolder.bottomLayout, true, mViewHolder.checkBox, this);
        otherLoginUtils.setLodingImp(new OtherLoginUtils.LodingImp() {
            @Override
            public void loading() {
                DilogUtil.creatLodingDilog(getActivity());
                DilogUtil.loadding(getActivity());
            }
        });
    }

    OtherLoginUtils otherLoginUtils;

    private void register() {

        // The checkbox is checked before any field, so an unticked box blocks registration
        // whatever was typed.
        if (!mViewHolder.checkBox.isChecked()) {
            CustomToast.showToast(getActivity(), getString(R.string.detailThinWeight2), Toast.LENGTH_SHORT);
            return;
        }
        email = mViewHolder.phoneNumber.getText().toString();
        if (email.equals("")) {
            CustomToast.showToast(getActivity(), getString(R.string.rlAccountEmptyTip), Toast.LENGTH_SHORT);
            return;
        }
        // Trimming comes after the empty check, so an all-space entry passes that check and
        // reaches isEmail as an empty string.
        email = email.trim();
        if (!StandardUtil.isEmail(email)) {
            CustomToast.showToast(getActivity(), getString(R.string.rlPhoneNumberTip), Toast.LENGTH_SHORT);
            return;
        }

        mPassword = mViewHolder.password.getText().toString();
        if (mPassword.equals("")) {
            CustomToast.showToast(getActivity(), getString(R.string.rlPwdEmptyTip), Toast.LENGTH_SHORT);
            return;
        }
        // The password is not trimmed, and it must be between 6 and 18 characters inclusive.
        int length = mPassword.length();
        if (length > 18 || length < 6) {
            CustomToast.showToast(getActivity(), getString(R.string.rlLengthLimitTip), Toast.LENGTH_SHORT);
            return;
        }

        mApi.regist(email, mPassword, null);
        mApi.setApiImplListener(this);

        // This relies on onCreateView having built mDialog, because closeLoadDailog dismisses it
        // but keeps the reference.
        mDialog.show();
    }


    @Override
    public void onPause() {
        super.onPause();
        closeLoadDailog();
    }

    private void closeLoadDailog(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mViewHolder.register) {
            register();
        } else if (v == mViewHolder.userVerty) {
            // userVerty and ysVerty each open a fixed agreement page in LiencesActivity.
            LiencesActivity.toLiencesActivity(getActivity(), "https://www.appvendor.example/protocal.html");
        } else if (v == mViewHolder.ysVerty) {
            LiencesActivity.toLiencesActivity(getActivity(), "https://www.appvendor.example/agreement_cn.html");
        } else if (v == mViewHolder.login_to_register) {
            ((LoginOrRegisterActivity) getActivity()).goLogin();
        }
    }

    public void skip() {
        // The reply can arrive after the fragment has left its activity; in that case no
        // navigation is done.
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), UnitSetActivity.class);
        intent.putExtra(UnitSetActivity.SET_MODE, UnitSetActivity.MODE_FIRST_RUN);
        // Constant.isnew is set before the unit-setup screen starts. The hosting activity is not
        // finished.
        Constant.isnew = 1;
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
}
