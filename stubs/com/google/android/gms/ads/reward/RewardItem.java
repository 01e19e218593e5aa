// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.reward.RewardItem): the reward
// handed to onRewarded (the SDK reads nothing from it).
package com.google.android.gms.ads.reward;

/**
 * Empty here; the SDK's RewardItem has getType and getAmount.
 */
public interface RewardItem {
}
