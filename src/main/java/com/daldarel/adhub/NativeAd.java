/*
 * Static entry points that load a native ad into a parent through AdHub's central loader, with all
 * view work on the UI thread. The layout-id overload inflates the layout and then calls the view
 * overload. Each overload runs at once when already on the UI thread, and otherwise posts the work
 * to the main handler, returning before it runs.
 */
package com.daldarel.adhub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldarel.Sdk;

public class NativeAd {
    /**
     * Private, so the class is used only through its static methods.
     */
    private NativeAd() {}

    public static void loadAd(final Context context,
                              final int adLayout,
                              final ViewGroup parent,
                              final RequestParameter parameter,
                              final Callback callback) {
        if (Util.isOnUiThread()) {
            View adView = LayoutInflater.from(context)
                    .inflate(adLayout, new FrameLayout(context), false);
            loadAd(adView, parent, parameter, callback);
        } else {
            Sdk.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    View adView = LayoutInflater.from(context)
                            .inflate(adLayout, new FrameLayout(context), false);
                    loadAd(adView, parent, parameter, callback);
                }
            });
        }
    }

    public static void loadAd(final View adView,
                              final ViewGroup parent,
                              final RequestParameter parameter,
                              final Callback callback) {
        if (Util.isOnUiThread()) {
            AdHub.getBuildedInstance()
                    .getCentralLoader()
                    .load(adView, parent, parameter, callback);
        } else {
            Sdk.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdHub.getBuildedInstance()
                            .getCentralLoader()
                            .load(adView, parent, parameter, callback);
                }
            });
        }
    }

}
