package com.norlafen.btlib.util;

import android.util.Log;

/**
 * Static forwarder to android.util.Log for the Bluetooth library side, as code.util.LogUtil.
 */
public class LogUtil {

    /**
     * Logs at info level.
     *
     * @param TAG  the tag
     * @param info the content
     */
    public static void i(String TAG, String info) {
        Log.i(TAG, info);
    }
}
