// Stand-in for Unity Ads (com.unity3d.services.banners.UnityBanners): loadBanner answers the one
// banner listener on the main looper: onUnityBannerLoaded with a placeholder view when
// UnityMonetization.isReady(placementId) (initialized and not switched to no-fill by the test switch
// UnityMonetization.setNoFill), else onUnityBannerError. destroy() takes the banner off the screen.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.services.monetization.UnityMonetization;

public final class UnityBanners {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static IUnityBannerListener bannerListener;
    private static View bannerView;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                IUnityBannerListener listener = bannerListener;
                if (!UnityMonetization.isReady(placementId)) {
                    if (listener != null) {
                        listener.onUnityBannerError("banner " + placementId + " is not ready");
                    }
                    return;
                }
                TextView view = new TextView(activity);
                view.setText("Test banner");
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.LTGRAY);
                bannerView = view;
                if (listener != null) {
                    listener.onUnityBannerLoaded(placementId, view);
                }
            }
        });
    }

    public static void destroy() {
        View view = bannerView;
        bannerView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
