/*
 * Adapts Unity Monetization to the AdNetwork chain: each request either yields a Unity-backed
 * adapter for the caller's listener or is passed to nextAdapter through the Util pass helpers. The
 * constructor initializes UnityMonetization with the configured activity, application id and test
 * flag, and registers this object as its listener. Interstitial and reward requests only poll
 * placement readiness. Banners go through a single UnityBannerHolder that keeps the latest loaded
 * view for the next request. Placement ids come from resolveAdUnitId, and a null or empty id
 * always sends the request onward.
 */
package com.daldarel.adhub.unity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.daldarel.Sdk;
import com.daldarel.adhub.AdAdapterListener;
import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdType;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.RewardVideoAdAdapterListener;
import com.daldarel.adhub.Util;
import com.daldarel.adhub.network.AdNetwork;
import com.daldarel.util.Logger;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.List;

public class UnityAdNetwork extends AdNetwork implements IUnityMonetizationListener {


    private static final String LOG_TAG = AdHub.TAG + ".UnityAdNetwork";
    /**
     * Its activity is used for initialization, for banner loads and by every show adapter built
     * here.
     */
    private AdHub.UnityInitConfig initConfig;

    public UnityAdNetwork(Context context,AdHub.UnityInitConfig config) {
        super(context);
        this.initConfig = config;
        // Initialization starts as soon as the network is built; placements queried before Unity
        // reports them ready fall through to the next adapter.
        UnityMonetization.initialize(config.activity, config.unityApplicationId, this, config.test);
    }

    @Override
    public void loadNativeAd(View view, ViewGroup group, RequestParameter parameter, final Callback callback) {
        // No Unity native ads are served here, so every native request goes straight to the next
        // adapter.
        Util.passNativeAdToNext(nextAdapter, view, group, parameter, callback);
    }

    @Override
    public void loadInterstitialAd(RequestParameter parameter, final AdAdapterListener listener) {
        String adUnitId = resolveAdUnitId(parameter, AdType.INTERSTITIAL_AD);
        // With a null or empty placement id the request is passed on unchanged.
        if(TextUtils.isEmpty(adUnitId)) {
            Util.passInterstitialToNext(nextAdapter, parameter, listener);
            return;
        }

        // Readiness is only checked here and no load is started, so a placement that is still
        // loading falls through instead of waiting.
        if(UnityMonetization.isReady(adUnitId)){
            PlacementContent placementContent = UnityMonetization.getPlacementContent(adUnitId);
            // Only SHOW_AD content is cast to ShowAdPlacementContent; any other content type
            // counts as no fill and is passed on.
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "interstitial ad " + adUnitId + " loaded success");
                ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                UnityInterstitialAdapter unityInterstitialAdapter = new UnityInterstitialAdapter(initConfig.activity,showAdPlacementContent,new IShowAdListener() {
                    @Override
                    public void onAdStarted(String placementId) {

                    }

                    @Override
                    public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                        // The finish state is ignored for interstitials, so any finish reports
                        // onClose.
                        if (listener != null)
                            listener.onClose();
                    }
                });
                // The adapter is handed over ready to show; nothing more is loaded after this
                // point.
                if (listener != null)
                    listener.onLoaded(unityInterstitialAdapter);
            } else {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "interstitial is not fill");
                Util.passInterstitialToNext(nextAdapter, parameter, listener);
            }
        }else{
            Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "interstitial is not ready");
            Util.passInterstitialToNext(nextAdapter, parameter, listener);
        }
    }

    @Override
    public void loadRewardVideoAd(RequestParameter parameter, final RewardVideoAdAdapterListener listener) {
        String adUnitId = resolveAdUnitId(parameter, AdType.REWARD_VIDEO_AD);
        if(TextUtils.isEmpty(adUnitId)) {
            Util.passRewardVideoToNext(nextAdapter,parameter,listener);
            return;
        }

        if(UnityMonetization.isReady(adUnitId)){
            PlacementContent placementContent = UnityMonetization.getPlacementContent(adUnitId);
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "reward ad " + adUnitId + " loaded success");
                ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                UnityRewardVideoAdapter unityRewardVideoAdapter = new UnityRewardVideoAdapter(initConfig.activity, showAdPlacementContent, new IShowAdListener() {
                    @Override
                    public void onAdStarted(String placementId) {

                    }

                    @Override
                    public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                        // The reward is granted only when Unity reports COMPLETED. A skipped or
                        // failed finish still reports onClose, which always comes after any
                        // reward.
                        if (finishState == UnityAds.FinishState.COMPLETED && listener != null)
                            listener.onReward();
                        if (listener != null)
                            listener.onClose();
                    }
                });
                if (listener != null)
                    listener.onLoaded(unityRewardVideoAdapter);
            } else {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "reward ad is not fill");
                Util.passRewardVideoToNext(nextAdapter, parameter, listener);
            }
        }else{
            Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "reward is not ready");
            Util.passRewardVideoToNext(nextAdapter, parameter, listener);
        }

    }





    @Override
    public void loadBannerAd(RequestParameter parameter, BannerSize bannerSize, AdViewAdapterListener listener) {
        String adUnitId = resolveAdUnitId(parameter, AdType.BANNER_AD);
        if(TextUtils.isEmpty(adUnitId)) {
            Util.passBannerAdToNext(nextAdapter, parameter, bannerSize, listener);
            return;
        }

        // A holder is created on the first banner request or when the placement id changes.
        // Creating it starts a load that finishes asynchronously, so this request still falls
        // through, and a later request for the same placement picks up the loaded view.
        if(bannerHolder == null || !bannerHolder.placementId.equals(adUnitId)){
            bannerHolder = new UnityBannerHolder(adUnitId);
            Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner not loaded yet");
            Util.passBannerAdToNext(nextAdapter, parameter, bannerSize, listener);
        }else{
            // If a view is loaded but the listener is null, the view is kept for a later request.
            if(bannerHolder.isBannerLoaded()){

                if(listener != null){
                    UnityBannerAdapter unityBannerAdapter = new UnityBannerAdapter(bannerHolder.getBannerView());
                    listener.onAdLoaded(unityBannerAdapter);
                    //交出bannerView后清除，下次加载取回新的bannerView
                    bannerHolder.clearBannerView();
                }
            }else{
                //try banner load again to save banner view
                bannerHolder.loadBanner();

                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner not loaded yet");
               Util.passBannerAdToNext(nextAdapter, parameter, bannerSize, listener);
            }
        }

    }


    /**
     * The log tag also serves as this network's name.
     */
    @Override
    public String getName() {
        return LOG_TAG;
    }

    /**
     * null -> default
     * not null -> custom
     */
    private String resolveAdUnitId(RequestParameter parameter,int adType){
        // When the request carries an adUnit, only parameter.unityAdId is used, even if it is
        // null. Otherwise the id comes from the built AdHub instance according to adType, and any
        // other type yields null. For example, a BANNER_AD request with no parameter returns
        // getUnityBannerId().
        String unityAdId = null;
        if(parameter != null && parameter.adUnit != null){
            //此处返回null在于外部会直接走下一个ADNetwork
            unityAdId = parameter.unityAdId;
        }else{
            switch (adType){
                case AdType.INTERSTITIAL_AD:
                    unityAdId = AdHub.getBuildedInstance().getUnityInterstitialId();
                    break;
                case AdType.REWARD_VIDEO_AD:
                    unityAdId = AdHub.getBuildedInstance().getUnityRewardVideoId();
                    break;
                case AdType.BANNER_AD:
                    unityAdId = AdHub.getBuildedInstance().getUnityBannerId();
                    break;
                default:
                    break;
            }
        }

        Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "parsed adUnit is: " + unityAdId + " type: " + Util.typeStr(adType));
        return unityAdId;
    }


    /**
     * Only one holder exists at a time: it is replaced whenever a banner request names a different
     * placement, and its loaded view survives between requests.
     */
    private UnityBannerHolder bannerHolder;
    private class UnityBannerHolder{
        private View bannerView;
        private String placementId;

        public UnityBannerHolder(String placementId){
            this.placementId = placementId;
            // The listener is registered on UnityBanners before the load starts, so the callbacks
            // for the first load reach this holder's bannerListener.
            UnityBanners.setBannerListener(bannerListener);
            loadBanner();
        }

        public void loadBanner(){
            UnityBanners.loadBanner(initConfig.activity, placementId);
        }

        IUnityBannerListener bannerListener = new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner loaded: " + placementId);
                // Storing the view here makes isBannerLoaded true for the next loadBannerAd call;
                // each listener registered with the built AdHub instance is then notified.
                bannerView = view;
                List<UnityBannerLoadedListener> bannerLoadedListeners = AdHub.getBuildedInstance().getUnityOnBannerLoadeds();
                for(int i =0; i < bannerLoadedListeners.size(); i++) {
                    bannerLoadedListeners.get(i).onUnityBannerLoaded();
                }
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner unloaded: " + placementId);
                //重新加载即可
                loadBanner();
            }

            @Override
            public void onUnityBannerShow(String placementId) {

            }

            @Override
            public void onUnityBannerClick(String placementId) {

            }

            @Override
            public void onUnityBannerHide(String placementId) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner hide: " + placementId);
            }

            @Override
            public void onUnityBannerError(String message) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "banner error ,unity sdk des: " + message);
            }
        };

        /**
         * A view counts as loaded until clearBannerView runs or a newly loaded view replaces it.
         */
        public boolean isBannerLoaded(){
            return bannerView != null;
        }
        public View getBannerView(){
            return bannerView;
        }
        /**
         * 清除自己持有的bannerView，方便下次loaded，取回新的bannerView
         */
        public void clearBannerView(){
            bannerView = null;
        }
    }

    @Override
    public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
        // The monetization callbacks only log; readiness is read by polling
        // UnityMonetization.isReady in the load methods.
        Logger.log(Sdk.LOG_ADHUB, LOG_TAG, placementId +"  "+placementContent.getState().name());
    }

    @Override
    public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState oldState, UnityMonetization.PlacementContentState newState) {
        Logger.log(Sdk.LOG_ADHUB, LOG_TAG, placementId +" " + oldState.name()+" " +newState.name());
    }

    @Override
    public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {
        Logger.log(Sdk.LOG_ADHUB, LOG_TAG, unityServicesError.name() + " " + message);
    }
}
