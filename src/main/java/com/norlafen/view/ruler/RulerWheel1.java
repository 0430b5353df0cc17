package com.norlafen.view.ruler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Weight ruler that is set in display units (60.5 and a maximum of 200) but, like RulerWheel,
 * reports its value in tenths (605).
 */
public class RulerWheel1 extends BaseRulerWheel {

    public interface OnWheelScrollListener {
        /** oldValue and newValue in tenths of the display unit. */
        void onChanged(RulerWheel1 wheel, int oldValue, int newValue);

        void onScrollingStarted(RulerWheel1 wheel);

        void onScrollingFinished(RulerWheel1 wheel);
    }

    private OnWheelScrollListener mListener;

    public RulerWheel1(Context context) {
        super(context);
    }

    public RulerWheel1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RulerWheel1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param value start value in display units, rounded to a tenth
     * @param max   upper end in whole display units
     */
    public void setValue(float value, int max) {
        setTicks(Math.round(value * 10), max * 10);
    }

    public void setScrollingListener(OnWheelScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onValueChanged(int oldValue, int newValue) {
        if (mListener != null) {
            mListener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onScrollStarted() {
        if (mListener != null) {
            mListener.onScrollingStarted(this);
        }
    }

    @Override
    protected void onScrollFinished() {
        if (mListener != null) {
            mListener.onScrollingFinished(this);
        }
    }
}
