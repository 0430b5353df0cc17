package com.norlafen.btcontrol;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.view.dialog.BaseDialog;

/**
 * Told to a guest who picks something that needs an account: it offers the register and the login
 * screen (LoginOrRegisterActivity with type 0 or 1).
 */
public class RegisterAndLoginTipDialog extends BaseDialog implements View.OnClickListener {

	private Activity activity;
	private TextView register;
	private TextView login;

	public RegisterAndLoginTipDialog(Activity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_register_login_tip, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
		register = (TextView) view.findViewById(R.id.tip_register);
		login = (TextView) view.findViewById(R.id.tip_login);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		view.findViewById(R.id.tip_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v == register || v == login) {
			Intent intent = new Intent(activity, LoginOrRegisterActivity.class);
			// LoginOrRegisterActivity: 0 opens registration, 1 opens login
			intent.putExtra("type", v == login ? 1 : 0);
			activity.startActivity(intent);
		}
	}
}
