/*
 * Builds a full-width popup with the slide animation and two buttons that both close it. Only
 * share_more is forwarded to changedListener, with 0 as the value; cancel reports nothing.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.view.R;

/**
 * Bottom popup that asks where to share: "more" (the system chooser) or cancel. The choice is
 * reported as OnChanged(view, 0).
 */
public class ShareDialog extends BasePopudialog implements View.OnClickListener {

	private OnChangedListener changedListener;

	public ShareDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popwindow_anim_style);
		view.findViewById(R.id.share_more).setOnClickListener(this);
		view.findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	public void seOnChangedListener(OnChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the popup is gone before the listener runs, and a click still
		// closes the popup when no listener is set.
		dismiss();
		if (v.getId() == R.id.share_more && changedListener != null) {
			changedListener.OnChanged(v, 0);
		}
	}
}
