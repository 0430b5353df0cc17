package com.norlafen.code.util;

import android.util.Log;

/**
 * Static forwarders to android.util.Log. Each method logs the tag and message at its own level on
 * every call, and the class keeps no state.
 */
public class LogUtil {
    public static final boolean DEBUG = true;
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
     *
     * @param TAG  the tag
     * @param info the content
     */
    public static void e(String TAG, String info) {
        Log.e(TAG, info);
    }

    /**
     * Logs at verbose level.
     *
     * @param TAG  the tag
     * @param info the content
     */
    public static void v(String TAG, String info) {
        Log.v(TAG, info);
    }

    /**
     * Logs at debug level.
     *
     * @param TAG  the tag
     * @param info the content
     */
    public static void d(String TAG, String info) {
        Log.d(TAG, info);
    }

    /**
     * Logs at warning level.
     *
     * @param TAG  the tag
     * @param info the content
     */
    public static void w(String TAG, String info) {
        Log.w(TAG, info);
    }
}
