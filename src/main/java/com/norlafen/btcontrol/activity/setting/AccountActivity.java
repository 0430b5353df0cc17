/*
 * Account settings screen that shows the stored account email and offers three actions: changing
 * the email, changing the password and deleting the account. The rows register the activity itself
 * as their click listener. onOtherClick then tells the clicks apart by comparing the clicked view
 * with the ViewHolder fields. Deletion needs a confirmation in a SimpleDialog before
 * ApiImpl.deleteAccount is called. Its reply reaches the listener installed in initView.
 * changePhone lets other code store a new address in DataEngine and refresh the label.
 */
package com.norlafen.btcontrol.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.widget.EmailChangDialog;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.mode.AccountInfo;
import com.norlafen.view.dialog.SimpleDialog;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;

public class AccountActivity extends CommonWhiteActivity
{
	/**
	 * Holds the views looked up once in initView. onOtherClick compares clicked views against
	 * these exact references, so they must be set before any click can arrive.
	 */
	private ViewHolder mViewHolder;

	private DataEngine mDataEngine;

	private static final String TAG = "AccountActivity";

	private ApiImpl mApi;

	/**
	 * Account read from DataEngine; its email fills the label and seeds the email-change dialog,
	 * and changePhone re-reads and replaces it.
	 */
	private AccountInfo mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentSubView(R.layout.activity_account, getString(R.string.settingAccount));
		// The API object is created before initView because initView attaches the reply listener
		// to it.
		mApi = new ApiImpl(AccountActivity.this);
		initView();
	}

	private void initView()
	{
		mDataEngine = DataEngine.getInstance(this);
		mViewHolder = new ViewHolder();
		mViewHolder.account = (CustomTextView) findViewById(R.id.account_value);
		mViewHolder.changeEmailButtom = (LinearLayout) findViewById(R.id.account_email_button);
		mViewHolder.changePwdButotn = (LinearLayout) findViewById(R.id.account_pw_button);
		mViewHolder.account_arrow = (ImageView) findViewById(R.id.account_arrow);
		mViewHolder.passWordIv = (ImageView) findViewById(R.id.pass_word_iv);
		mViewHolder.destroyBto = (TextView) findViewById(R.id.destroyBto);
		// When isArOrIw reports true, both row arrows are replaced with a flipped copy of the
		// arrow image instead of the layout's default.
		if (LanguageUIUtil.getInstance(this).isArOrIw())
		{
			mViewHolder.passWordIv.setImageBitmap(ImageUtil.bitmapFlip(this, R.mipmap.arrow));
			mViewHolder.account_arrow.setImageBitmap(ImageUtil.bitmapFlip(this, R.mipmap.arrow));
		}
		// All three rows share this activity as listener; the branches in onOtherClick decide the
		// action by view identity.
		mViewHolder.changeEmailButtom.setOnClickListener(this);
		mViewHolder.changePwdButotn.setOnClickListener(this);
		mViewHolder.destroyBto.setOnClickListener(this);

		mAccount = mDataEngine.getAccount();
		// The email is what this screen shows as the account value.
		mViewHolder.account.setText(mAccount.getEmail());

		// deleteAccount is the only request made through mApi here, so success means the account
		// is gone: report RESULT_OK and close. Failures are shown to the user.
		mApi.setApiImplListener(new ApiImplListener()
		{
			@Override
			public void onSuccess(Object t, Type type)
			{
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String errorMsg, int errorNo)
			{
				showToast(errorMsg);
			}
		});
	}

	/**
	 * The value is stored as the account's email. The method re-reads the account, writes the
	 * value, saves the account back to DataEngine and updates the label, so the cached field and
	 * the stored copy match.
	 */
	public void changePhone(String phoneNumber)
	{
		mAccount = mDataEngine.getAccount();
		mAccount.setEmail(phoneNumber);
		//APP本地数据
		mDataEngine.setAccount(mAccount);
		mViewHolder.account.setText(mAccount.getEmail());
	}

	private class ViewHolder
	{
		CustomTextView account;

		LinearLayout changeEmailButtom;

		LinearLayout changePwdButotn;

		ImageView account_arrow;

		ImageView passWordIv;

		TextView destroyBto;
	}

	@Override
	protected void onOtherClick(View v)
	{
		if (v == mViewHolder.changeEmailButtom)
		{
			// The dialog starts from the currently cached email.
			new EmailChangDialog(AccountActivity.this, mAccount.getEmail()).showDialog();
		}
		else if (v == mViewHolder.changePwdButotn)
		{
			Intent intent = new Intent(AccountActivity.this, PasswordSetActivity.class);
			startActivity(intent);
		}
		else if (v == mViewHolder.destroyBto)
		{
			showDestroyDialog();
		}
	}

	private void showDestroyDialog()
	{
		// The confirm button is colored dark red to set the delete action apart from cancel.
		SimpleDialog simpleDialog = new SimpleDialog(this, R.string.delete_account_tip, R.string.delete_account, R.string.cancle);
		simpleDialog.setSureBtoColor(android.R.color.holo_red_dark);
		simpleDialog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the view with id exitText starts deletion; any other click reported by the
				// dialog, such as cancel, does nothing here.
				if(v.getId() == R.id.exitText)
				{
					destroyAccount();
				}
			}
		});
		simpleDialog.showDialog();
	}

	private void destroyAccount()
	{
		// No local state changes here; the result is handled only by the listener set in initView.
		mApi.deleteAccount();
	}
}
