package com.norlafen.view.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.view.R;

/**
 * Bottom popup that asks where to share. It lists the installed apps of PACKAGES (icon and name
 * from the system) and "more". The choice is reported as OnChanged(view, position), position
 * being the index in PACKAGES; getPackageName(position) gives the app to hand the share Intent
 * to, null for "more" (the system chooser).
 */
public class ShareDialog extends BasePopudialog implements View.OnClickListener {

	private static final String[] PACKAGES = {
			"com.tencent.mm",            // WeChat
			"com.tencent.mobileqq",      // QQ
			"com.sina.weibo",            // Weibo
			"com.facebook.katana",       // Facebook
			"com.twitter.android",       // X / Twitter
			"com.whatsapp",              // WhatsApp
			null                         // more: the system chooser
	};

	private OnChangedListener changedListener;

	public ShareDialog(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_share, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popwindow_anim_style);

		LinearLayout items = (LinearLayout) view.findViewById(R.id.share_items);
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < PACKAGES.length; i++) {
			View item = inflater.inflate(R.layout.item_share_target, items, false);
			ImageView icon = (ImageView) item.findViewById(R.id.share_icon);
			TextView label = (TextView) item.findViewById(R.id.share_label);
			if (PACKAGES[i] == null) {
				icon.setImageResource(R.drawable.dialog_share_more);
				label.setText(R.string.dialog_share_more);
			} else {
				try {
					ApplicationInfo info = pm.getApplicationInfo(PACKAGES[i], 0);
					icon.setImageDrawable(pm.getApplicationIcon(info));
					label.setText(pm.getApplicationLabel(info));
				} catch (PackageManager.NameNotFoundException e) {
					// not installed: not offered
					continue;
				}
			}
			item.setTag(i);
			item.setOnClickListener(this);
			items.addView(item);
		}
		view.findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	/**
	 * The app a choice stands for, or null for the system chooser.
	 */
	public static String getPackageName(int position) {
		if (position < 0 || position >= PACKAGES.length)
			return null;
		return PACKAGES[position];
	}

	public void seOnChangedListener(OnChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getTag() instanceof Integer && changedListener != null) {
			changedListener.OnChanged(v, (Integer) v.getTag());
		}
	}
}
