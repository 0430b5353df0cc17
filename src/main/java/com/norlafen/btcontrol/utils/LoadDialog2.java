/*
 * Builds a loading dialog from the dialog_load layout that does not close on an outside touch. The
 * builder's one option shows or hides the load_message view. The constructor is private, so
 * dialogs come only from Builder.create.
 */
package com.norlafen.btcontrol.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norlafen.btcontrol.R;

/**
 * Loading spinner built through Builder; setShowMessage decides whether the "loading" line under
 * the spinner is shown. Used by DilogUtil.
 */
public class LoadDialog2 extends Dialog {

	private LoadDialog2(Context context) {
		super(context, R.style.dialog_style);
	}

	public static class Builder {
		private Context context;
		private boolean showMessage = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setShowMessage(boolean showMessage) {
			this.showMessage = showMessage;
			return this;
		}

		public LoadDialog2 create() {
			LoadDialog2 dialog = new LoadDialog2(context);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_load, null);
			// GONE rather than INVISIBLE, so a hidden message leaves no empty space under the
			// spinner.
			view.findViewById(R.id.load_message).setVisibility(showMessage ? View.VISIBLE : View.GONE);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
