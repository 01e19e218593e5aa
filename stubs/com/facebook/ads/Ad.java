// Stand-in for Facebook Audience Network (com.facebook.ads.Ad): the ad handed to listeners.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
