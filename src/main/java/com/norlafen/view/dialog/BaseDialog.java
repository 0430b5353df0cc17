package com.norlafen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norlafen.view.R;

/**
 * Base of the centred dialogs. The Dialog is created here with dialog_style, so a subclass only
 * adds its content view; a subclass may also replace it with a Dialog of its own. l receives the
 * confirm clicks of the subclass.
 */
public class BaseDialog {

	protected Context context;
	protected Dialog dialog;
	protected View.OnClickListener l;

	public BaseDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog_style);
	}

	public void setOnClickListener(View.OnClickListener l) {
		this.l = l;
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
