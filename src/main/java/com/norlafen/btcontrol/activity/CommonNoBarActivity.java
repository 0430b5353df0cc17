/*
 * Base activity for screens with no title bar, only a close icon and a content container. onCreate
 * sets the layout and binds both views, so subclasses call setContentSubView after super.onCreate
 * to append their layout to the container. A tap on the close icon goes to onFinish; any other
 * view that uses this listener reaches onOtherClick.
 */
package com.norlafen.btcontrol.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.NetworkHintUtil;

public class CommonNoBarActivity extends SimpleActivity implements View.OnClickListener{
	ImageView closeIcon;
	LinearLayout contentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_no_bar);
		initView();
	}
	
	private void initView(){
		closeIcon = findViewById(R.id.closeIcon);
		contentLayout = findViewById(R.id.contentLayout);
		closeIcon.setOnClickListener(this);
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
	 * close icon.
	 */
	protected void setCloseVisibity(int auth){
		closeIcon.setVisibility(auth);
		
	}

	public void onClick(View v) {
		if (v == closeIcon) {
			onFinish(v);
		} else {
			onOtherClick(v);
		}
	}
	
	protected void setContentSubView(int contentLayoutId){
		// Each call appends another inflated layout to the container, with layout params from the
		// container.
		View v = LayoutInflater.from(this).inflate(contentLayoutId, contentLayout, false);
		contentLayout.addView(v);
	}
	
	protected void onOtherClick(View v) {

	}

	public boolean judgeNetWork() {
		return NetworkHintUtil.judgeNetWork(this);
	}
}
