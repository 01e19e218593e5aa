// Stand-in for Facebook Audience Network (com.facebook.ads.InterstitialAd): loads and shows as
// FullScreenAd; show() plays through as onInterstitialDisplayed, onLoggingImpression,
// onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void playThrough(InterstitialAdListener adListener) {
        adListener.onInterstitialDisplayed(this);
        adListener.onLoggingImpression(this);
        adListener.onInterstitialDismissed(this);
    }
}
