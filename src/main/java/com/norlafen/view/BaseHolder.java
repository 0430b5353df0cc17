package com.norlafen.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder that binds one item of type T. Subclasses fill their views in refreshData.
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /** Binds data, the item at position. The base holder has no views of its own to fill. */
    public void refreshData(T data, int position) {
    }
}
