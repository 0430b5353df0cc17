package com.norlafen.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the popups shown with showAtLocation. The popup takes focus, so the back key closes it;
 * l receives the confirm click of the subclass.
 */
public class BasePopudialog extends PopupWindow {

	protected View.OnClickListener l;

	public BasePopudialog(Context context) {
		super(context);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnClickListener(View.OnClickListener l) {
		this.l = l;
	}
}
