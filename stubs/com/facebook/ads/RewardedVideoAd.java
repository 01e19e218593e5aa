// Stand-in for Facebook Audience Network (com.facebook.ads.RewardedVideoAd): loads and shows as
// FullScreenAd; show() plays through as a user who watches to the end: onLoggingImpression,
// onRewardedVideoCompleted, onRewardedVideoClosed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void playThrough(RewardedVideoAdListener adListener) {
        adListener.onLoggingImpression(this);
        adListener.onRewardedVideoCompleted();
        adListener.onRewardedVideoClosed();
    }
}
