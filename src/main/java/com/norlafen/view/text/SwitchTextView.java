/*
 * An ImageView that acts as a two-state toggle. Each constructor registers the view as its own
 * click listener, and a click is passed to the listener given to setOnChangedListener. setChecked
 * picks one of two frame images, and setSex stores the value a click reports. Neither a click nor
 * setChecked changes the stored sex or the image, so the caller must call setSex and setChecked
 * itself to move the toggle.
 */
package com.norlafen.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norlafen.view.R;

public class SwitchTextView extends ImageView implements View.OnClickListener
{
	
	private Context context;
	private AdapterView.OnItemClickListener listener;
	private int sex;
	
	public SwitchTextView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}
	public SwitchTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public SwitchTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * All three constructors call this so that clicks reach onClick however the view is inflated.
	 */
	public void init()
	{
		this.setOnClickListener(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
        super.onDraw(canvas);
	}
	
	
	public void setOnChangedListener(AdapterView.OnItemClickListener listener)
	{
		this.listener = listener;
	}
	
	public void setChecked(boolean isChecked) 
	{
		if (isChecked)
		{
			setImageResource(R.mipmap.sex_frame_m);
        } else 
        {
        	setImageResource(R.mipmap.sex_frame_f);
        }
	}
	public void setSex(int sex)
	{
		this.sex = sex;
	}
	
	
	@Override
	public void onClick(View view) 
	{
		// With no listener set, a click does nothing.
		if (listener != null)
		{
			// position reports the opposite of the current sex
			listener.onItemClick(null, this, sex == 1?0:1, 1L);
		}
	}

}
