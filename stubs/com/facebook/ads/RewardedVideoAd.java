// Stand-in for Facebook Audience Network (com.facebook.ads.RewardedVideoAd): a load answers on the
// main looper (see AdSettings); show() of a loaded ad plays through on the main looper as a user who
// watches to the end: onLoggingImpression, onRewardedVideoCompleted, onRewardedVideoClosed. The ad is
// then used up.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded;
    private boolean invalidated;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdSettings.answer(this, adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        loaded = false;
        invalidated = true;
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                adListener.onLoggingImpression(RewardedVideoAd.this);
                adListener.onRewardedVideoCompleted();
                adListener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void destroy() {
        adListener = null;
        loaded = false;
        invalidated = true;
    }
}
