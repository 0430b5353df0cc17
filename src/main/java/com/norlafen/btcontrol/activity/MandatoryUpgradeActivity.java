package com.norlafen.btcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.service.UpdataServer;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.mode.json.JsonAppUpdateInfo;

/**
 * Shown when the download of a required update (JsonAppUpdateInfo.required "y") has failed: the
 * app may not be used in this version. The user can download the update again (UpdataServer,
 * progress in the notification) or quit; back quits too.
 */
public class MandatoryUpgradeActivity extends SimpleActivity implements View.OnClickListener {

	private JsonAppUpdateInfo appInfo;
	private TextView retry;
	private TextView quit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mandatory_upgrade);
		appInfo = (JsonAppUpdateInfo) getIntent().getSerializableExtra("JsonAppUpdateInfo");
		TextView message = (TextView) findViewById(R.id.mandatory_upgrade_message);
		retry = (TextView) findViewById(R.id.mandatory_upgrade_retry);
		quit = (TextView) findViewById(R.id.mandatory_upgrade_quit);
		if (appInfo != null) {
			message.setText(getString(R.string.mandatory_upgrade_message) + "\n\n"
					+ getString(R.string.settingAppUpdateTestHas) + appInfo.getVersion() + "\n"
					+ getString(R.string.settingAppUpdateTime) + appInfo.getUpgrade_time());
		} else {
			retry.setEnabled(false);
		}
		retry.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == retry) {
			Intent intent = new Intent(this, UpdataServer.class);
			intent.putExtra("titleId", R.string.app_name);
			intent.putExtra("JsonAppUpdateInfo", appInfo);
			startService(intent);
			showToast(R.string.settingAppDownStart);
		} else if (v == quit) {
			quitApp();
		}
	}

	@Override
	public void onBackPressed() {
		quitApp();
	}

	private void quitApp() {
		ActivityUtil.getInstance().AppExit(this);
		finish();
	}
}
