/*
 * Process-wide static flags and one request code, read and written directly by any caller without
 * locking.
 */
package com.norlafen.code.config;

public class Constant {
    public static boolean showClaimTag = true;


    public static final int REQUEST_CODE_MATCHING_ACTIVITY = 0x5b;

    public static boolean visClose;
    public static boolean upScaleSuccess = false;

    public static int isnew = 0;
}
