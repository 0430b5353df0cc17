/*
 * Shows the installed app version and, when the check row is tapped, asks the server whether an
 * update exists. The listener set on HttpsBusiness in onCreate handles the reply. On success it
 * closes the loading dialog and converts the reply to a JsonAppUpdateInfo. It then shows a tip
 * dialog, and tapping that dialog starts UpdataServer with the update info. On failure it closes
 * the loading dialog and shows the error text as a toast.
 */
package com.norlafen.btcontrol.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.service.UpdataServer;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.mode.json.JsonAppUpdateInfo;
import com.norlafen.view.dialog.LoadDialog;
import com.norlafen.view.dialog.TipDialog;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;

public class AboutNorlafenActivity extends CommonWhiteActivity
{

	private CustomTextView version;
	private CustomTextView check;
	private HttpsBusiness api;
	private LoadDialog mLoadDialog;
	private TipDialog mTipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentSubView(R.layout.activity_about_norlafen, getString(R.string.settingAboutNorlafen));

		// The loading dialog is created once and reused. The check-update click shows it, and both
		// listener callbacks and onDestroy dismiss it.
		mLoadDialog = LoadDialog.getShowDialog(AboutNorlafenActivity.this);
		api = new HttpsBusiness(this);
		api.setApiImplListener(new ApiImplListener()
		{

			@Override
			public void onSuccess(Object t, Type type)
			{
				closeLoadDialog();

				Gson gson = new Gson();

				// The reply arrives as a plain Object, so it is serialized back to JSON and parsed
				// into the typed class. appInfo is final because the dialog's click listener below
				// captures it.
				final JsonAppUpdateInfo appInfo = gson.fromJson(gson.toJson(t), JsonAppUpdateInfo.class);
								
				String msg = getString(R.string.settingAppUpdateTestHas) + appInfo.getVersion() + "\n"
						+ getString(R.string.settingAppUpdateTime) + appInfo.getUpgrade_time();

				if (mTipDialog == null)
				{
					// The dialog is 80% of the screen width, e.g. 864 px on a 1080 px wide screen,
					// with content height. It gets its text only when it is first built; later
					// successes reuse that dialog as it is.
					mTipDialog = new TipDialog(AboutNorlafenActivity.this,
							(int) (ScreenUtils.getScreenWidth(AboutNorlafenActivity.this) * 0.8f),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					mTipDialog.setText(msg);
				}
				
				mTipDialog.showDialog();
				
				mTipDialog.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The service receives the app name resource id as its title and the
						// parsed update info under the key JsonAppUpdateInfo.
						Intent intent = new Intent(AboutNorlafenActivity.this, UpdataServer.class);
						intent.putExtra("titleId", R.string.app_name);
						intent.putExtra("JsonAppUpdateInfo", appInfo);
						startService(intent);
					}
				});
			}

			@Override
			public void onFailure(String errorMsg, int errorNo)
			{
				closeLoadDialog();
				showToast(errorMsg);
			}
		});

		version = (CustomTextView) findViewById(R.id.about_norlafen_version);
		DataEngine mDataEngine = DataEngine.getInstance(this);

		String msg = getString(R.string.settingVersion) + mDataEngine.getVersionName();
		version.setText(msg);

		check = (CustomTextView) findViewById(R.id.about_check_update);
		check.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mLoadDialog.show();
				// The check sends a platform string, the current version name, a region string and
				// the device API level as text, e.g. "33" on API 33.
				api.softUpdateCheck("android", mDataEngine.getVersionName(), "global", String.valueOf(android.os.Build.VERSION.SDK_INT));
			}
		});

	}

	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps a loading dialog that is still showing from outliving the activity
		// when a reply never came.
		closeLoadDialog();
	} 
	
	private void closeLoadDialog()
	{
		if(mLoadDialog != null)
		{
			mLoadDialog.dismiss();
		}
	}
}
