// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds): only the members the
// SDK calls, plus two test-facing members. Every load in this stand-in (AdView, InterstitialAd,
// AdLoader, RewardedVideoAd) answers on the main looper with a placeholder ad, unless a test has
// called setNoFill(true): loads then fail with AdRequest.ERROR_CODE_NO_FILL until setNoFill(false).
// getLastRequest() is the AdRequest of the latest load, so a test can read its test devices.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean noFill;
    private static volatile AdRequest lastRequest;

    /**
     * Does nothing; the SDK sets itself up here.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // New instance each call; the SDK returns one shared instance.
        return new RewardedVideoAd();
    }

    /** Test-facing: true makes every later load answer no-fill. */
    public static void setNoFill(boolean noFill) {
        MobileAds.noFill = noFill;
    }

    /** Test-facing: the request of the latest load, or null. */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * Used by the stand-in's loads: records the request and posts the answer to the main looper,
     * fill (true) or no-fill (false) as the test switch says at the time of the load.
     */
    public static void answer(AdRequest request, final Answer answer) {
        lastRequest = request;
        final boolean fill = !noFill;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                answer.on(fill);
            }
        });
    }

    /** Used by the stand-in's show(): posts the play-through to the main looper. */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public interface Answer {
        void on(boolean fill);
    }
}
