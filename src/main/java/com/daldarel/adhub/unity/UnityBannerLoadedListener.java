/*
 * Callback that UnityAdNetwork invokes, with no arguments, each time a Unity banner view loads.
 */
package com.daldarel.adhub.unity;

public interface UnityBannerLoadedListener {
    void onUnityBannerLoaded();
}
