/*
 * Reports whether the active network of AppInitializer's context is connected, using
 * ConnectivityManager.
 */
package com.daldarel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    
    public static enum NetworkType {
        NETWORK_WIFI, /* wifi network */
        NETWORK_4G, /* "4G" networks */
        NETWORK_3G, /* "3G" networks */
        NETWORK_2G, /* "2G" networks */
        NETWORK_UNKNOWN, /* default network type */
        NETWORK_NO   /* no network */
    }

    private static NetworkInfo getActiveNetworkInfo() {
        final ConnectivityManager connManager = (ConnectivityManager) AppInitializer.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        return connManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A null result counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
