/*
 * Base activity for screens with a title bar (back image, title, right text) above a container
 * that subclasses fill through the setContentSubView overloads. onCreate sets the shared layout
 * and then init binds its views into mViewHolder, so any setContentSubView or title call must come
 * after super.onCreate. dispatchTouchEvent watches every gesture: a rightward swipe that starts
 * near the left edge finishes the activity, and a horizontal swipe starting further right calls
 * the onLeft or onRight hook on release. Clicks on the back image finish, clicks on the right text
 * call onRightClick, and any other view that uses this listener reaches onOtherClick.
 */
package com.norlafen.btcontrol.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.norlafen.btcontrol.R;
import com.norlafen.view.SildingFinishLayout;
import com.norlafen.view.text.CustomTextView;

public class CommonActivity extends FragmentActivity implements View.OnClickListener{
	 /**
    *手机手指向右滑动的最小距离
    */
  private static final int XDISTANCE_MIN=100;
  
   /**
    *手指移动垂直方向的最大滑动距离
    */
  private static final int YDISTANCE_MIN=100;
  
   /**
    * 手指在Y轴上的最大滑动速度
    */
  private static final int YSPEED_MIN=1000;
	/**
	 * Built in init during onCreate and null before then, which is why the title and right-text
	 * setters check it.
	 */
	protected ViewHolder mViewHolder;

	private LayoutInflater mInflater ;
	//用于触屏滑动
	private float xDown;
	private float xMove;
	private float yDown;
	private float yMove;
	private int distanceX=0;
	private int distanceY=0;
	private int ySpeed=0;
	/**
	 * Obtained lazily on the first dispatched event and released on ACTION_UP, so each down-to-up
	 * gesture gets a fresh tracker.
	 */
	private VelocityTracker mVelocityTracker;
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * The layout must be set before init, because init looks up every shared view in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	protected void init(){
		mViewHolder = new ViewHolder();
		mViewHolder.parentView=(LinearLayout) findViewById(R.id.parentview);
		mViewHolder.back = (ImageView) findViewById(R.id.common_back);
		mViewHolder.title = (CustomTextView) findViewById(R.id.common_middle_text);
		mViewHolder.rightText = (CustomTextView) findViewById(R.id.common_right_text);
		mViewHolder.sildingFinishLayout=(SildingFinishLayout)findViewById(R.id.slide_layout);
		mViewHolder.contentLinearLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		mViewHolder.titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		
		mViewHolder.back.setOnClickListener(this);
		mViewHolder.rightText.setOnClickListener(this);
		mViewHolder.sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				CommonActivity.this.finish();
			}
		});
		// Touches on the content container are handed to the sliding layout; setTouchView below
		// lets a subclass hand over a different view.
		mViewHolder.sildingFinishLayout.setTouchView(mViewHolder.contentLinearLayout);
		mInflater = LayoutInflater.from(this);
	}

	public void setTouchView(View v){
		mViewHolder.sildingFinishLayout.setTouchView(v);
	}
	
	///// 滑动关闭功能
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The tracker is fed before the switch so that the velocity read on ACTION_MOVE includes
		// the current point.
		createVelocityTracker(event);
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			xDown=event.getRawX();
			yDown=event.getRawY();
			// Resetting here stops an ACTION_UP with no move in between from reusing the previous
			// gesture's distances.
			distanceX=0;
			distanceY=0;
			ySpeed=0;
			break;
		case MotionEvent.ACTION_MOVE:
			xMove=event.getRawX();
			yMove=event.getRawY();
			//滑动的距离
			distanceX=(int) (xMove-xDown);
			distanceY=(int) (yMove-yDown);
			//获取顺时速度
			ySpeed=getScrollVelocity();
			//当滑动的距离大于我们设定的最小距离且滑动的瞬间速度小于我们设定的速度时，返回到上一个activity
			if(distanceX>XDISTANCE_MIN&&distanceY<YDISTANCE_MIN&&distanceY>-YDISTANCE_MIN&&ySpeed<YSPEED_MIN&& xDown<200){
				// Example: down at x=50, move to x=180 with y within ±100 and a slow vertical
				// speed gives distanceX=130>100, so the screen closes; a swipe starting at x=250
				// is left to the ACTION_UP branch instead.
				this.finish();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only gestures that start right of x=200 reach the hooks; for example down at x=600
			// and up at x=450 gives distanceX=-150, so onLeft runs. A start at exactly x=200
			// matches neither this branch nor the close check.
			if(xDown>200 && distanceY<YDISTANCE_MIN&&distanceY>-YDISTANCE_MIN&&ySpeed<YSPEED_MIN){
				if(distanceX<-YDISTANCE_MIN){
					onLeft();
				}else if(distanceX>YDISTANCE_MIN){
					onRight();
				}
			}
			// Releasing the tracker here makes createVelocityTracker obtain a new one for the next
			// gesture.
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	private void createVelocityTracker(MotionEvent event){
		if(mVelocityTracker==null){
			mVelocityTracker=VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}
	
	private void recycleVelocityTracker(){
		mVelocityTracker.recycle();
		mVelocityTracker=null;
	}
	
	private int getScrollVelocity() {
		// Units of 1000 give pixels per second, matching YSPEED_MIN; the absolute value makes fast
		// upward and downward motion count the same.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}
	
	protected void onLeft() {
		
	}
	
	protected void onRight() {
		
	}

	/**
	 * Every close path here, including the back image and the swipe, goes through this method and
	 * plays the slide-out animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}


	protected void setContentSubView(int contentLayoutId, int titleId) {
		// Passing 0 for the background and the right text leaves them unchanged, so only the title
		// resource is applied.
		setContentSubView(contentLayoutId, 0, titleId, 0);
	}

	protected void setContentSubView(int contentLayoutId, String titleText) {
		if (mInflater != null) {
			// Inflating with attachToRoot false and then adding by hand gives the root the
			// container's layout params; each call appends, so calling twice stacks two layouts.
			View subView = mInflater.inflate(contentLayoutId, mViewHolder.contentLinearLayout, false);
			mViewHolder.contentLinearLayout.addView(subView);
		}
		if (mViewHolder != null && null != titleText) {
			mViewHolder.title.setText(titleText);
		}
	}
	
	protected void setTitle(String titleText) {
		if (mViewHolder != null && null != titleText) {
			mViewHolder.title.setText(titleText);
		}
	}
	
	protected void setContentSubView(int contentLayoutId, int backgroundId, String title) {
		setContentSubView(contentLayoutId, backgroundId, title, false);
	}

	protected void setContentSubView(int contentLayoutId, int backgroundId, String title, boolean fullScreen) {
		if (mInflater != null) {
			View subView = mInflater.inflate(contentLayoutId, mViewHolder.contentLinearLayout, false);
			mViewHolder.contentLinearLayout.addView(subView);
		}
		if (mViewHolder != null) {
			if (!TextUtils.isEmpty(title)) {
				mViewHolder.title.setText(title);
			}
			if (backgroundId != 0) {
				// The value goes straight to setBackgroundColor, so it is taken as a color int
				// rather than a resource id.
				mViewHolder.titleLayout.setBackgroundColor(backgroundId);
			}
		}
	}

	/**
	 * The right text is made visible before its resource text is set.
	 */
	protected void setRightText(int rightText) {
		if(mViewHolder != null){
			mViewHolder.rightText.setVisibility(View.VISIBLE);
			mViewHolder.rightText.setText(rightText);
		}
	}
	
	protected void setContentSubView(int contentLayoutId, int backgroundId, int title, int rightText) {
		if (mInflater != null) {
			View subView = mInflater.inflate(contentLayoutId, mViewHolder.contentLinearLayout, false);
			mViewHolder.contentLinearLayout.addView(subView);
		}
		if (mViewHolder != null) {
			if (title != 0) {
				mViewHolder.title.setText(title);
			}
			if (rightText != 0) {
				mViewHolder.rightText.setText(rightText);
			}
			if (backgroundId != 0) {
				mViewHolder.titleLayout.setBackgroundColor(backgroundId);
			}
		}
	}

	/**
	 * Holds the views found in init; it is an inner class, so each holder is tied to its activity.
	 */
	public class ViewHolder {
		ImageView back;
		CustomTextView title;
		CustomTextView rightText;
		LinearLayout contentLinearLayout;
		LinearLayout titleLayout;
	    public SildingFinishLayout sildingFinishLayout ;
	    LinearLayout parentView;
	}

	public void showToast(String m) {
		Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int m) {
		Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Subclasses reach onOtherClick by registering their own views with this activity as the
	 * listener.
	 */
	public void onClick(View v) {
		if(v == mViewHolder.back){
			finish();
		}else if(v == mViewHolder.rightText){
			onRightClick();
		}else{
			onOtherClick(v);
		}
	}
	
	protected void onRightClick(){
			
	}
	
	protected void onOtherClick(View v){
			
	}

}
