/*
 * Two no-argument dialog callbacks, onDialogClose and onDiaglogOverTime, for implementers to
 * handle.
 */
package com.norlafen.code.listener;

public abstract interface OnDialogCloselisenter {
	public abstract void onDialogClose();
	public abstract void onDiaglogOverTime();
}
