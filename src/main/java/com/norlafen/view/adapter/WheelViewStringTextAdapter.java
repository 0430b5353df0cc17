/*
 * Gives WheelTextAdapter its rows from a list of strings: each position's item and label are both
 * the list entry, and a null list gives no rows.
 */
package com.norlafen.view.adapter;

import android.content.Context;

import java.util.List;

/**
 * Wheel rows for a list of labels, in list order.
 */
public class WheelViewStringTextAdapter extends WheelTextAdapter {

    /**
     * Held as given, not copied.
     */
    private final List<String> mData;

    public WheelViewStringTextAdapter(Context context, List<String> data) {
        super(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    protected String getLabel(int position) {
        return mData.get(position);
    }
}
