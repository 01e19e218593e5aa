/*
 * Wraps a loaded Facebook banner AdView for AdHub callers, who place getAdView() in their layout
 * and release it with destroy(); close() does nothing.
 */
package com.daldarel.adhub.facebook;

import android.view.View;

import com.facebook.ads.AdView;
import com.daldarel.adhub.AdViewAdapter;

public class FacebookBannerAdapter implements AdViewAdapter {
    private AdView adView;

    public FacebookBannerAdapter(AdView adView) {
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
