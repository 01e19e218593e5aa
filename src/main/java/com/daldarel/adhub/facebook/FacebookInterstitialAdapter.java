/*
 * Wraps a loaded Facebook interstitial so AdHub callers can check, show and release it. destroy()
 * nulls the reference, so a repeated destroy() does nothing, but show(), isLoaded() and
 * isInvalidated() must not be called after it.
 */
package com.daldarel.adhub.facebook;

import com.facebook.ads.InterstitialAd;
import com.daldarel.adhub.AdAdapter;

public class FacebookInterstitialAdapter implements AdAdapter {
    private InterstitialAd interstitialAd;

    FacebookInterstitialAdapter(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    public boolean isInvalidated() {
        return interstitialAd.isAdInvalidated();
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
