/*
 * Holds app-wide static flags, which any code may read or set, and one fixed request code.
 */
package com.solbevio.code.config;

public class Constant {

	/**是否显示领取优惠券*/
	public static boolean showClaimTag = true;
    public static int isnew = 0;
    /**体脂秤网络是否同步成功*/
    public static boolean upScaleSuccess = false;
    public static final int REQUEST_CODE_MATCHING_ACTIVITY = 0x5B;

    /**可visceralFat 为0*/
    public static boolean visClose = false;
}
