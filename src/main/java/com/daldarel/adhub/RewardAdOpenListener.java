/*
 * Adds onReward() to the open callbacks; RewardAdFetcher forwards it from the video ad.
 */
package com.daldarel.adhub;

public interface RewardAdOpenListener extends AdOpenListener {
    void onReward();
}
