/*
 * Thin wrappers over android.util.Log at info, debug and error level, each passing the shared tag
 * and the message unchanged.
 */
package com.valvolia.opensdk.utils;

import android.util.Log;

/**
 * SDK 日志，所有日志使用同一个 TAG
 */
public class LogAAR {

    private static final String TAG = "LogAAR";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
