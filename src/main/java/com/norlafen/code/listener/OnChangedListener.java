/*
 * Callback reporting a change on a view together with an int id.
 */
package com.norlafen.code.listener;

import android.view.View;

public abstract interface OnChangedListener {
	public void OnChanged(View v, int vid);
}
