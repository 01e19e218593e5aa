// Part of the stand-in for Facebook Audience Network: what InterstitialAd and RewardedVideoAd share.
// A load answers on the main looper (see AdSettings); show() of a loaded ad posts the subclass's
// play-through to the main looper, and the ad is then used up.
package com.facebook.ads;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    private L adListener;
    private boolean loaded;
    private boolean invalidated;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    /** Tells the listener what a user who watches to the end and closes would cause. */
    abstract void playThrough(L adListener);

    public void setAdListener(L adListener) {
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
                if (adListener != null) {
                    playThrough(adListener);
                }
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
