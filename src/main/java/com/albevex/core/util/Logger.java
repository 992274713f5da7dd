/*
 * Writes messages to the Android log at info, debug or error level. The tag is the fixed "Logger"
 * unless log is given its own tag.
 */
package com.albevex.core.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
