package com.norlafen.btcontrol.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.setting.AccountActivity;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.business.VerifyCodeBusiness;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.view.dialog.BaseDialog;
import com.norlafen.view.edit.EditText;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;

/**
 * Changes the account e-mail: a code is sent to the new address (vericode with FLAG_CHANGE_EMAIL),
 * then the new address and the code go to changemail. On success the account screen stores and
 * shows the new address. The dialog has its own ApiImpl, because the account screen's listener
 * takes any success for "account deleted".
 */
public class EmailChangDialog extends BaseDialog implements View.OnClickListener, ApiImplListener {

	/** vericode flag for a change of e-mail (1 is the password reset). */
	public static final int FLAG_CHANGE_EMAIL = 2;

	private final AccountActivity activity;
	private final String currentEmail;
	private final ApiImpl mApi;

	private EditText newEmail;
	private EditText code;
	private CustomTextView getCode;
	private CustomTextView sure;
	private CustomTextView cancel;

	private boolean codeRequest;
	private String email;

	public EmailChangDialog(AccountActivity activity, String currentEmail) {
		super(activity);
		this.activity = activity;
		this.currentEmail = currentEmail;
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_email_change, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				(int) (ScreenUtils.getScreenWidth(activity) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView current = (TextView) view.findViewById(R.id.email_change_current);
		current.setText(String.format(activity.getString(R.string.settingAccountNumber), currentEmail));
		newEmail = (EditText) view.findViewById(R.id.email_change_new);
		code = (EditText) view.findViewById(R.id.email_change_code);
		getCode = (CustomTextView) view.findViewById(R.id.email_change_get_code);
		sure = (CustomTextView) view.findViewById(R.id.email_change_sure);
		cancel = (CustomTextView) view.findViewById(R.id.email_change_cancel);
		getCode.setOnClickListener(this);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mApi = new ApiImpl(activity);
		mApi.setApiImplListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == getCode) {
			String mail = checkedEmail();
			if (mail != null) {
				email = mail;
				codeRequest = true;
				getCode.setClickable(false);
				mApi.getVericode(mail, FLAG_CHANGE_EMAIL);
			}
		} else if (v == sure) {
			String mail = checkedEmail();
			if (mail == null) {
				return;
			}
			String vericode = code.getText().toString().trim();
			if (vericode.equals("")) {
				toast(activity.getString(R.string.rlVerificationCodeTip));
				return;
			}
			email = mail;
			codeRequest = false;
			mApi.changeEmail(mail, vericode);
		} else if (v == cancel) {
			dismiss();
		}
	}

	/** The new address, or null (with a toast) when it is empty, no e-mail or the current one. */
	private String checkedEmail() {
		String mail = newEmail.getText().toString().trim();
		if (mail.equals("")) {
			toast(activity.getString(R.string.rlAccountEmptyTip));
			return null;
		}
		if (!StandardUtil.isEmail(mail)) {
			toast(activity.getString(R.string.rlPhoneNumberTip));
			return null;
		}
		if (mail.equalsIgnoreCase(currentEmail)) {
			toast(activity.getString(R.string.account_email_same));
			return null;
		}
		return mail;
	}

	@Override
	public void onSuccess(Object result, Type type) {
		if (type == null) {
			// the code is on its way: the button counts down until a new one may be asked for
			getCode.setText(String.valueOf(VerifyCodeBusiness.CODE_VALID_SECONDS));
			new VerifyCodeBusiness(activity, getCode).startTimer();
			toast(String.format(activity.getString(R.string.account_code_sent), email));
		} else {
			activity.changePhone(email);
			toast(activity.getString(R.string.account_email_changed));
			dismiss();
		}
	}

	@Override
	public void onFailure(String message, int code) {
		if (codeRequest) {
			getCode.setClickable(true);
		}
		if (message != null && message.length() > 0) {
			toast(message);
		}
	}

	private void toast(String msg) {
		CustomToast.showToast(activity, msg, Toast.LENGTH_SHORT);
	}
}
