package com.norlafen.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlafen.view.R;

/**
 * Progress of the first download of an account's data, 0 to 100. It cannot be cancelled; the
 * loader dismisses it when all roles are done or one failed.
 */
public class InitDataDialog extends Dialog {

	private Activity activity;
	private ProgressBar progress;
	private TextView percentText;

	public InitDataDialog(Activity activity) {
		super(activity, R.style.dialog_style);
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_init_data, null);
		setContentView(view);
		progress = (ProgressBar) view.findViewById(R.id.init_data_progress);
		percentText = (TextView) view.findViewById(R.id.init_data_percent);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setPercent(int percent) {
		progress.setProgress(percent);
		percentText.setText(percent + "%");
	}

	@Override
	public void show() {
		if (!activity.isFinishing())
			super.show();
	}

	@Override
	public void dismiss() {
		if (isShowing())
			super.dismiss();
	}
}
