// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.NativeAppInstallAd): a
// placeholder app-install ad with fixed texts and a coloured icon.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

public class NativeAppInstallAd extends NativeAd {
    public CharSequence getHeadline() {
        return "Test app";
    }

    public CharSequence getBody() {
        return "A placeholder app-install ad";
    }

    public NativeAd.Image getIcon() {
        return placeholderImage(Color.BLUE);
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public CharSequence getStore() {
        return "Google Play";
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
