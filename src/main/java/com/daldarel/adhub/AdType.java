/*
 * Integer constants naming the ad formats: native, interstitial, reward video and banner.
 */
package com.daldarel.adhub;

public interface AdType {
    int NATIVE_AD = 0;
    int INTERSTITIAL_AD = 1;
    int REWARD_VIDEO_AD = 2;
    int BANNER_AD = 3;
}
