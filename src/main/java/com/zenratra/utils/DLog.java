package com.zenratra.utils;

import android.util.Log;

/**
 * Log of the zenratra parts: d() always logs; isDebug() tells whether the tag is loggable at DEBUG.
 */
public class DLog {
    private static final String TAG = "ZenRatra";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Marks a function call.
     */
    public static void fc(String function) {
        Log.d(TAG, "[" + function + "]");
    }
}
