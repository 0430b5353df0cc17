/*
 * Hosts the login and registration fragments in one container and swaps between them with a
 * fragment replace. The "type" intent extra picks the first fragment, and the fragments call
 * goLogin or goRegister to switch. The activity registers itself with ActivityBusiness. It reports
 * page start and end to Umeng analytics from onResume and onPause.
 */
package com.norlafen.btcontrol.activity.account;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.SimpleActivity;
import com.norlafen.btcontrol.fragment.account.LoginFragment;
import com.norlafen.btcontrol.fragment.account.LoginTopFragment;
import com.norlafen.btcontrol.fragment.account.RegisterFragment;
import com.norlafen.btcontrol.fragment.account.RegisterTopFragment;
import com.norlafen.code.business.ActivityBusiness;

import java.util.ArrayList;
import java.util.List;

public class LoginOrRegisterActivity extends SimpleActivity {
	private LoginFragment mLoginFragment;
	private RegisterFragment mRegisterFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityBusiness.getInstance().addActivity(this);
		setContentView(R.layout.activity_login_register);
		List topFragments = new ArrayList<>();
		topFragments.add(new LoginTopFragment());
		topFragments.add(new RegisterTopFragment());
		mLoginFragment = new LoginFragment();
		mRegisterFragment = new RegisterFragment();
		// A missing "type" defaults to 0 and shows registration, while any other value, such as 1,
		// shows login.
		int data = getIntent().getIntExtra("type",0);
		if(data == 0){
			onFragment(1);
		}else {
			onFragment(0);
		}
	}

	/**
	 * Tag 0 shows login and any other tag shows registration. Each call replaces the container's
	 * content, so only one fragment is shown at a time. The same two fragment instances are reused
	 * on every switch.
	 */
	private void onFragment(int tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (tag == 0) {
			ft.replace(R.id.fragmnet_ll, mLoginFragment).commit();
		} else {
			ft.replace(R.id.fragmnet_ll, mRegisterFragment).commit();
		}
	}


	public void goRegister() {
		onFragment(1);
	}

	public void goLogin() {
		onFragment(0);
	}

	//统计
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(LoginOrRegisterActivity.this.getClass().getSimpleName());
		MobclickAgent.onResume(LoginOrRegisterActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(LoginOrRegisterActivity.this.getClass().getSimpleName());
		MobclickAgent.onPause(LoginOrRegisterActivity.this);
	}
}
