package com.norlafen.view.adapter;

import android.content.Context;

/**
 * Wheel rows for the whole numbers min..max, both included. Position p holds min + p, so a value
 * v sits at position v - min.
 */
public class WheelViewAdapter extends WheelTextAdapter {

    private final int mMin;
    private final int mMax;

    public WheelViewAdapter(Context context, int min, int max) {
        super(context);
        mMin = min;
        mMax = max;
    }

    @Override
    public int getCount() {
        return Math.max(0, mMax - mMin + 1);
    }

    @Override
    public Integer getItem(int position) {
        return mMin + position;
    }

    @Override
    protected String getLabel(int position) {
        return String.valueOf(mMin + position);
    }
}
