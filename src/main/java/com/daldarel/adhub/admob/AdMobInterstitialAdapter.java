/*
 * Exposes a loaded AdMob interstitial through the hub's adapter interface. show and isLoaded go
 * straight to the interstitial, destroy does nothing, and the ad never reports itself invalidated.
 */
package com.daldarel.adhub.admob;

import com.google.android.gms.ads.InterstitialAd;
import com.daldarel.adhub.AdAdapter;

public class AdMobInterstitialAdapter implements AdAdapter {
    private InterstitialAd interstitialAd;

    AdMobInterstitialAdapter(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }


    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isInvalidated() {
        return false;
    }

}
