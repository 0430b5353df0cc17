package com.norlafen.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.view.R;

/**
 * Question with a cancel and a confirm button. Both buttons are reported to l, the confirm one has
 * the id exitText, and both close the dialog.
 */
public class SimpleDialog extends BaseDialog implements View.OnClickListener {

	private TextView cancelText;
	private TextView exitText;

	public SimpleDialog(Context context, int msgRes, int sureRes, int cancelRes) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null);
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
		dialog.addContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView message = (TextView) view.findViewById(R.id.simple_message);
		cancelText = (TextView) view.findViewById(R.id.cancelText);
		exitText = (TextView) view.findViewById(R.id.exitText);
		message.setText(msgRes);
		exitText.setText(sureRes);
		cancelText.setText(cancelRes);
		cancelText.setOnClickListener(this);
		exitText.setOnClickListener(this);
	}

	/**
	 * colorRes is a colour resource, e.g. android.R.color.holo_red_dark for a destructive action.
	 */
	public void setSureBtoColor(int colorRes) {
		exitText.setTextColor(context.getResources().getColor(colorRes));
	}

	@Override
	public void onClick(View v) {
		if (l != null) {
			l.onClick(v);
		}
		dismiss();
	}
}
