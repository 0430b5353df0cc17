package com.norlafen.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * AdapterView that reports its selection through its own listener type, so listeners can tell
 * several wheels apart with {@code parent == wheel}.
 */
public abstract class TosAdapterView<T extends Adapter> extends AdapterView<T> {

    public interface OnItemSelectedListener {
        /** view is the adapter's view of the selected item. */
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context) {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TosAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Tells the listener about position, or that nothing is selected when position is out of
     * the adapter's range.
     */
    protected void fireSelected(int position) {
        if (mOnItemSelectedListener == null) {
            return;
        }
        T adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position, adapter.getItemId(position));
        }
    }
}
