// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView): a real FrameLayout;
// a filled load puts a grey placeholder inside it and calls onAdLoaded, a no-fill load calls
// onAdFailedToLoad(ERROR_CODE_NO_FILL); destroy() removes the placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub's load never reads or checks adSize and adUnitId, unlike the Google Mobile Ads
     * AdView, which throws IllegalStateException when either is unset before loadAd.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answer(request, new MobileAds.Answer() {
            @Override
            public void on(boolean fill) {
                if (destroyed) {
                    return;
                }
                if (fill) {
                    View placeholder = new View(getContext());
                    placeholder.setBackgroundColor(Color.LTGRAY);
                    removeAllViews();
                    addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (adListener != null) adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
