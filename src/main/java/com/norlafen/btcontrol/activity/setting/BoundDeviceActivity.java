/*
 * Pairing screen that searches over Bluetooth for a scale not yet stored in ScaleInfoDB, shows its
 * live weight and binds it to the signed-in account. Once the permissions listed in
 * BluetoothUpScaleActivity.dangerousPermission are held, the shared CsBtEngine is obtained with
 * this activity as its listener. onResume restarts the search and onPause stops it.
 * broadcastNorlafenData switches to the found layout on the first unbound frame and captures that
 * scale in mScaleInfo. Later frames with the same MAC drive the weight display. Confirming first
 * verifies the device, then binds it, saves it under a default name and fetches product info to
 * align the preferred weight unit.
 */
package com.norlafen.btcontrol.activity.setting;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.BluetoothUpScaleActivity;
import com.norlafen.btcontrol.activity.CommonNoBarActivity;
import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.protocal.norlafenBroadcastFrame;
import com.norlafen.code.db.ScaleInfoDB;
import com.norlafen.code.engine.CsBtEngine;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PermissionUtils;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.json.JsonProductInfo;
import com.norlafen.mode.json.ServiceWeightUnit;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BoundDeviceActivity extends CommonNoBarActivity implements CsBtEngine.OnCsBtBusinessListerner
{
	//  搜索状态相关
	TextView notBound;
	TextView boundDeviceResearch;
	TextView boundDeviceSure;
	ImageView search_iv;
	ImageView closeIv;

	//  查找状态提示相关
	TextView bluetoothState;

	ImageView boundAnimation;

	LinearLayout state1Layout;
	TextView boundValue;
	TextView boundUnit;
	TextView boundTip;
	
	LinearLayout state2Layout;

	/**
	 * True means the next unbound frame should switch to the found layout. It is set back to true
	 * on pause, re-search and Bluetooth on, and to false once a frame has been shown or Bluetooth
	 * goes off.
	 */
	private boolean isStartSearch = true;

	/**
	 * The scale being paired, filled from the first unbound frame. Until re-search clears it,
	 * frames from any other MAC leave the display unchanged.
	 */
	private ScaleInfo mScaleInfo;

	/**
	 * Stored scales read once in onCreate; isBoundScale compares frame MACs against this list, not
	 * against the database at frame time.
	 */
	private List<ScaleInfo> infos;

	private AnimationDrawable animationDrawable;
	private Animation operatingAnim;
	private ImageView foodedIv;
	private LinearLayout valueLl;
	private CsBtEngine mCsBtEngine;
	private DataEngine mDataEngine;
	private HttpsBusiness api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityUtil.getInstance().addActivity(this);
		setContentSubView(R.layout.activity_bound_device);

		ButterKnife.bind(this);

		setCloseVisibity(View.GONE);
		foodedIv = (ImageView) findViewById(R.id.fooded_iv);
		valueLl = (LinearLayout) findViewById(R.id.value_ll);
		bluetoothState = (TextView) findViewById(R.id.bluetooth_state);
		boundAnimation = (ImageView) findViewById(R.id.bound_animation);
		state1Layout = (LinearLayout) findViewById(R.id.state1Layout);
		boundValue = (TextView) findViewById(R.id.bound_value);
		boundUnit = (TextView) findViewById(R.id.bound_unit);

		boundTip = (TextView) findViewById(R.id.bound_tip);
		state2Layout = (LinearLayout) findViewById(R.id.state2Layout);
		
		notBound = (TextView) findViewById(R.id.not_bound);
		boundDeviceResearch = (TextView) findViewById(R.id.bound_device_research);
		boundDeviceSure = (TextView) findViewById(R.id.bound_device_sure);
		search_iv = (ImageView) findViewById(R.id.search_iv);
		closeIv = (ImageView) findViewById(R.id.close_bind_iv);
		
		notBound.setOnClickListener(this);
		boundDeviceResearch.setOnClickListener(this);
		boundDeviceSure.setOnClickListener(this);
		closeIv.setOnClickListener(this);

		infos = ScaleInfoDB.getInstance(this).findALL();
		mDataEngine = DataEngine.getInstance(this);
		api = new HttpsBusiness(this);
		
		toCehckPermis();
	}
	private void toCehckPermis()
	{
		// Below API 23 permissions are granted at install, so the engine starts right away.
		// Otherwise it starts only from onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!PermissionUtils.hasSelfPermissions(this, BluetoothUpScaleActivity.dangerousPermission))
			{
				requestPermissions(BluetoothUpScaleActivity.dangerousPermission, BluetoothUpScaleActivity.ACCESS_COARSE_LOCATION_REQUEST_CODE);
				// Returning here leaves mCsBtEngine null, so onResume, onPause and
				// setBlueToothState skip their engine work until toEnegin has run.
				return;
			}
		}
		toEnegin();
	}

	private void toEnegin()
	{
		// Setting this activity as the shared engine's listener routes broadcast frames and
		// Bluetooth on/off events to the callbacks below.
		mCsBtEngine = CsBtEngine.getInstance(this);
		mCsBtEngine.setOnCsBtBusinessListerner(this);

		// The tip animation uses a linear interpolator so it runs at constant speed. It is shared
		// by the searching image and the found-layout image.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(requestCode == BluetoothUpScaleActivity.ACCESS_COARSE_LOCATION_REQUEST_CODE)
		{
			// If any requested permission is denied, the screen closes instead of searching.
			if (PermissionUtils.verifyPermissions(grantResults))
			{
				toEnegin();
			}
			else
			{
				finish();
			}
		}
	}

	private void startAnimation()
	{
		// The searching animation starts only while the searching layout is visible and after
		// toEnegin has loaded it.
		if (state1Layout.getVisibility() ==View.VISIBLE && operatingAnim != null)
		{
			boundAnimation.startAnimation(operatingAnim);
		}
	}

	private void stopAnimation()
	{
		if (animationDrawable != null)
		{
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		setBlueToothState();

		startAnimation();

		if (mCsBtEngine != null)
		{
			// The receiver is registered for the visible period, and the search is stopped before
			// it is started so each resume begins a fresh scan.
			mCsBtEngine.registerReceiver(this);
			mCsBtEngine.stopSearch();
			mCsBtEngine.startSearch();

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Resetting the flag means the first unbound frame after returning switches to the found
		// layout again.
		isStartSearch = true;

		if (mCsBtEngine != null)
		{
			mCsBtEngine.unregisterReceiver(this);
			mCsBtEngine.stopSearch();
		}
	}

	/**
	 * 设置顶部栏的蓝牙状态
	 */
	public void setBlueToothState()
	{
		if (mCsBtEngine != null)
		{
			// Bluetooth off takes precedence over location off in the banner text; the banner
			// hides only when both are reported on.
			boolean isBlueToothEnable = mCsBtEngine.isBluetoothEnable();
			boolean isLocationEnable = isLocationEnable(this);
			if (!isBlueToothEnable)
			{
				bluetoothState.setText(R.string.bound_open_bluetooth);
				bluetoothState.setVisibility(View.VISIBLE);
			}
			else if (!isLocationEnable)
			{
				bluetoothState.setText(R.string.locationServiceNotOpen);
				bluetoothState.setVisibility(View.VISIBLE);
			}
			else
			{
				bluetoothState.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		boundAnimation.clearAnimation();
		System.gc();
	}

	private void showBoundView()
	{
		state1Layout.setVisibility(View.GONE);
		state2Layout.setVisibility(View.VISIBLE);

		if (operatingAnim != null)
		{
			search_iv.startAnimation(operatingAnim);
		}
	}

	@Override
	protected void onOtherClick(View v)
	{
		super.onOtherClick(v);
		// Views are matched by id. The not-bound text and the close icon both leave through
		// onFinish.
		if (v.getId() == notBound.getId())
		{
			onFinish(v);
		}
		else if (v.getId() == boundDeviceResearch.getId())
		{//重新搜索
			// Re-search drops the captured scale and shows the searching layout again, so the next
			// unbound frame is captured as a new candidate.
			mScaleInfo = null;
			state1Layout.setVisibility(View.VISIBLE);
			state2Layout.setVisibility(View.GONE);
			search_iv.clearAnimation();
			isStartSearch = true;
		}
		else if (v.getId() == boundDeviceSure.getId())
		{//确认绑定
			onBound();
		}
		else if(v.getId() == closeIv.getId())
		{//关闭
			onFinish(v);	
		}
	}

	/**
	 * 绑定
	 */
	private void onBound()
	{
		// A successful verification stamps, binds and saves the scale. A failure shows a message
		// only for error number 1417; all other failures are silent.
		api.checkDeviceIsVerity(mScaleInfo.getMac());
		api.setApiImplListener(new ApiImplListener()
		{
			@Override
			public void onSuccess(Object t, Type type)
			{
				// The scale is tied to the signed-in account id and gets the current time as text
				// in this pattern before it is saved.
				mScaleInfo.setAccount_id(mDataEngine.getAccount().getId());
				String timePattern = "yyyy-MM-dd HH:mm:ss";
				mScaleInfo.setLast_time(TimeUtil.getCurrentTime(timePattern));
				mDataEngine.setBluetoothState(1);
				// The bind request passes 0 as its second argument along with the MAC and product
				// id.
				api.bindDevice(mScaleInfo.getMac(), 0, mScaleInfo.getProduct_id());

				// showNickDialog calls finish, but getProduct still runs afterwards because finish
				// only schedules closing; the unit update can therefore happen after the screen
				// leaves.
				showNickDialog();
				getProduct();
			}

			@Override
			public void onFailure(String errorMsg, int errorNo)
			{
				if(errorNo == 1417)
				{
					// A Chinese UI gets a specific text, and any other language gets a generic
					// "error" toast.
					boolean isChinese = LanguageUIUtil.getInstance(BoundDeviceActivity.this).isChinese();
					if(isChinese)
					{
						showToast("检查到您的体脂秤异常，请尽快与销售商联系");
					}
					else
					{
						showToast("error");
					}
				}
			}
		});
	}

	/**
	 * 以默认名称保存设备并关闭页面
	 */
	private void showNickDialog()
	{
		// No dialog is shown. The scale is named with the default device-name string, written to
		// the database and to preferences, and the screen closes.
		mScaleInfo.setName(getString(R.string.device_name_tips));
		ScaleInfoDB.getInstance(this).create(mScaleInfo);
		/**
		 * 存入首选项
		 */
		PrefsUtil.getInstance(this).setScale(mScaleInfo);
		finish();
	}

	/**
	 * 获取商品详细信息
	 */
	private void getProduct()
	{
		api.getProductInfo(mScaleInfo.getProduct_id(), null);
		api.setApiImplListener(new ApiImplListener()
		{
			// The id is read when the listener is created, so the cache key stays this scale's
			// product id even if mScaleInfo changes later.
			int id = mScaleInfo.getProduct_id();

			@Override
			public void onSuccess(Object t, Type type)
			{
				// The reply is used only when its type string matches JsonProductInfo's; replies
				// of any other type are ignored.
				if (t != null && type != null && type.toString().equals(JsonProductInfo.getType().toString()))
				{
					Gson gson = new Gson();
					JsonProductInfo product = gson.fromJson(gson.toJson(t), JsonProductInfo.class);
					Map<String, JsonProductInfo> map = mDataEngine.getProductMap();
					// The product is cached under its id as text, e.g. id 12 becomes key "12",
					// replacing any earlier entry for that id.
					map.put("" + id, product);
					mDataEngine.setProductMap(map);

					changeWeightUnit(product);
				}
			}

			@Override
			public void onFailure(String errorMsg, int errorNo)
			{

			}
		});
	}

	/**
	 * Unit codes arrive as strings. The current weight preference is kept if its code is in the
	 * list; otherwise the first listed unit becomes the preference and is uploaded with the
	 * unchanged length unit. E.g. units ["1","2"] with preference 3 make the preference 1, while
	 * null units leave it untouched.
	 */
	public void changeWeightUnit(JsonProductInfo data)
	{
		ServiceWeightUnit weight = data.getUnits();
		int oldWeightUnit = 0;
		if (weight != null)
		{
			oldWeightUnit = PrefsUtil.getInstance(this).getIntWeightUnit();
			boolean weightSame = false;
			for (int i = 0; i < weight.getUnits().size(); i++)
			{
				if (Integer.parseInt(weight.getUnits().get(i)) == oldWeightUnit)
				{
					weightSame = true;
					break;
				}
			}
			if (!weightSame)
			{
				PrefsUtil.getInstance(this).setIntWeightUnit(Integer.parseInt(weight.getUnits().get(0)));
				/**
				 * 上传用户设置
				 */
				new HttpsBusiness(this).updateUnit(PrefsUtil.getInstance(this).getIntLengthUnit(),
						Integer.parseInt(weight.getUnits().get(0)));
			}
		}
	}

	@Override
	public void bluetoothStateChange(final int state)
	{
	}

	@Override
	public void BluetoothTurnOff()
	{
		// The engine event may arrive off the UI thread, so search control and the banner update
		// are posted to it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mCsBtEngine != null)
				{
					mCsBtEngine.stopSearch();
					mCsBtEngine.stopAutoConnect();
					// The flag stays false while Bluetooth is off; BluetoothTurnOn restarts the
					// search and sets it true again.
					isStartSearch = false;

					setBlueToothState();
				}

			}
		});
	}

	@Override
	public void BluetoothTurnOn()
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (mCsBtEngine != null)
				{
					// Both search and auto-connect are stopped before a new search starts, so only
					// the fresh scan runs.
					mCsBtEngine.stopSearch();
					mCsBtEngine.stopAutoConnect();
					mCsBtEngine.startSearch();

					setBlueToothState();
					isStartSearch = true;

				}
			}
		});
	}

	/**
	 * 判断一个秤是否已经绑定
	 */
	public boolean isBoundScale(norlafenBroadcastFrame mFrame)
	{
		boolean isBound = false;
		// Linear scan by MAC. An empty list means every frame counts as unbound.
		for (int i = 0; i < infos.size(); i++)
		{
			if (infos.get(i).getMac().equals(mFrame.mac))
			{
				isBound = true;
				break;
			}
		}
		return isBound;
	}

	@Override
	public void broadcastNorlafenData(final norlafenBroadcastFrame frame)
	{
		// Frames from scales already stored are dropped before any UI work or logging.
		if (frame != null && !isBoundScale(frame))
		{
			LogUtil.i("norlafenBroadcastFrame", "frame:" + frame.toString());
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!(BoundDeviceActivity.this == null || BoundDeviceActivity.this.isFinishing()))
					{
						// Only the first frame after a search start or re-search flips the layout;
						// the flag is cleared right after.
						if (isStartSearch)
						{
							showBoundView();
						}

						isStartSearch = false;
						boolean mac_equal = false;
						// The first unbound frame fills mScaleInfo from its MAC, version, device
						// type, product id and protocol type and updates nothing else. Only later
						// frames with the same MAC change the weight display.
						if (mScaleInfo != null)
						{
							if (mScaleInfo.getMac() != null && mScaleInfo.getMac().equals(frame.mac))
							{
								mac_equal = true;
							}
						}
						else
						{
							if (mScaleInfo == null) mScaleInfo = new ScaleInfo();
							mScaleInfo.setMac(frame.mac);
							mScaleInfo.setVersion(frame.version);
							mScaleInfo.setType_id(frame.deviceType);
							mScaleInfo.setProduct_id(frame.productId);
							mScaleInfo.setProcotalType(frame.procotalType);
						}
						if (mac_equal)
						{
							// A positive weight shows the converted value and unit with one tip;
							// zero or less shows the idle image, clears the text and shows the
							// other tip.
							if (frame.weight > 0)
							{//展示重量
								valueLl.setVisibility(View.VISIBLE);
								foodedIv.setVisibility(View.GONE);
								boundUnit.setText(StandardUtil.getInstance(BoundDeviceActivity.this).getWeightExchangeUnit());
								boundValue.setText(StandardUtil.getInstance(BoundDeviceActivity.this).getWeightExchangeValue((float) frame.weight, frame.scaleWeight, frame.scaleProperty));
								boundTip.setText(R.string.tutorialBoundTip);
							}
							else
							{
								foodedIv.setVisibility(View.VISIBLE);
								valueLl.setVisibility(View.GONE);
								boundValue.setText("");
								boundUnit.setText("");
								boundTip.setText(R.string.tutorialBoundTip1);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void syncHistoryEnd()
	{

	}

	@Override
	public void matchUserMsg(CsFatConfirm confirm)
	{

	}

	@Override
	public void specialFatScaleInfo(CsFatScale fat)
	{

	}

	public boolean isLocationEnable(Context context)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			// On API 23 and up, for four listed manufacturers only, location counts as on when
			// either the network or the GPS provider is enabled; every other case returns true.
			String nameString = Build.MANUFACTURER;
			if (nameString.equalsIgnoreCase("OPPO") || nameString.equalsIgnoreCase("VIVO") || nameString.equalsIgnoreCase("HTC") || nameString.equalsIgnoreCase("GIONEE"))
			{
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (networkProvider || gpsProvider)
				{
					return true;
				}
				return false;
			}
		}
		return true;
	}
}
