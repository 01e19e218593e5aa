/*
 * Serves banner, interstitial, native and reward video requests from AdMob. It hands a request to
 * the next network in the chain when no ad unit ID resolves or AdMob reports a load failure.
 * Native ads are bound into an AdMob ad view that wraps the caller's view, then the next ad for
 * that unit is preloaded into per-unit caches that later requests use first. Reward video runs
 * through one shared RewardedVideoAd whose state blocks a new load while one is loading or
 * showing. Every request comes from buildAdRequest, which adds the configured test devices.
 */
package com.daldarel.adhub.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.daldarel.Sdk;
import com.daldarel.adhub.AdAdapter;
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

import java.util.HashMap;
import java.util.Map;

public class AdMobNetwork extends AdNetwork {

    /**
     * Also returned by getName, so the logs and the network name share one string.
     */
    private static final String LOG_TAG = AdHub.TAG + ".AdMobNetwork";

    /**
     * Used for reward video only; the state is NONE until the first load. NONE, FAILED, CLOSED,
     * REWARDED and LEFT_APP all allow a new load, LOADING and OPENED refuse one, and LOADED
     * returns the video already loaded.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_OPENED = 3;
    private static final int STATE_CLOSED = 4;
    private static final int STATE_REWARDED = 5;
    private static final int STATE_LEFT_APP = 6;
    private static final int STATE_NONE = -1;

    /**
     * Created lazily on the first reward video request from AdMob's per-context instance, then
     * reused for every later load and handed to every adapter.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Caches preloaded native ads by ad unit ID, one of each kind per unit, since a later put
     * replaces the earlier one. preloadNativeAd fills them, and binding any ad for a unit clears
     * both for that unit.
     */
    private Map<String, NativeAppInstallAd> appInstallAds;
    private Map<String, NativeContentAd> contentAds;
    /**
     * Tracks only the reward video. Banners, interstitials and native ads keep no state here.
     */
    private int state;

    /**
     * Hashed Android ID, or null. It is read once in the constructor and added as a test device
     * only in AdMob test mode.
     */
    private final String deviceId;

    public AdMobNetwork(Context context) {
        super(context);

        appInstallAds = new HashMap<>();
        contentAds = new HashMap<>();
        // NONE lets the first reward video request start a real load.
        state = STATE_NONE;

        deviceId = DeviceIdHelper.getDeviceId(context);
    }

    @Override
    public String getName() {
        return LOG_TAG;
    }

    /**
     * For example, a null parameter with BANNER_AD returns the configured AdMob banner ID, while a
     * parameter whose adUnit is set returns that string for any type.
     */
    private String getAdUnitId(RequestParameter parameter, int type) {
        String adUnitId;
        // An explicit ad unit in the request always wins. Otherwise the configured ID for the type
        // is used, and native ads fall to null.
        if (parameter != null && parameter.adUnit != null) {
            adUnitId = parameter.adUnit;
        } else {
            switch (type) {
                case AdType.INTERSTITIAL_AD:
                    adUnitId = AdHub.getBuildedInstance().getAdMobInterstitialId();
                    break;
                case AdType.REWARD_VIDEO_AD:
                    adUnitId = AdHub.getBuildedInstance().getAdMobRewardVideoId();
                    break;
                case AdType.BANNER_AD:
                    adUnitId = AdHub.getBuildedInstance().getAdMobBannerId();
                    break;
                default:
                    adUnitId = null;
            }
        }

        Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "parsed adUnit is: " + adUnitId + " type: " + Util.typeStr(type));
        return adUnitId;
    }

    /**
     * Fetches one more native ad for the unit in the background and caches whichever kind arrives.
     * No failure listener is set, so a failed preload leaves the cache empty, and the next request
     * then loads live.
     */
    private void preloadNativeAd(final String adUnitId) {
        new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        appInstallAds.put(adUnitId, nativeAppInstallAd);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        contentAds.put(adUnitId, nativeContentAd);
                    }
                })
                .build()
                .loadAd(buildAdRequest());
    }

    /**
     * With no ad unit ID the request goes straight down the chain. Otherwise a cached ad is bound
     * at once. With an empty cache, a live load binds whichever kind AdMob returns, and a failure
     * passes the same view, container and callback to the next network.
     */
    @Override
    public void loadNativeAd(final View view, final ViewGroup adContainer,
                             final RequestParameter parameter, final Callback callback) {
        final String adUnitId = getAdUnitId(parameter, AdType.NATIVE_AD);
        if (TextUtils.isEmpty(adUnitId)) {
            if (nextAdapter != null) {
                nextAdapter.loadNativeAd(view, adContainer, parameter, callback);
            } else {
                if (callback != null) {
                    callback.onLoadError();
                }
            }
            return;
        }

        // Cached content ads are used before app-install ads. A cache hit is reported to the
        // callback like a fresh load.
        final NativeContentAd contentAd = contentAds.get(adUnitId);
        if (contentAd != null) {
            bindContentAd(adUnitId, contentAd, view, adContainer);
            if (callback != null) callback.onAdLoaded(view);
            return;
        }

        final NativeAppInstallAd appInstallAd = appInstallAds.get(adUnitId);
        if (appInstallAd != null) {
            bindAppInstallAd(adUnitId, appInstallAd, view, adContainer);
            if (callback != null) callback.onAdLoaded(view);
            return;
        }

        // The live loader asks for both kinds, so the callback fires from whichever listener AdMob
        // calls back.
        new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        bindAppInstallAd(adUnitId, nativeAppInstallAd, view, adContainer);
                        if (callback != null) callback.onAdLoaded(view);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        bindContentAd(adUnitId, nativeContentAd, view, adContainer);
                        if (callback != null) callback.onAdLoaded(view);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        if (nextAdapter != null) {
                            nextAdapter.loadNativeAd(view, adContainer, parameter, callback);
                        } else {
                            if (callback != null) {
                                callback.onLoadError();
                            }
                        }
                    }
                })
                .build()
                .loadAd(buildAdRequest());
    }

    /**
     * Adds every ID in AdHub.adMobTestDeviceId as a test device. In AdMob test mode it also adds
     * this device's hashed ID, if present, and a fixed test device ID.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder adRequest = new AdRequest.Builder();

        String[] debugDeviceIds = AdHub.adMobTestDeviceId;
        if (debugDeviceIds != null) {
            for (String id : debugDeviceIds) {
                adRequest.addTestDevice(id);
            }
        }

        if (AdHub.getBuildedInstance().isTestAdMob()) {
            if (deviceId != null) {
                adRequest.addTestDevice(deviceId);
            }

            adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        return adRequest.build();
    }

    /**
     * 内容广告绑定点击事件，并加入到广告容器中去
     *
     * @param adUnitId    广告ID
     * @param contentAd   广告
     * @param container   广告信息的提供者（表示广告信息是由哪个view提供的）
     * @param adContainer 显示广告的容器
     */
    private void bindContentAd(String adUnitId, NativeContentAd contentAd,
                               View container, ViewGroup adContainer) {
        // The caller's view becomes the only child of a new NativeContentAdView, which then
        // becomes the container's only child. Fields are looked up by ID inside that tree, so a
        // layout lacking an ID just skips that field.
        NativeContentAdView adView = new NativeContentAdView(context);

        // Detached first, since a view that already has a parent can't be added to adView.
        ViewGroup oldParent = (ViewGroup) container.getParent();
        if (oldParent != null) {
            oldParent.removeView(container);
        }

        // 绑定点击事件
        adView.addView(container);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Assign native ad object to the native view.
        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            adView.setHeadlineView(headlineView);
            headlineView.setText(contentAd.getHeadline());
        }
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        if (bodyView != null) {
            adView.setBodyView(bodyView);
            bodyView.setText(contentAd.getBody());
        }
        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        if (imageView != null) {
            adView.setImageView(imageView);
            // Only the first image is shown. An ad with no images leaves the image view as it was.
            if (contentAd.getImages().size() > 0) {
                imageView.setImageDrawable(contentAd.getImages().get(0).getDrawable());
            }
        }
        ImageView logoView = (ImageView) adView.findViewById(R.id.ad_icon);
        if (logoView != null) {
            adView.setLogoView(logoView);
            // A content ad may have no logo; in that case, the logo view is left unchanged.
            if (contentAd.getLogo() != null) {
                logoView.setImageDrawable(contentAd.getLogo().getDrawable());
            }
        }
        TextView callToActionView = (TextView) adView.findViewById(R.id.ad_call_to_action);
        if (callToActionView != null) {
            adView.setCallToActionView(callToActionView);
            callToActionView.setText(contentAd.getCallToAction());
        }
        // The ad_social_context view shows the advertiser here, but the store for app-install ads.
        TextView advertiserView = (TextView) adView.findViewById(R.id.ad_social_context);
        if (advertiserView != null) {
            adView.setAdvertiserView(advertiserView);
            advertiserView.setText(contentAd.getAdvertiser());
        }

        // Drops both cached kinds for the unit, including the one not shown, then starts one
        // preload. The next request for this unit gets whichever kind that preload returns, or
        // loads live if it has not arrived.
        contentAds.remove(adUnitId);
        appInstallAds.remove(adUnitId);
        preloadNativeAd(adUnitId);
    }

    /**
     * 安装类广告绑定点击事件，并加入到广告容器中去
     *
     * @param adUnitId      广告ID
     * @param appInstallAd  广告
     * @param container     广告信息的提供者（表示广告信息是由哪个view提供的）
     * @param adContainer   显示广告的容器
     */
    private void bindAppInstallAd(String adUnitId, NativeAppInstallAd appInstallAd,
                                  View container, ViewGroup adContainer) {
        // 设置其他广告的文案和媒体资料
        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);

        // 绑定点击事件
        ViewGroup oldParent = (ViewGroup) container.getParent();
        if (oldParent != null) {
            oldParent.removeView(container);
        }

        adView.addView(container);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Assign native ad object to the native view.
        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            adView.setHeadlineView(headlineView);
            headlineView.setText(appInstallAd.getHeadline());
        }

        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        if (bodyView != null) {
            adView.setBodyView(bodyView);
            bodyView.setText(appInstallAd.getBody());
        }

        ImageView iconView = (ImageView) adView.findViewById(R.id.ad_icon);
        if (iconView != null) {
            adView.setIconView(iconView);
            iconView.setImageDrawable(appInstallAd.getIcon().getDrawable());
        }

        TextView callToActionView = (TextView) adView.findViewById(R.id.ad_call_to_action);
        if (callToActionView != null) {
            adView.setCallToActionView(callToActionView);
            callToActionView.setText(appInstallAd.getCallToAction());
        }

        TextView storeView = (TextView) adView.findViewById(R.id.ad_social_context);
        if (storeView != null) {
            adView.setStoreView(storeView);
            storeView.setText(appInstallAd.getStore());
        }

        // The media view is only registered; no content is set on it here.
        MediaView ivAdMobMedia = (MediaView) adView.findViewById(R.id.ad_media_admob);
        if (ivAdMobMedia != null) {
            adView.setMediaView(ivAdMobMedia);
        }

        // The same cache reset and single preload as for content ads.
        contentAds.remove(adUnitId);
        appInstallAds.remove(adUnitId);
        preloadNativeAd(adUnitId);
    }

    /**
     * BannerSize.Small maps to AdMob BANNER and every other size to LARGE_BANNER. On success the
     * view is wrapped in AdMobBannerAdapter for the listener. On failure the view is destroyed and
     * the request moves down the chain.
     */
    @Override
    public void loadBannerAd(final RequestParameter request, final BannerSize size, final AdViewAdapterListener listener) {
        String adId = getAdUnitId(request, AdType.BANNER_AD);
        if (TextUtils.isEmpty(adId)) {
            Util.passBannerAdToNext(nextAdapter, request, size, listener);
            return;
        }

        final AdView adView = new AdView(context);
        adView.setAdUnitId(adId);
        if (size == BannerSize.Small) {
            adView.setAdSize(AdSize.BANNER);
        } else {
            adView.setAdSize(AdSize.LARGE_BANNER);
        }
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner ad loaded");
                if (listener != null) {
                    listener.onAdLoaded(new AdMobBannerAdapter(adView));
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner ad load fail. "
                        + AdMobErrorMessages.getErrorDescription(errorCode));
                // Destroyed before passing on, since a failed view is never handed out.
                adView.destroy();

                Util.passBannerAdToNext(nextAdapter, request, size, listener);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        adView.loadAd(buildAdRequest());
    }

    /**
     * Each request gets a new InterstitialAd. An adapter is created only when a callback exists,
     * and closing the ad reports onClose to that same callback.
     */
    @Override
    public void loadInterstitialAd(final RequestParameter request, final AdAdapterListener callback) {
        String adUnitId = getAdUnitId(request, AdType.INTERSTITIAL_AD);
        if (TextUtils.isEmpty(adUnitId)) {
            Util.passInterstitialToNext(nextAdapter, request, callback);
            return;
        }

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "interstitial ad load fail." + AdMobErrorMessages.getErrorDescription(errorCode));
                // Failure falls back the same way as a missing ID does, so the caller gets either
                // a loaded adapter from some network or onError from the end of the chain.
                Util.passInterstitialToNext(nextAdapter, request, callback);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callback != null) {
                    callback.onClose();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "interstitial ad load success");
                if (callback != null) {
                    AdMobInterstitialAdapter adapter = new AdMobInterstitialAdapter(interstitialAd);
                    callback.onLoaded(adapter);
                }
            }
        });
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(buildAdRequest());
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Loads into the shared rewarded video object. For example, state LOADING or OPENED gives
     * onError at once. LOADED gives a new adapter over the video already loaded, with no network
     * request. Any other state starts a real load.
     */
    @Override
    public void loadRewardVideoAd(final RequestParameter request, final RewardVideoAdAdapterListener listener) {
        String adUnitId = getAdUnitId(request, AdType.REWARD_VIDEO_AD);
        if (TextUtils.isEmpty(adUnitId)) {
            Util.passRewardVideoToNext(nextAdapter, request, listener);
            return;
        }

        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        }

        if (state == STATE_LOADING || state == STATE_OPENED) {
            // 不能在加载中或者展示中引发加载和展示
            Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "The reward video is loading or is showing, can not reload");
            // A refused request is not passed to the next network; the caller only sees onError.
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        // The listener is replaced on every new load, also of a video already loaded, so only the
        // latest caller gets the later events.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Each adapter wraps the shared object, so every adapter handed out refers to the
                // same video.
                setState(STATE_LOADED);
                // Load Success
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "reward video ad load success");
                if (listener != null) {
                    AdMobRewardVideoAdapter adapter =
                            new AdMobRewardVideoAdapter(context, rewardedVideoAd);
                    listener.onLoaded(adapter);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // OPENED blocks new loads until the video closes.
                setState(STATE_OPENED);
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // CLOSED lets the next request load a new video.
                setState(STATE_CLOSED);
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Both reward and completion set REWARDED, which allows a new load.
                setState(STATE_REWARDED);
                if (listener != null) {
                    listener.onReward();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                setState(STATE_LEFT_APP);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // The state leaves LOADING before the request is passed on, so later AdMob
                // requests are not refused. The next network gets the same listener.
                setState(STATE_FAILED);
                // Load failed
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "fail to load reward video ad."
                        + AdMobErrorMessages.getErrorDescription(errorCode));
                Util.passRewardVideoToNext(nextAdapter, request, listener);
            }

            @Override
            public void onRewardedVideoCompleted() {
                setState(STATE_REWARDED);
            }
        });
        // Checked after the new listener is installed, so a cached video's later open, reward and
        // close events reach this caller.
        if (state == STATE_LOADED) {
            if (listener != null) {
                AdAdapter adapter = new AdMobRewardVideoAdapter(context, rewardedVideoAd);
                listener.onLoaded(adapter);
            }
            return;
        }
        // LOADING is set before loadAd, so a second request that arrives before AdMob answers gets
        // onError.
        setState(STATE_LOADING);
        rewardedVideoAd.loadAd(adUnitId, buildAdRequest());
    }
}
