package com.norlafen.code.voice;

import android.util.Log;

/**
 * Log output of the voice package: static forwarders to android.util.Log.
 */
public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
