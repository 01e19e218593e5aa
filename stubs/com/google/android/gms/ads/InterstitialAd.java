// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd): a load answers
// on the main looper (loaded, or no-fill per MobileAds.setNoFill); show() of a loaded ad plays through
// on the main looper as onAdOpened then onAdClosed, and the ad is then used up.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The unit id is never checked here; the SDK throws IllegalStateException when it is unset at
     * loadAd.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answer(request, new MobileAds.Answer() {
            @Override
            public void on(boolean fill) {
                loaded = fill;
                if (adListener == null) return;
                if (fill) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
