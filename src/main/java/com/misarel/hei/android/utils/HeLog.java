package com.misarel.hei.android.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag; callers put their own TAG prefix in the message.
 */
public class HeLog {
    private static final String LOG_TAG = "HeSDK";

    public static void d(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void i(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public static void e(String msg) {
        Log.e(LOG_TAG, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(LOG_TAG, tag + msg, throwable);
    }
}
