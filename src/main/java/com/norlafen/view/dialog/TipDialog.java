/*
 * Inflates the dialog_tip layout into BaseDialog's dialog, and both buttons share one click
 * handler.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.view.R;

/**
 * A message with cancel and confirm. Only confirm reaches l; both close the dialog.
 */
public class TipDialog extends BaseDialog implements View.OnClickListener {

	private TextView text;
	private TextView cancel;
	private TextView sure;

	public TipDialog(Context context, int width, int height) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
		// The width and height passed to the constructor become the content's layout params, so
		// callers size the dialog here.
		dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
		text = (TextView) view.findViewById(R.id.tip_text);
		cancel = (TextView) view.findViewById(R.id.tip_cancel);
		sure = (TextView) view.findViewById(R.id.tip_sure);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	public void setText(int resId) {
		text.setText(resId);
	}

	public void setText(String msg) {
		text.setText(msg);
	}

	@Override
	public void onClick(View v) {
		// The identity check against sure means only that button reaches l, and l may be unset.
		if (v == sure && l != null) {
			l.onClick(sure);
		}
		// Dismissal runs after the callback, for either button.
		dismiss();
	}
}
