/*
 * Debug logging under one fixed default tag; String.valueOf makes a null message log as null.
 */
package com.syvovan.commonlib.util.log;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {
    private static final String TAG = "videoedit";

    public static void d(String message) {
        d(message, TAG);
    }

    public static void d(String message, String tag) {
        Log.d(tag, String.valueOf(message));
    }
}
