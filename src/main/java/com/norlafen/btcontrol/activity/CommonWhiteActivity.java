/*
 * Base activity for screens with a white title bar: a back image, a title, a right text and a
 * right-top icon above a content container. onCreate sets the layout and binds the views, so
 * setContentSubView must run after super.onCreate. The back image goes to onFinish, the right text
 * to onRightTextClick, and other views that use this listener to onOtherClick.
 */
package com.norlafen.btcontrol.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.NetworkHintUtil;
import com.norlafen.view.utils.Utili;

@SuppressWarnings("deprecation")
public class CommonWhiteActivity extends SimpleActivity implements View.OnClickListener {
	ImageView backImg;

	TextView titleText;
	TextView rightText;
	LinearLayout contentLayout,titleLl;
	
	private ImageView rightTopIcon;//右边图标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_white);
		initView();
	}

	private void initView() {
		backImg = findViewById(R.id.backImg);
		titleText = findViewById(R.id.titleText);
		rightText = findViewById(R.id.rightText);
		contentLayout = findViewById(R.id.contentLayout);
		titleLl = findViewById(R.id.title_ll);
		rightTopIcon = findViewById(R.id.right_top_icon_iv);
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		// When LanguageUIUtil reports isArOrIw, the back icon is swapped for a mirrored bitmap of
		// the same image so that it points the other way.
		if(LanguageUIUtil.getInstance(this).isArOrIw()){
			backImg.setImageBitmap(ImageUtil.bitmapFlip(this, R.mipmap.blue_head_back));
		}
	}
	/**
	 * Exposed so subclasses can set the icon's image, visibility and listener themselves.
	 */
	public ImageView getRightTopIcon() {
		return rightTopIcon;
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setRightTextSize(float size) {
		rightText.setTextSize(size);
	}

	public ImageView getBackImg() {
		return backImg;
	}

	public void onClick(View v) {
		if (v == backImg) {
			onFinish(v);
		} else if (v == rightText) {
			onRightTextClick();
		} else {
			onOtherClick(v);
		}
	}

	protected void onRightTextClick() {

	}

	protected void setContentSubView(int contentLayoutId, String title) {
		// A right text of 0 leaves the right text as the layout defines it.
		setContentSubView(contentLayoutId, title, 0);
	}

	protected void setContentSubView(int contentLayoutId, String title, int rightText) {
		View subView = LayoutInflater.from(this).inflate(contentLayoutId, contentLayout, false);
		contentLayout.addView(subView);

		// An empty or null title keeps whatever text the title view already holds.
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}

		// A nonzero string resource makes the right text visible and sets it; this.rightText picks
		// the field over the parameter of the same name.
		if (rightText != 0) {
			this.rightText.setVisibility(View.VISIBLE);
			this.rightText.setText(rightText);
		}
	}

	protected void onOtherClick(View v) {

	}

	public boolean judgeNetWork() {
		return NetworkHintUtil.judgeNetWork(this);
	}
}
