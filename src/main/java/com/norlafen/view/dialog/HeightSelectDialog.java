/*
 * Pop-up height picker that shows either one centimetre wheel or a pair of feet and inch wheels,
 * chosen once by the mode passed to the constructor. The constructor stores the starting height in
 * cm and builds the matching layout, and initWheelView gives each wheel its adapter, starting
 * position and highlight. While the user scrolls, onItemSelected writes the chosen numbers back
 * into value, feet or inch. Callers read the result through getModeMitr in centimetre mode or
 * getModeInch in feet/inch mode. Any button or the cancel area closes the pop-up, and only the OK
 * image also calls l.onClick.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.code.util.StandardUtil;
import com.norlafen.view.R;
import com.norlafen.view.adapter.WheelViewAdapter;
import com.norlafen.view.wheel.TosAdapterView;
import com.norlafen.view.wheel.WheelView;

public class HeightSelectDialog extends BasePopudialog implements android.view.View.OnClickListener,TosAdapterView.OnItemSelectedListener
{
	public static final int MODE_INCH = 0;
	public static final int MODE_MITR = 1;
	
	private Context mContext;
	/**
	 * Height in centimetres: the starting value from the constructor, overwritten by wheel
	 * selections only in MODE_MITR.
	 */
	private int value;
	private ViewHolder mHolder;
	private WheelViewAdapter heightAdapter ;
	private WheelViewAdapter feetAdapter;
	private WheelViewAdapter inchAdapter;
	
	/**
	 * Holds fractional feet from the cm conversion until the feet wheel moves, after which it
	 * holds the whole number parsed from that wheel.
	 */
	private float feet;
	private float inch;
	private int mode = MODE_MITR;
	
	public HeightSelectDialog(Context context) {
		super(context);
	}
	
	public HeightSelectDialog(Context context,int value,int mode) {
		super(context);
		this.mContext = context;
		this.value =value;
		this.mode = mode;
		 initRootView(context);
	}
	
	/**
	 * Any mode other than MODE_MITR, not only MODE_INCH, gets the feet/inch wheels.
	 */
	private void initRootView(Context context){
		if(mode == MODE_MITR)
			initCmDialog(context);
		else
			initInchDialog(context);
	}
	
	private void initInchDialog(Context context){
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_inch_select_view, null);
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popwindow_anim_style);
		
		
		mHolder = new ViewHolder();
		mHolder.no = (ImageView) rootView.findViewById(R.id.height_select_button_no);
		mHolder.ok = (ImageView) rootView.findViewById(R.id.height_select_button_ok);
		mHolder.cancle = rootView.findViewById(R.id.height_cancleView);
		mHolder.no.setOnClickListener(this);
		mHolder.ok.setOnClickListener(this);
		mHolder.cancle.setOnClickListener(this);
		
		int offset = 0; 	//意思就是从 第几个item 开始显示   0表示从0开始
		//feet评选---------------------------------------------------------------------
		mHolder.feetView = (WheelView) rootView.findViewById(R.id.height_select_wheel_view_feet);
		int count = 10;
		feetAdapter = new WheelViewAdapter(mContext, offset, count);
		feetAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		feet =  StandardUtil.getInstance(context).getExchangeLength(value, "cm", "feet");
		// If the leftover fraction rounds to 12 inches, it is carried into the next foot so the
		// inch wheel is never asked for 12: 5.97 ft leaves 0.97 × 12 = 11.64, which rounds to 12,
		// so feet becomes 6.0 and inch below becomes 0.
		if(Math.round((feet - (int)feet)*12f) >= 12) feet = (int)feet + 1;
		initWheelView(mHolder.feetView, feetAdapter,(int)feet-offset);
		mHolder.feetView.setOnItemSelectedListener(this);

		
		//inch评选---------------------------------------------------------------------
		inch =  (feet - (int)feet)*12f;
		mHolder.inchView = (WheelView) rootView.findViewById(R.id.height_select_wheel_view_inch);
		offset = 0;
		count = 11;
		inchAdapter = new WheelViewAdapter(mContext, offset, count);
		inchAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// Rounded inches become the wheel index; with offset 0, an inch value of 6.0 selects index
		// 6.
		int selectIndex = Math.round(inch)-offset;
		initWheelView(mHolder.inchView, inchAdapter,selectIndex);
		mHolder.inchView.setOnItemSelectedListener(this);
	}

	/**
	 * (最大身高是300cm左右, )
	 * @param context
	 */
	private void initCmDialog(Context context){
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_height_select_view, null);
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popwindow_anim_style);
		
		mHolder = new ViewHolder();
		mHolder.no = (ImageView) rootView.findViewById(R.id.height_select_button_no);
		mHolder.ok = (ImageView) rootView.findViewById(R.id.height_select_button_ok);
		mHolder.cancle = rootView.findViewById(R.id.height_cancleView);
		mHolder.no.setOnClickListener(this);
		mHolder.ok.setOnClickListener(this);
		mHolder.cancle.setOnClickListener(this);
		//高度的选择框----------------------------------------------------------------------------------
		mHolder.heightView = (WheelView) rootView.findViewById(R.id.height_select_wheel_view_height);
		int offset = 50; 	//意思就是从 第几个item 开始显示   0表示从0开始
		int count = 300;
		heightAdapter = new WheelViewAdapter(mContext,offset, count);
		heightAdapter.setGravity(Gravity.CENTER);
		
		// The wheel index is the height minus the offset, so 170 cm selects index 120, and a value
		// under 50 gives a negative index.
		int showpos = value-offset;
		
		initWheelView(mHolder.heightView, heightAdapter,showpos);
		mHolder.heightView.setOnItemSelectedListener(this);

	}
	
	/**
	 * Both modes use this to bind the adapter and scroll to showpos. The same index is passed to
	 * the adapter with black and dark grey, the call onItemSelected repeats, so the starting item
	 * is styled like any later selection.
	 */
	private void initWheelView(WheelView localWheelView , WheelViewAdapter adapter,int showpos){
		localWheelView.setBackgroundColor(Color.TRANSPARENT);
		localWheelView.setAdapter(adapter);
		localWheelView.setSelection(showpos);
		adapter.setTextColor(showpos ,Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
	}
	
	@Override
	public void onClick(View v) {
		// Every clicked view closes the pop-up, but only the OK image is forwarded, and only when
		// l is not null.
		if(v == mHolder.ok&&l!=null){
			l.onClick(mHolder.ok);
		}
		dismiss();
	}
	
	public int getMode() {
		return mode;
	}
	
	//cm
	public int getModeMitr() {
		return value;
	}
	
	//feet/inch
	public int getModeInch() {
		StandardUtil standardUtil = StandardUtil.getInstance(mContext);
	    float cm0 = standardUtil.getExchangeLength((int) feet, "feet", "cm");
		float cm1 = standardUtil.getExchangeLength(inch, "inch", "cm");
		int cm_ = (int) (cm0+cm1);
		
		if(cm_ - value==0||cm_ - value==1||cm_ - value==-1){
			return value;
		}else{
			return cm_;
		}
	}
	
	@Override
	public void onNothingSelected(TosAdapterView<?> parent) {
		
	}
	
	@Override
	public void onItemSelected(TosAdapterView<?> parent ,View view ,int i, long id){
		
		if(mode == MODE_MITR){
			heightAdapter.setTextColor( i ,Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
			heightAdapter.setGravity(Gravity.CENTER);
			value = Integer.parseInt(((TextView)view).getText().toString());
		}else{
			if(parent==mHolder.feetView){
				feetAdapter.setTextColor(i, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
				feetAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				feet = Integer.parseInt(((TextView)view).getText().toString());
			}else if(parent==mHolder.inchView){
				inchAdapter.setTextColor(i,Color.BLACK,mContext.getResources().getColor(R.color.darkGrey));
				inchAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				inch = Integer.parseInt(((TextView)view).getText().toString());
			}
		}
		
		
	}
	
	/**
	 * heightView is set only in MODE_MITR; feetView and inchView are set only in the other mode.
	 */
	class ViewHolder{
		WheelView heightView;
		WheelView feetView;
		WheelView inchView;
		ImageView no;
		ImageView ok;
		View cancle;
	}
}
