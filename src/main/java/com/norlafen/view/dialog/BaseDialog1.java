package com.norlafen.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norlafen.view.R;

/**
 * Dialog base for an Activity: addView sets the content, setOutDimiss makes the dialog stay until
 * one of its own buttons closes it. l receives the clicks the subclass forwards.
 */
public class BaseDialog1 {

	protected Activity activity;
	protected Dialog dialog;
	protected View.OnClickListener l;

	public BaseDialog1(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity, R.style.dialog_style);
	}

	/**
	 * The view spans the whole screen width.
	 */
	public void addView(View view) {
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		if (window != null)
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Neither a touch outside nor the back key closes the dialog.
	 */
	public void setOutDimiss() {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	public void setOnClickListener(View.OnClickListener l) {
		this.l = l;
	}

	public void showDialog() {
		if (!activity.isFinishing() && !dialog.isShowing())
			dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
