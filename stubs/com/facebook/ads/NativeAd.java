// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd): a load answers on the main
// looper (see AdSettings) with placeholder texts; registerViewForInteraction fills the media and icon
// views with placeholder colours.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        AdSettings.answer(this, adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public String getAdHeadline() {
        return loaded ? "Test Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Placeholder ad of the Audience Network stand-in" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdCallToAction() {
        return loaded ? "Install Now" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Sponsored" : null;
    }

    /**
     * In this stub registerViewForInteraction only tints the media and icon views and ignores view
     * and clickableViews, unlike Audience Network, which registers those views for impression and
     * click tracking.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.setBackgroundColor(Color.DKGRAY);
        }
        if (adIconView != null) {
            adIconView.setBackgroundColor(Color.BLUE);
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
