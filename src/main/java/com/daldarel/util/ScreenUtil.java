/*
 * Reads the default display's width in pixels through AppInitializer's context.
 */
package com.daldarel.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtil {

    public static int getScreenWidth() {
        WindowManager manager = (WindowManager) AppInitializer.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // The width follows the current rotation, so it differs between portrait and landscape.
        return dm.widthPixels;
    }
}
