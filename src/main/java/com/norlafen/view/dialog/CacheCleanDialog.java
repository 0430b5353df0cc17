/*
 * Runs a small popup that closes itself in two timed stages. A main-thread Handler switches the
 * text to "cleaned" after CLEANING_MS, and a second post closes the popup DONE_MS later. The
 * overridden dismiss clears the handler first, so closing early cancels both stages.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlafen.view.R;

/**
 * Feedback while the app cache is cleared: start shows the spinner, then "cache cleared", and the
 * popup closes itself.
 */
public class CacheCleanDialog extends BasePopudialog {

	private static final long CLEANING_MS = 1200;
	private static final long DONE_MS = 800;

	private ProgressBar progress;
	private TextView text;
	/**
	 * Bound to the main looper so the delayed Runnables run on the UI thread, where the views may
	 * be changed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public CacheCleanDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_cache_clean, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		progress = (ProgressBar) view.findViewById(R.id.cache_clean_progress);
		text = (TextView) view.findViewById(R.id.cache_clean_text);
	}

	public void start() {
		progress.setVisibility(View.VISIBLE);
		text.setText(R.string.dialog_cache_cleaning);
		// Worked timing: with 1200 and 800 ms, the text changes 1.2 s after start and the popup
		// closes at 2.0 s.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
				text.setText(R.string.dialog_cache_cleaned);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isShowing())
							dismiss();
					}
				}, DONE_MS);
			}
		}, CLEANING_MS);
	}

	@Override
	public void dismiss() {
		// Pending stages are dropped before closing, so a late Runnable cannot change the views or
		// dismiss again after the popup is gone.
		handler.removeCallbacksAndMessages(null);
		super.dismiss();
	}
}
