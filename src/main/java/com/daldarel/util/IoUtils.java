/*
 * closeQuietly closes any number of closeables in order, skipping nulls, so one failing close does
 * not stop the rest.
 */
package com.daldarel.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    /**
     * Closes each non-null closeable and ignores what closing throws.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
