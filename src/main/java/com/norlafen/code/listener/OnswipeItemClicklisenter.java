/*
 * Click callback that reports only the position of the clicked item.
 */
package com.norlafen.code.listener;

public abstract interface OnswipeItemClicklisenter {
	 public abstract void onItemClick(int position);
}
