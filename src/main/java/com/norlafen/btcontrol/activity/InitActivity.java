/*
 * Launch screen. onCreate makes sure the download directory exists, and each onResume calls
 * setBootImage. When a Bluetooth device is bound, setBootImage builds an image key from the stored
 * product's company id and the screen mode, starts a refresh if the network is up, and looks the
 * image up in the memory cache and then the file cache. If it finds one, it shows it for TIME_OUT
 * ms before routing; otherwise it routes at once. toActivity sends a logged-in user who has a main
 * role to MainActivity and everyone else to LoginOrRegisterActivity with type 1.
 */
package com.norlafen.btcontrol.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.CacheUtil;
import com.norlafen.code.util.FileUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.NetWorkUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.mode.json.JsonProductInfo;

import java.util.Map;

public class InitActivity extends SimpleActivity {
	
	private static final String TAG = "InitActivity";
	private ImageView boot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		boot = (ImageView) findViewById(R.id.boot_img);
		initBoot();
	}
	
	/**
	 * Delay in milliseconds that a found boot image stays on screen before routing.
	 */
	private static final int TIME_OUT = 2000;
	private boolean isKeyBack;
	/**
	 * A single handler posts the delayed route, so pending routes can be cleared together.
	 */
	private final Handler routeHandler = new Handler();
	public void initBoot(){ 
		if(!FileUtil.isFileExist("/norlafen/download/")){
			LogUtil.i(TAG,"目录不存在,准备创建...");
			FileUtil.createSDDir("/norlafen/download/");
		}
	}

	private void setBootImage(){
		Bitmap bitmap = null;
		String key = "";
		if(DataEngine.getInstance(this).isBluetoothBounded()){
			Map productMap=PrefsUtil.getInstance(this).getProductMap();
			if(productMap != null){
				// The product map is keyed by the product id as a string, taken from the stored
				// scale.
				JsonProductInfo jsonProductInfo = (JsonProductInfo) productMap.get(""+PrefsUtil.getInstance(this).getScale().getProduct_id());
				if(jsonProductInfo != null){
					// Example: company id 7 gives "cbootimg-7/" followed by the screen mode; this
					// form is used for the network request.
					key = "cbootimg-" + jsonProductInfo.getCompany_id() + "/" + ScreenUtils.getScreenMode(this);
				}
			}
			if(NetWorkUtil.isNetworkConnected(this)){
				new ImageBusiness(this).getImage(key);
			}
			CacheUtil imageUtil = CacheUtil.getInstance(this);
			// The cache lookups use the key with "/" removed, for example "cbootimg-7" followed by
			// the screen mode, so both caches are searched under that form.
			bitmap = imageUtil.getBitmapFromMemCache(key.replace("/", ""));
			if(bitmap == null){
				bitmap = imageUtil.getImageFromFile(key.replace("/", ""));
			}
		}
		
		// onResume can run more than once, so any route still pending is dropped before a new one
		// is posted or routing happens at once.
		routeHandler.removeCallbacksAndMessages(null);
		if(bitmap != null){
			boot.setImageBitmap(bitmap);
			routeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If back was pressed during the delay, the route is skipped.
					if(!isKeyBack){
						toActivity(true);
					}
				}
			}, TIME_OUT);
		}else{
			toActivity(false);
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the flag for the delayed route and ends the whole process instead of just this
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isKeyBack = true;
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The boot image and route are chosen again on each resume, not only on first creation.
		init();
	}
	private void toActivity(boolean isRight){
		DataEngine dataEngine = DataEngine.getInstance(this);
		Intent intent = new Intent();
		// A logged-in user without a main role is sent to the same login screen as a user who is
		// not logged in.
		if(dataEngine.isAccountLogined()){//用户已经登录
			if(dataEngine.hasMainRole()){//已经拥有主角色，直接跳转到主页
				intent.setClass(this, MainActivity.class);
			}else{//否则跳转到登录页
				intent.setClass(this, LoginOrRegisterActivity.class);
				intent.putExtra("type", 1);
			}
		}else{
			intent.setClass(this, LoginOrRegisterActivity.class);
			intent.putExtra("type", 1);
		}
		startActivity(intent);
		// Finishing right after the start keeps the launch screen out of the back stack.
		finish();
		// The slide animation plays only when the boot image was shown, not when routing happens
		// at once.
		if(isRight){
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	private void init() {
		setBootImage();
	}
}
