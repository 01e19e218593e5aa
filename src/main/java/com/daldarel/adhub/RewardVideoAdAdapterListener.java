/*
 * Adds a reward event to the load, error and close callbacks of the adapter listener.
 */
package com.daldarel.adhub;

public interface RewardVideoAdAdapterListener extends AdAdapterListener{
    void onReward();
}
