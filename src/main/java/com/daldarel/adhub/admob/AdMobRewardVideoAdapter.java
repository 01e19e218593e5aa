/*
 * Exposes AdMob's rewarded video object through the hub's adapter interface. show and isLoaded
 * pass straight through, and destroy releases the video with the stored context.
 */
package com.daldarel.adhub.admob;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.daldarel.adhub.AdAdapter;

public class AdMobRewardVideoAdapter implements AdAdapter {
    /**
     * This is the network's shared instance, so destroy acts on the same object AdMobNetwork
     * reuses for later loads.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Kept only because destroy needs it.
     */
    private Context context;

    AdMobRewardVideoAdapter(Context context, RewardedVideoAd rewardedVideoAd) {
        this.context = context;
        this.rewardedVideoAd = rewardedVideoAd;
    }

    @Override
    public void show() {
        rewardedVideoAd.show();
    }

    @Override
    public boolean isLoaded() {
        return rewardedVideoAd.isLoaded();
    }

    @Override
    public void destroy() {
        rewardedVideoAd.destroy(context);
    }

    @Override
    public boolean isInvalidated() {
        return false;
    }
}
