/*
 * Click callback passing the RoleInfo of a grid item and its position.
 */
package com.norlafen.code.listener;

import com.norlafen.mode.RoleInfo;

public abstract interface OnGridItemClicklisenter {
	 public abstract void onItemClick(RoleInfo roleInfo, int position);
}
