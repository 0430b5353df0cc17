package com.norlafen.btcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.view.dialog.TokenDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @描述 界面使用的网络请求：ApiImpl 加上登录失效提示与分享
 *
 * Same requests as ApiImpl. When the server answers code 2 (token missing or run out) it shows
 * the TokenDialog, whose confirm logs out and starts the app over at the login screen; only one
 * such dialog is shown at a time, whichever screen's request ran into it. A business made for a
 * login request (HttpsBusiness(context, true)) shows no dialog: there is no session yet that
 * could have run out.
 */
public class HttpsBusiness extends ApiImpl {

	private static final String TAG = "HttpsBusiness";

	/** The token dialog on screen, or null; shared so that several failing requests show one. */
	private static TokenDialog sTokenDialog;
	private static Activity sTokenDialogOwner;

	private final Context context;
	private final boolean isLogin;

	public HttpsBusiness(Context context) {
		this(context, false);
	}

	/**
	 * isLogin: true for a sign-in request, which never shows the token dialog.
	 */
	public HttpsBusiness(Context context, boolean isLogin) {
		super(context);
		this.context = context;
		this.isLogin = isLogin;
	}

	@Override
	protected void onTokenOver() {
		if (!isLogin) {
			showTokenDialog();
		}
	}

	/**
	 * Tells the user the login is no longer valid; confirming logs out and opens the login screen.
	 * Needs an Activity; nothing happens on other contexts or while the dialog is already shown.
	 */
	public void showTokenDialog() {
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return;
		}
		if (sTokenDialog != null && !sTokenDialogOwner.isFinishing() && !sTokenDialogOwner.isDestroyed()) {
			return;
		}
		TokenDialog tokenDialog = new TokenDialog(activity, (int) (ScreenUtils.getScreenWidth(activity) * 0.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT) {
			{
				final TokenDialog self = this;
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (sTokenDialog == self) {
							clearTokenDialog();
						}
					}
				});
			}
		};
		tokenDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin(activity);
			}
		});
		sTokenDialog = tokenDialog;
		sTokenDialogOwner = activity;
		tokenDialog.showDialog();
	}

	/**
	 * Closes the token dialog, e.g. once a silent login has succeeded.
	 */
	public void dimssTokenDialog() {
		TokenDialog tokenDialog = sTokenDialog;
		clearTokenDialog();
		if (tokenDialog != null) {
			tokenDialog.dismiss();
		}
	}

	private static void clearTokenDialog() {
		sTokenDialog = null;
		sTokenDialogOwner = null;
	}

	/**
	 * The local logout of the settings screen, then the app starts over at its start screen,
	 * which sends a logged-out user to the login screen.
	 */
	private static void toLogin(Activity activity) {
		DataEngine dataEngine = DataEngine.getInstance(activity);
		dataEngine.loginOut();
		dataEngine.setVisitor("CUR_IS_VISTOR", "");
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
		ActivityUtil.getInstance().finishAllActivity();
		activity.finish();
	}

	/**
	 * Shares the report: image, or when it is null the screen as it is shown now, as a PNG with a
	 * line of text, through the system chooser. position is the ShareDialog choice ("more", its
	 * only one).
	 */
	public void onShare(Activity activity, int position, Bitmap image) {
		Bitmap report = image != null ? image : captureScreen(activity);
		if (report == null) {
			return;
		}
		Uri uri;
		try {
			File dir = new File(activity.getFilesDir(), "share");
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			File file = new File(dir, "report.png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				report.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		} catch (IOException | IllegalArgumentException e) {
			LogUtil.e(TAG, "share: " + e);
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.account_share_text));
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.dialog_share_title)));
	}

	private static Bitmap captureScreen(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		if (content == null || content.getWidth() <= 0 || content.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFFFFFFF);
		content.draw(canvas);
		return bitmap;
	}
}
