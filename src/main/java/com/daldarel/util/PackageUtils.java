/*
 * Returns the package name of the context held by AppInitializer.
 */
package com.daldarel.util;

public final class PackageUtils {
    public static String getPackageName2() {
        return AppInitializer.getContext().getPackageName();
    }
}
