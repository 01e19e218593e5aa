package com.daldarel.adhub;

import android.view.View;

/**
 * Receives the result of a native ad load from NativeAd.loadAd.
 */
public interface Callback {

    /**
     * call when load success
     * @param adView the ad view
     */
    void onAdLoaded(View adView);

    /**
     * call when load error
     */
    void onLoadError();
}
