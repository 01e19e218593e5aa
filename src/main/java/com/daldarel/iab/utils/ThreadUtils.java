/*
 * Compares the current thread's Looper with the main Looper; checkMainThread throws
 * IllegalArgumentException when called from any other thread.
 */
package com.daldarel.iab.utils;

import android.os.Looper;

public class ThreadUtils {
    public static void checkMainThread() {
        if (!isMainThread()) throw new IllegalArgumentException("Call this method is not on the main thread");
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
