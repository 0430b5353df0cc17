/*
 * Email-and-password login screen, which also hosts the third-party login buttons in the Chinese
 * UI. A debounced tap checks the input, shows a load dialog and sends an MD5-hashed password
 * through HttpsBusiness. The server answer arrives at onSuccess(Object, Type). That method saves
 * the login, syncs role data and uses the handler to pick the next screen. The same fragment is
 * also the HttpsCallback for OtherLoginUtils, so third-party results end in onSuccess(Object) or
 * onFailure.
 */
package com.norlafen.btcontrol.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.account.ForgetPwdActivity;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.activity.setting.UnitSetActivity;
import com.norlafen.btcontrol.utils.DilogUtil;
import com.norlafen.btcontrol.utils.OtherLoginUtils;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.business.SyncBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.json.JsonLoginInfo;
import com.norlafen.view.dialog.LoadDialog;
import com.norlafen.view.edit.EditText;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;

public class LoginFragment extends Fragment implements View.OnClickListener, ApiImplListener, HttpsEngine.HttpsCallback {
    private static final String TAG = "LoginFragment";
    private HttpsBusiness mApi;
    private DataEngine mDataEngine;
    private ViewHolder mViewHolder;
    private LoadDialog mDialog;

    private String password;

    /**
     * 控制快速点击的间隔
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * 保存上次点击时间
     */
    private static long lastClickTime;

    @Override
    public void onSuccess(Object result, Type dataType) {
        LogUtil.i(TAG, "+普通登陆成功+");
        // The dialog is closed before the reply is checked, so it goes away for every success,
        // whatever the dataType.
        closeLoadDialog();
        if (dataType == JsonLoginInfo.class) {
            if (result != null) {
                Gson gson = new Gson();
                JsonLoginInfo jsonParam = gson.fromJson(gson.toJson(result), JsonLoginInfo.class);
                // password still holds the text as typed, because onLogin hashes only its own
                // parameter copy.
                new JsonBusiness(getActivity()).onJsonLogin(jsonParam, password);

                SyncBusiness.getInstance(getActivity()).syncRoleData(jsonParam.getRole());
            }

            // A stored main role leads to message 1, which opens the main screen. Otherwise
            // message 2 opens first-run unit setup.
            boolean hasMainRole = mDataEngine.hasMainRole();
            if (hasMainRole) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onSuccess(Object result){
        LogUtil.i("AccountLogic", "+第三方登陆成功+");
        DilogUtil.loadOver(getActivity());
    }

    @Override
    public void onFailure(String result, int code) {
        LogUtil.i(TAG, "+++++++msg+++"+ result +"+++code++"+code);
        CustomToast.showToast(getActivity(), result, Toast.LENGTH_SHORT);
        closeLoadDialog();
        DilogUtil.loadOver(getActivity());
    }

    private class ViewHolder {
        EditText phoneNumber;
        EditText password;
        TextView login;
        CustomTextView forgetPasswod;
        TextView toRegister;
        LinearLayout bottomLayout;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.phoneNumber = (EditText) view.findViewById(R.id.login_phone_number);
        mViewHolder.password = (EditText) view.findViewById(R.id.login_password);
        mViewHolder.login = (TextView) view.findViewById(R.id.login);
        mViewHolder.forgetPasswod = (CustomTextView) view.findViewById(R.id.login_forget_password);
        mViewHolder.toRegister = (TextView) view.findViewById(R.id.login_to_register);
        mViewHolder.bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
        mViewHolder.login.setOnClickListener(this);
        mViewHolder.forgetPasswod.setOnClickListener(this);
        mViewHolder.toRegister.setOnClickListener(this);

        mDataEngine = DataEngine.getInstance(getActivity());
        mApi = new HttpsBusiness(getActivity());
        // All password-login replies reach this fragment through this listener.
        mApi.setApiImplListener(this);

        mDialog = LoadDialog.getShowDialog(getActivity());
        // Outside the Chinese UI the bottom layout is hidden and otherLoginUtils stays null.
        if (LanguageUIUtil.getInstance(getActivity()).isChinese()) {
            mViewHolder.bottomLayout.setVisibility(View.VISIBLE);
            instanceOtherView();
        } else {
            mViewHolder.bottomLayout.setVisibility(View.GONE);
        }
        return view;
    }

    private void instanceOtherView() {
        // The fragment passes itself as the callback, so third-party results land in
        // onSuccess(Object) and onFailure.
        otherLoginUtils = new OtherLoginUtils(mViewHolder.bottomLayout, false, null,this);
        otherLoginUtils.setLodingImp(new OtherLoginUtils.LodingImp() {
            @Override
            public void loading() {
                // This DilogUtil dialog is separate from mDialog and is closed by loadOver.
                DilogUtil.creatLodingDilog(getActivity());
                DilogUtil.loadding(getActivity());
            }
        });
    }

    OtherLoginUtils otherLoginUtils;


    @Override
    public void onClick(View v) {
        if (v == mViewHolder.login) {
            long currentTime = System.currentTimeMillis();
            // Example: a tap accepted at 10,000 ms means a tap at 10,600 is dropped (600 < 1000),
            // and a tap at 11,000 is accepted.
            if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                login();
            }
        } else if (v == mViewHolder.forgetPasswod) {
            startActivity(new Intent(getActivity(), ForgetPwdActivity.class));
        } else if (v == mViewHolder.toRegister) {
            ((LoginOrRegisterActivity) getActivity()).goRegister();
        }
    }

    private void login() {
        String account = mViewHolder.phoneNumber.getText().toString();
        if (account.equals("")) {
            CustomToast.showToast(getActivity(), getString(R.string.rlAccountEmptyTip), Toast.LENGTH_SHORT);
            return;
        }

        // The account must pass StandardUtil.isEmail.
        if (!StandardUtil.isEmail(account)) {
            CustomToast.showToast(getActivity(), getString(R.string.rlPhoneNumberTip), Toast.LENGTH_SHORT);
            return;
        }

        password = mViewHolder.password.getText().toString();
        if (password.equals("")) {
            CustomToast.showToast(getActivity(), getString(R.string.rlPwdTip), Toast.LENGTH_SHORT);
            return;
        }
        int length = password.length();
        // The length must be between 6 and 18 characters inclusive: 5 is rejected, and 6 and 18
        // are accepted.
        if (length > 18 || length < 6) {
            CustomToast.showToast(getActivity(), getString(R.string.rlLengthLimitTip), Toast.LENGTH_SHORT);
            return;
        }

        // closeLoadDialog sets mDialog to null, so after a pause or a reply the dialog has to be
        // rebuilt here before it is shown again.
        if (mDialog == null) {
            mDialog = LoadDialog.getShowDialog(getActivity());
        }
        if (mDialog != null) {
            mDialog.show();
        }

        onLogin(account, null, null, null, password);


    }

    private void onLogin(String account, String qq, String sina, String wx, String password) {
        if (mApi != null) {
            // Only this local copy is hashed; the password field keeps the typed text.
            if (password != null)
                password = StandardUtil.md5(password);
            mApi.login(account, qq, sina, null, null, wx, password, "data");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dropped on pause. A later login tap builds a new one.
        closeLoadDialog();
    }

    private void closeLoadDialog() {
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Created when the fragment is built, so the handler is bound to the looper of that thread,
     * and navigation runs from its message queue rather than inline in onSuccess.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int requestCode = msg.what;
            if (requestCode == 1) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // Only the main-screen branch finishes the hosting activity. The unit-setup branch
                // leaves it on the back stack.
                getActivity().finish();
            }else {
                Intent intent = new Intent(getActivity(), UnitSetActivity.class);
                intent.putExtra(UnitSetActivity.SET_MODE, UnitSetActivity.MODE_FIRST_RUN);
                startActivity(intent);
            }
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    };

}
