package com.norlafen.code.util;

import android.view.View;

/**
 * 公共数据变化提交接口
 */
public interface OnChangedListener {
    /**
     * 提交
     * @param view
     * @param position
     */
    void OnChanged(View view, int position);
}
