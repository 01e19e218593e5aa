/*
 * Wraps a loaded Facebook rewarded video so AdHub callers can check, show and release it. Reward
 * and close events come through the listener given at load time, not through this class. After
 * destroy() the field is null, so only a repeated destroy() may follow.
 */
package com.daldarel.adhub.facebook;

import com.facebook.ads.RewardedVideoAd;
import com.daldarel.adhub.AdAdapter;

public class FacebookRewardVideoAdapter implements AdAdapter {
    private RewardedVideoAd rewardedVideoAd;

    public FacebookRewardVideoAdapter(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    @Override
    public void show() {
        rewardedVideoAd.show();
    }

    @Override
    public boolean isLoaded() {
        return rewardedVideoAd.isAdLoaded();
    }

    @Override
    public boolean isInvalidated() {
        return rewardedVideoAd.isAdInvalidated();
    }

    @Override
    public void destroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }
}
