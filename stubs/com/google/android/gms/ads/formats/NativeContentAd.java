// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.NativeContentAd): a
// placeholder content ad with fixed texts, one coloured image and a coloured logo.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
    public CharSequence getHeadline() {
        return "Test content";
    }

    public CharSequence getBody() {
        return "A placeholder content ad";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(placeholderImage(Color.GRAY));
    }

    public NativeAd.Image getLogo() {
        return placeholderImage(Color.BLUE);
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public CharSequence getAdvertiser() {
        return "Test advertiser";
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
