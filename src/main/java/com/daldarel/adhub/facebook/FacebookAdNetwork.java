/*
 * Adapts the Facebook Audience Network SDK to AdHub's chain of ad networks for native, banner,
 * interstitial and rewarded video ads. Each load method first resolves a placement id and skips to
 * nextAdapter when there is none. Otherwise it starts an SDK request whose listener either wraps
 * the loaded ad for the caller or, on error, passes the same request to nextAdapter. Native ads
 * also keep a preloaded ad per placement id in nativeAds. Each successful native display starts a
 * fresh preload, and the next request for that placement binds the cached ad at once instead of
 * waiting on the network.
 */
package com.daldarel.adhub.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.daldarel.Sdk;
import com.daldarel.adhub.AdAdapterListener;
import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdType;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.R;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.RewardVideoAdAdapterListener;
import com.daldarel.adhub.Util;
import com.daldarel.adhub.network.AdNetwork;
import com.daldarel.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookAdNetwork extends AdNetwork {
    private static final String LOG_TAG = AdHub.TAG + ".FacebookAdNetwork";
    /**
     * Preloaded native ads keyed by placement id, holding at most one per key; a later preload
     * overwrites the earlier entry, and an entry is removed as soon as it is bound so the same
     * cached ad is not bound again.
     */
    private Map<String, NativeAd> nativeAds = new HashMap<String, NativeAd>();

    public FacebookAdNetwork(Context context) {
        super(context);
    }

    /**
     * Binds a Facebook native ad into view, makes view the only child of group, and reports
     * success through callback.onAdLoaded(view); callback may be null. view is searched for the
     * ids read in bindNativeAdView, and a missing id just leaves that field unset.
     */
    @Override
    public void loadNativeAd(final View view, final ViewGroup group, final RequestParameter parameter, final Callback callback) {
        // Native ads have no fallback id from AdHub: NATIVE_AD falls to the default case, so without
        // parameter.placementId the request always passes to the next network.
        final String placementId = getPlacementId(parameter, AdType.NATIVE_AD);
        if (TextUtils.isEmpty(placementId)) {
            Util.passNativeAdToNext(nextAdapter, view, group, parameter, callback);
            return;
        }

        // A cache hit binds synchronously and calls callback.onAdLoaded, like the network path.
        final NativeAd nativeAdFromCache = nativeAds.get(placementId);
        if (nativeAdFromCache != null) {
            bindNativeAdView(nativeAdFromCache, view, group);
            // Drops the entry before the next preload starts, so the ad just bound cannot be
            // reused; for native ads a non-empty placementId can only come from
            // parameter.placementId, so both keys are the same.
            removeNativeAd(parameter.placementId);
            // The replacement is fetched in the background; until its onAdLoaded fires, further
            // requests for this placement take the network path below.
            preloadNativeAd(placementId);
            if (callback != null) {
                callback.onAdLoaded(view);
            }
            return;
        }

        // Cache miss: the outcome arrives later through the listener, so this method returns
        // before anything is bound.
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(LOG_TAG, adError.getErrorMessage());
                // The same view, group, parameter and callback are handed on, so the next network
                // binds into the same container and reports to the same callback.
                Util.passNativeAdToNext(nextAdapter, view, group, parameter, callback);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "FacebookAdNetwork native ad load success");
                // The ad that just arrived is bound but not cached; a separate preload is started
                // for the next request.
                bindNativeAdView(nativeAd, view, group);

                // preload next native ad
                preloadNativeAd(placementId);
                if (callback != null) {
                    callback.onAdLoaded(view);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // MediaCacheFlag.ALL asks the SDK to cache the ad's media assets as part of the load,
        // before onAdLoaded is reported.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Fetches a native ad for placementId and stores it in nativeAds only on success; it touches
     * no view or callback. A failure is just logged, leaving no entry for that key, so the next
     * loadNativeAd for it goes to the network.
     */
    public void preloadNativeAd(final String placementId) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "FacebookAdNetwork native ad preload fail");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Written from the listener once the request completes, replacing any ad already
                // stored under this key.
                nativeAds.put(placementId, nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    @Override
    public void loadBannerAd(final RequestParameter parameter, final BannerSize size, final AdViewAdapterListener listener) {
        final String placementId = getPlacementId(parameter, AdType.BANNER_AD);
        if (TextUtils.isEmpty(placementId)) {
            Util.passBannerAdToNext(nextAdapter, parameter, size, listener);
            return;
        }

        // Only BannerSize.Small maps to BANNER_HEIGHT_50; every other value, null included, gets
        // BANNER_HEIGHT_90.
        AdSize fbSize = size == BannerSize.Small ? AdSize.BANNER_HEIGHT_50 : AdSize.BANNER_HEIGHT_90;
        final AdView adView = new AdView(context, placementId, fbSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, adError.getErrorMessage());
                // On error the adView is destroyed; the next network receives the original size
                // and listener.
                adView.destroy();
                Util.passBannerAdToNext(nextAdapter, parameter, size, listener);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner ad " + ad.getPlacementId() + " loaded success");
                if (listener != null) {
                    // The loaded AdView is handed over inside FacebookBannerAdapter, through which
                    // the caller later destroys it.
                    listener.onAdLoaded(new FacebookBannerAdapter(adView));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        adView.loadAd();
    }

    /**
     * Loads a full-screen interstitial and hands it to listener.onLoaded wrapped in
     * FacebookInterstitialAdapter. The ad appears only when the caller calls show() on that
     * adapter, and its dismissal arrives later as listener.onClose().
     */
    @Override
    public void loadInterstitialAd(final RequestParameter parameter, final AdAdapterListener listener) {
        final String placementId = getPlacementId(parameter, AdType.INTERSTITIAL_AD);
        if (TextUtils.isEmpty(placementId)) {
            Util.passInterstitialToNext(nextAdapter, parameter, listener);
            return;
        }

        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "FacebookAdNetwork interstitial ad close");
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "FacebookAdNetwork interstitial ad load fail, error msg: " + adError.getErrorMessage());
                // The failed instance is destroyed before handing on, so only the next network's
                // ad stays live for this request.
                interstitialAd.destroy();
                Util.passInterstitialToNext(nextAdapter, parameter, listener);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "FacebookAdNetwork interstitial ad load success");
                if (listener != null) {
                    final FacebookInterstitialAdapter adapter = new FacebookInterstitialAdapter(interstitialAd);
                    listener.onLoaded(adapter);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Request an ad
        interstitialAd.loadAd();
    }

    /**
     * Follows the interstitial flow with one more event: listener.onReward() fires when playback
     * completes, separate from listener.onClose() when the video is dismissed.
     */
    @Override
    public void loadRewardVideoAd(final RequestParameter parameter, final RewardVideoAdAdapterListener listener) {
        final String placementId = getPlacementId(parameter, AdType.REWARD_VIDEO_AD);
        if (TextUtils.isEmpty(placementId)) {
            Util.passRewardVideoToNext(nextAdapter, parameter, listener);
            return;
        }

        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, placementId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "reward video play complete");
                if (listener != null) {
                    listener.onReward();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, adError.getErrorMessage());
                // The untouched parameter and listener go to the next network.
                Util.passRewardVideoToNext(nextAdapter, parameter, listener);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "reward video loaded");
                if (listener != null) {
                    listener.onLoaded(new FacebookRewardVideoAdapter(rewardedVideoAd));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        rewardedVideoAd.loadAd();
    }

    /**
     * Returns the log tag as the network's name, which AdNetworkManager prints when logging the
     * loading order.
     */
    @Override
    public String getName() {
        return LOG_TAG;
    }

    /**
     * A non-null parameter.placementId always wins, even an empty one, and callers then skip this
     * network rather than use AdHub's configured id. Only when parameter or its placementId is
     * null does it fall back to the Facebook id on the built AdHub instance. For example, a null
     * placementId with BANNER_AD returns getFbBannerId().
     */
    private String getPlacementId(RequestParameter parameter, int adType) {
        String placementId = null;
        if (parameter != null && parameter.placementId != null) {
            placementId = parameter.placementId;
        } else {
            switch (adType) {
                case AdType.INTERSTITIAL_AD:
                    placementId = AdHub.getBuildedInstance().getFbInterstitialId();
                    break;
                case AdType.REWARD_VIDEO_AD:
                    placementId = AdHub.getBuildedInstance().getFbRewardVideoId();
                    break;
                case AdType.BANNER_AD:
                    placementId = AdHub.getBuildedInstance().getFbBannerId();
                    break;
                // Native ads and any unknown type yield null, which callers treat as "skip
                // this network".
                default:
                    break;
            }
        }

        Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "parsed placement id is: " + placementId + " type is " + Util.typeStr(adType));
        return placementId;
    }

    private void removeNativeAd(String placementId) {
        nativeAds.remove(placementId);
    }

    private void bindNativeAdView(NativeAd nativeAd, View adView, ViewGroup adContainer) {
        // A View can have only one parent, and addView throws if it already has one, so view is
        // detached first; this lets the same view be bound again on later requests.
        ViewGroup adViewParent = (ViewGroup) adView.getParent();
        if(adViewParent != null) {
            adViewParent.removeView(adView);
        }
        // Clears whatever group held before, so the ad view ends up as its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        TextView adTitle = (TextView) adView.findViewById(R.id.ad_headline);
        if (adTitle != null) {
            adTitle.setText(nativeAd.getAdHeadline());
        }

        TextView adBody = (TextView) adView.findViewById(R.id.ad_body);
        if (adBody != null) {
            adBody.setText(nativeAd.getAdBodyText());
        }

        // Get the icon view from the layout
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.ad_icon_fb);

        TextView adCallToAction = (TextView) adView.findViewById(R.id.ad_call_to_action);
        if (adCallToAction != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            adCallToAction.setVisibility(
                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            adCallToAction.setText(nativeAd.getAdCallToAction());
        }

        TextView adSocialContext = (TextView) adView.findViewById(R.id.ad_social_context);
        if (adSocialContext != null) {
            adSocialContext.setText(nativeAd.getAdSocialContext());
        }

        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.ad_media_fb);

        // Only the call-to-action view is passed as clickable; adView itself is registered as the
        // ad's container.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adCallToAction);

        // Register the CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        ViewGroup adChoicesContainer = (ViewGroup) adView.findViewById(R.id.ad_choice_container);
        if (adChoicesContainer != null) {
            // Cleared first so a rebind leaves a single AdChoices icon instead of stacking
            // another.
            adChoicesContainer.removeAllViews();
            // Add the AdChoices icon
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            adChoicesContainer.addView(adChoicesView);
        }
    }
}
