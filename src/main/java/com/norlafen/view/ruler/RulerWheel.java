package com.norlafen.view.ruler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Weight ruler that takes and reports its value in tenths of the display unit (623 is 62.3).
 */
public class RulerWheel extends BaseRulerWheel {

    public interface OnWheelScrollListener {
        /** oldValue and newValue in tenths. */
        void onChanged(RulerWheel wheel, int oldValue, int newValue);

        void onScrollingStarted(RulerWheel wheel);

        void onScrollingFinished(RulerWheel wheel);
    }

    private OnWheelScrollListener mListener;

    public RulerWheel(Context context) {
        super(context);
    }

    public RulerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RulerWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param value start value in tenths
     * @param max   upper end in tenths (2000 is 200.0)
     */
    public void setValue(int value, int max) {
        setTicks(value, max);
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
