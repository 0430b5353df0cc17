package com.norlafen.btlib.util;

import android.util.Log;

/**
 * Static forwarders to android.util.Log for the Bluetooth library side, the same set as
 * code.util.LogUtil. Each method logs the tag and message at its own level.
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

    /**
     * Logs at error level.
     */
    public static void e(String TAG, String info) {
        Log.e(TAG, info);
    }

    /**
     * Logs at verbose level.
     */
    public static void v(String TAG, String info) {
        Log.v(TAG, info);
    }

    /**
     * Logs at debug level.
     */
    public static void d(String TAG, String info) {
        Log.d(TAG, info);
    }

    /**
     * Logs at warning level.
     */
    public static void w(String TAG, String info) {
        Log.w(TAG, info);
    }
}
