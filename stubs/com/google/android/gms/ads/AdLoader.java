// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdLoader): a native load answers
// on the main looper with a placeholder app-install ad (or a content ad when only that kind was
// asked for, or the content ad a test gave setNextContentAd), or onAdFailedToLoad(ERROR_CODE_NO_FILL)
// per MobileAds.setNoFill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    /**
     * Shared by every loader and used up by one filled load that takes content ads; the SDK's
     * AdLoader has no such hook.
     */
    private static NativeContentAd nextContentAd;
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Test-facing: the next filled load that takes content ads answers with this one. */
    public static void setNextContentAd(NativeContentAd ad) {
        nextContentAd = ad;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(request, new MobileAds.Answer() {
            @Override
            public void on(boolean fill) {
                if (fill && nextContentAd != null && builder.contentListener != null) {
                    NativeContentAd ad = nextContentAd;
                    nextContentAd = null;
                    builder.contentListener.onContentAdLoaded(ad);
                } else if (fill && builder.appInstallListener != null) {
                    builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd());
                } else if (fill && builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd());
                } else if (!fill && builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
