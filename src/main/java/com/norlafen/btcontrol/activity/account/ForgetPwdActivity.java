/*
 * Lets a user reset a forgotten password by email: one button asks the server for a verification
 * code, and the other sends the email, new password and code together. Both requests go through
 * one HttpsBusiness instance, whose replies come back to onSuccess or onFailure. onSuccess tells
 * the two replies apart only by whether type is null. A null type starts a countdown on the code
 * button; any other type stores the MD5 of the new password in the cached account and closes the
 * screen. The email and newPassword fields are shared between the click handlers and that
 * callback, so the stored password is the one read at the last submit.
 */
package com.norlafen.btcontrol.activity.account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.code.business.VerifyCodeBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.AccountInfo;
import com.norlafen.view.edit.EditText;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;

public class ForgetPwdActivity extends CommonWhiteActivity implements View.OnClickListener,ApiImplListener {
	private ForgetPwdActivity instance;
	private ViewHolder mViewHolder;
	private HttpsBusiness mApi;
	private String newPassword;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentSubView(R.layout.activity_forget_pwd,getString(R.string.forgetPassword));
		initView();
	}

	@Override
	public void onOtherClick(View view) {
		if (view == mViewHolder.getVerificationCode) {
			getVerificationCode();
		} else if(view == mViewHolder.submit) {
			submit();
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty email, empty password, length,
	 * empty code. Unlike getVerificationCode, this path does not check the email format before
	 * sending.
	 */
	private void submit() {
		email = mViewHolder.phoneNumber.getText().toString();
		if(email.equals("")){
			showToast(R.string.rlAccountEmptyTip);
			return;
		}
 		newPassword = mViewHolder.password.getText().toString();
		if(newPassword.equals("")){
			showToast(R.string.rlPwdEmptyTip);
			return;
		}
		// The accepted length is 6 to 18 characters inclusive, so "abc12" (5) shows the length tip
		// and an 18-character password passes.
		if(newPassword.length() > 18 || newPassword.length() < 6){
			showToast(R.string.rlLengthLimitTip);
			return;
		}
		String vericode = mViewHolder.verificationCode.getText().toString();
		if(vericode.equals("")){
			showToast(R.string.rlVerificationCodeTip);
			return;
		}
		mApi.passwordReset(email, newPassword, vericode);
	}

	//获取验证码
	private void getVerificationCode() {
		email = mViewHolder.phoneNumber.getText().toString();
		if (email.equals("")) {
			showToast(R.string.rlAccountEmptyTip);
			return;
		}
		// The format check happens only when requesting a code.
		if(!StandardUtil.isEmail(email)){
			showToast(R.string.rlPhoneNumberTip);
			return;
		}
		mApi.getVericode(email,1);
	}

	private void initView() {
		// The activity reference is used both as the click listener and as the context handed to
		// VerifyCodeBusiness in onSuccess.
		instance = ForgetPwdActivity.this;
		mViewHolder = new ViewHolder();
		mViewHolder.phoneNumber = (EditText) findViewById(R.id.register_phone_number);
		mViewHolder.password = (EditText) findViewById(R.id.register_password);
		mViewHolder.verificationCode = (EditText) findViewById(R.id.register_verification_code);
		mViewHolder.getVerificationCode = (CustomTextView) findViewById(R.id.register_get_verification);
		mViewHolder.submit = (CustomTextView) findViewById(R.id.register);
		ScreenUtils.setScreenFullStyle(this, Color.WHITE);
		mViewHolder.getVerificationCode.setOnClickListener(instance);
		mViewHolder.submit.setOnClickListener(instance);
		// The API object is built last and reports back to this activity, so its callbacks can
		// rely on mViewHolder already being filled.
		mApi = new HttpsBusiness(this);
		mApi.setApiImplListener(this);
	}

	private class ViewHolder {
		EditText phoneNumber;
		EditText password;
		EditText verificationCode;
		CustomTextView getVerificationCode ;
		CustomTextView submit;
	}

	@Override
	public void onSuccess(Object model, Type type) {
		// A null type is handled as the verification-code reply. The button is disabled and
		// labelled "180" before VerifyCodeBusiness starts its timer on it.
		if(type == null){
			mViewHolder.getVerificationCode.setClickable(false);
			mViewHolder.getVerificationCode.setText("180");
			VerifyCodeBusiness code = new VerifyCodeBusiness(instance,mViewHolder.getVerificationCode);
			code.startTimer();
		}else {
			// The password is saved as the MD5 of newPassword, which is the value read by the most
			// recent submit.
			AccountInfo info = DataEngine.getInstance(this).getAccount();
			info.setPassword(StandardUtil.md5(newPassword));
			DataEngine.getInstance(this).setAccount(info);
			info.setPassword(StandardUtil.md5(newPassword));
			DataEngine.getInstance(this).setAccount(info);
			finish();
		}
	}

	@Override
	public void onFailure(String message, int Status) {
		// The server message is shown as is, and the status code is not used.
		showToast(message);
	}
}
