/*
 * Joins the load and reward-open callbacks into one listener, the kind each LoadAction installs.
 */
package com.daldarel.adhub;

public interface RewardAdVideoAdListener extends AdLoadListener,
                                                 RewardAdOpenListener {
}
