/*
 * Wraps a loaded Unity banner view for the caller; destroy and close both call the static
 * UnityBanners.destroy(), which does not take adView.
 */
package com.daldarel.adhub.unity;

import android.view.View;

import com.daldarel.adhub.AdViewAdapter;
import com.unity3d.services.banners.UnityBanners;

public class UnityBannerAdapter implements AdViewAdapter {

    private View adView;

    public UnityBannerAdapter(View adView){
        this.adView = adView;
    }


    @Override
    public void destroy() {
        UnityBanners.destroy();
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void close() {
        UnityBanners.destroy();
    }


}
