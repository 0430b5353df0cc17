/*
 * Base activity for matching screens: a back image, a title and a right image above a content
 * container. onCreate sets the layout and binds the views, so setContentSubView must run after
 * super.onCreate. The back image goes to onFinish and the right image to onRightTextClick, while
 * other views that use this listener reach onOtherClick.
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

@SuppressWarnings("deprecation")
public class CommonWhiteMatchingActivity extends SimpleActivity implements View.OnClickListener {
	ImageView backImg;

	TextView titleText;
	ImageView rightIv;

	LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_white_matching);
		initView();
	}

	private void initView() {
		backImg = findViewById(R.id.backImg);
		titleText = findViewById(R.id.titleText);
		rightIv = findViewById(R.id.iv_delete);
		contentLayout = findViewById(R.id.contentLayout);
		// When LanguageUIUtil reports isArOrIw, the back icon is replaced by a mirrored bitmap of
		// the same image.
		if(LanguageUIUtil.getInstance(this).isArOrIw()){
			backImg.setImageBitmap(ImageUtil.bitmapFlip(this, R.mipmap.blue_head_back));
		}
		backImg.setOnClickListener(this);
		rightIv.setOnClickListener(this);
	}

	public void setTitleText(String title){
		titleText.setText(title);
	}

	public ImageView getBackImg() {
		return backImg;
	}

	/**
	 * Exposed so subclasses can change the right image or hide it.
	 */
	public ImageView getDeleteImg(){ return rightIv;}
	public void onClick(View v) {
		if (v == backImg) {
			onFinish(v);
		} else if (v == rightIv) {
			// A tap on the right image is routed to the same hook name the white-bar base uses for
			// its right text.
			onRightTextClick();
		} else {
			onOtherClick(v);
		}
	}

	protected void onRightTextClick() {

	}

	protected void setContentSubView(int contentLayoutId, String title) {
		setContentSubView(contentLayoutId, title, 0);
	}

	protected void setContentSubView(int contentLayoutId, String title, int rightText) {
		// Inflating with attachToRoot false and then adding by hand gives the inflated root the
		// container's layout params; each call appends another layout.
		View subView = LayoutInflater.from(this).inflate(contentLayoutId, contentLayout, false);

		contentLayout.addView(subView);
		// An empty or null title keeps the title text that is already shown.
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
	}

	protected void onOtherClick(View v) {

	}

	public boolean judgeNetWork() {
		return NetworkHintUtil.judgeNetWork(this);
	}
}
