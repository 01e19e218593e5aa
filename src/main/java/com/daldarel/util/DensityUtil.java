/*
 * Converts between dp and pixels using the display density of AppInitializer's context, rounding
 * by adding 0.5 before truncation.
 */
package com.daldarel.util;

public final class DensityUtil {
    public static int dpToPx(float dpValue) {
        final float scale = AppInitializer.getContext().getResources()
                .getDisplayMetrics().density;
        // At density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(float pxValue) {
        final float scale = AppInitializer.getContext().getResources()
                .getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
