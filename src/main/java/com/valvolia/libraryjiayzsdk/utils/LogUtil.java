/*
 * Thin wrappers over android.util.Log at info, debug and error level, all under one fixed tag.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.util.Log;

/**
 * 日志工具，所有日志使用同一个 TAG
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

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
