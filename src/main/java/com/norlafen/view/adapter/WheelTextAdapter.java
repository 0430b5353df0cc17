package com.norlafen.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlafen.view.text.CustomTextView;

/**
 * Base of the wheel adapters: one TextView row per item, the row at the selected position in the
 * centre colour and every other row in the other colour. The row text is the item's label, so a
 * listener can read the value back from the selected view.
 */
public abstract class WheelTextAdapter extends BaseAdapter {

    protected final Context mContext;
    private int mGravity = Gravity.CENTER;
    private int mSelectedPosition = -1;
    private int mCenterColor = 0xFF000000;
    private int mOtherColor = 0x64000000;

    protected WheelTextAdapter(Context context) {
        mContext = context;
    }

    /** The text shown for position. */
    protected abstract String getLabel(int position);

    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            notifyDataSetChanged();
        }
    }

    /**
     * Colours the row at selectedPos with centerColor and all other rows with otherColor (both
     * colour values, not resource ids).
     */
    public void setTextColor(int selectedPos, int centerColor, int otherColor) {
        mSelectedPosition = selectedPos;
        mCenterColor = centerColor;
        mOtherColor = otherColor;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new CustomTextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            int padding = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setSingleLine(true);
        }
        textView.setText(getLabel(position));
        textView.setGravity(mGravity);
        textView.setTextColor(position == mSelectedPosition ? mCenterColor : mOtherColor);
        return textView;
    }
}
