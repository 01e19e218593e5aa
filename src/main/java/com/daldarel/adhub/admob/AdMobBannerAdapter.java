/*
 * Holds a loaded AdMob banner view so the hub can fetch it for display and destroy it. close does
 * nothing for banners.
 */
package com.daldarel.adhub.admob;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.daldarel.adhub.AdViewAdapter;

public class AdMobBannerAdapter implements AdViewAdapter {
    /**
     * Created only after the banner has loaded. Failed banner views are destroyed by the network
     * instead.
     */
    private AdView adView;

    public AdMobBannerAdapter(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void close() {

    }
}
