/*
 * Writes Info-level logcat entries only while the static debug switch is on, and tags each entry
 * with the calling class, method and line taken from the current thread's stack.
 */
package com.daldarel.iab.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static boolean debug = false;

    public static void log(String msg, Object o) {
        if (debug) {
            String text = String.valueOf(o);
            if (text == null) {
                text = "null";
            }
            // index 3 is the caller of log()
            StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
            Log.i(buildTag(msg, traceElement), text);
        }
    }

    private static String buildTag(String msg, StackTraceElement caller) {
        String callerClazzName = caller.getClassName();
        String simpleName;
        // lastIndexOf returns -1 when there is no dot, so the +1 keeps the whole name; "com.x.Foo"
        // becomes "Foo".
        simpleName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String formatTag = String.format("%s.%s(L:%d)", simpleName, caller.getMethodName(),
                caller.getLineNumber());
        if (TextUtils.isEmpty(msg)) {
            return formatTag;
        }
        return msg + ":" + formatTag;
    }
}
