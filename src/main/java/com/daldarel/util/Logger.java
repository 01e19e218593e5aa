package com.daldarel.util;

import android.util.Log;

import com.daldarel.Sdk;

public class Logger {
    /**
     * Tags are written as this prefix plus the caller's tag, for example "Sdk.Share".
     */
    public static String LOG_PREFIX = "Sdk.";

    /**
     * logScope only decides whether the message is written. Output is always at debug priority.
     */
    public static void log(final int logScope, final String tag, final String msg) {
        if (Sdk.loggable(logScope)) {
            Log.d(LOG_PREFIX + tag, msg);
        }
    }

    /**
     * Errors and warnings are written regardless of Sdk.loggable.
     */
    public static void logError(final String tag, final String msg) {
        Log.e(LOG_PREFIX + tag, msg);
    }

    public static void logWarning(final String tag, final String msg) {
        Log.w(LOG_PREFIX + tag, msg);
    }

}
