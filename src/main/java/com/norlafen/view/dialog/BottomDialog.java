/*
 * Builds a Dialog fixed to the bottom of its window. The constructor sets the gravity, the slide
 * animation and closing on an outside touch. addView then sets the content and stretches the
 * window to the full screen width.
 */
package com.norlafen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norlafen.view.R;

/**
 * Dialog that sits at the bottom of the screen over the full width and slides in and out.
 */
public class BottomDialog extends Dialog {

	protected Context context;

	public BottomDialog(Context context) {
		super(context, R.style.dialog_style);
		this.context = context;
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.popwindow_anim_style);
		}
	}

	public void addView(View view) {
		setContentView(view);
		Window window = getWindow();
		if (window != null) {
			// The attributes are read, changed in place and passed back through setAttributes,
			// which applies the full width and the height that wraps the content.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
	}
}
