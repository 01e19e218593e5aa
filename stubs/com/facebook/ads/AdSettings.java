// Stand-in for Facebook Audience Network (com.facebook.ads.AdSettings): keeps the test devices it is
// given. Test switch: setNoFill(true) makes every later load (AdView, InterstitialAd, NativeAd,
// RewardedVideoAd) answer onError with a no-fill AdError until setNoFill(false); otherwise loads
// answer onAdLoaded with a placeholder ad. Loads and shows answer on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<String> testDevices = new ArrayList<>();
    private static volatile boolean noFill;

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    /** Test switch: true makes every later load answer no-fill. */
    public static void setNoFill(boolean noFill) {
        AdSettings.noFill = noFill;
    }

    /** Posts a load's answer to the main looper: onAdLoaded after onFill, or onError on no-fill. */
    static void answer(final Ad ad, final AdListener listener, final Runnable onFill) {
        final boolean fill = !noFill;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    onFill.run();
                }
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, new AdError("No fill"));
                }
            }
        });
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
