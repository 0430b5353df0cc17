package com.norlafen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norlafen.view.R;

/**
 * Spinner with a "loading" line, shown while a request runs. getShowDialog only builds it; the
 * caller shows and dismisses it around the request.
 */
public class LoadDialog extends Dialog {

	private LoadDialog(Context context) {
		super(context, R.style.dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_load, null);
		setContentView(view);
		setCanceledOnTouchOutside(false);
	}

	public static LoadDialog getShowDialog(Context context) {
		return new LoadDialog(context);
	}
}
