/*
 * Callbacks for the life of a rewarded video ad: loading or its failure, opening, closing, leaving
 * the app, completion and the reward.
 */
package com.daldarel.adhub.daldarel;

import java.io.Serializable;

/**
 * <p><b>激励视频的 Ad 生命周期事件监听。</b></p>
 */
public interface RewardVideoAdListener extends Serializable {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(String msg);

    void onRewardedVideoAdLeftApplication();

    void onRewarded();

    void onRewardedVideoCompleted();
}
