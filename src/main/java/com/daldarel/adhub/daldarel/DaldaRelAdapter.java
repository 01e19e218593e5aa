/*
 * Serves house ads as one link of the network chain: interstitials and native ads come from an
 * AdQueue of the app ad source, reward videos from a VideoAdLoader, and any request it cannot
 * fill, every banner included, goes to nextAdapter through the Util pass helpers. Queue polling
 * runs on Sdk.THREAD_POOL_EXECUTOR because poll() may block, and the result is posted to
 * Sdk.mainHandler before any view or listener is touched. Interstitials and reward videos are
 * shown by a ScreenAdapter, which starts an activity with the ad as an extra and registers itself
 * as a broadcast receiver for that screen's actions until the closing broadcast arrives.
 */
package com.daldarel.adhub.daldarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.Sdk;
import com.daldarel.adhub.AdAdapter;
import com.daldarel.adhub.AdAdapterListener;
import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.MediaViewAdapterView;
import com.daldarel.adhub.R;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.RewardVideoAdAdapterListener;
import com.daldarel.adhub.Util;
import com.daldarel.adhub.network.AdNetwork;
import com.daldarel.util.Logger;

/**
 * The DaldaRel house ads: interstitials and native ads come in turn from the app ad source, reward
 * videos from the video ad source through VideoAdLoader. There are no banners; whatever cannot be
 * served goes to the next network.
 */
public class DaldaRelAdapter extends AdNetwork {

    private static final String LOG_TAG = AdHub.TAG + ".DaldaRelAdapter";

    private final AdQueue appAdQueue;
    /**
     * Null when no video ad source was given.
     */
    private final VideoAdLoader videoAdLoader;

    public DaldaRelAdapter(Context context, String appAdSource, String videoAdSource) {
        super(context);
        appAdQueue = new AdQueue(context, appAdSource, Sdk.LOG_ADHUB, LOG_TAG);
        // The list fetch starts at construction, so by the first request it is on its way or
        // already loaded.
        appAdQueue.refresh();
        // An empty video source leaves the loader null, which loadRewardVideoAd treats as having
        // no reward videos.
        videoAdLoader = TextUtils.isEmpty(videoAdSource) ? null
                : new VideoAdLoader(context, videoAdSource, Sdk.LOG_ADHUB, LOG_TAG);
    }

    @Override
    public String getName() {
        return LOG_TAG;
    }

    private interface NextAdCallback {
        void onNextAd(Ad ad);
    }

    /**
     * Takes the next app ad off the main thread (the list may still be on its way) and answers on
     * the main thread.
     */
    private void nextAppAd(final NextAdCallback callback) {
        Sdk.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // May block until the list fetch ends; null when the list is empty or the filter
                // leaves every ad out.
                final Ad ad = appAdQueue.poll();
                // The callbacks bind views and call listeners, so they run on the main thread.
                Sdk.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNextAd(ad);
                    }
                });
            }
        });
    }

    @Override
    public void loadNativeAd(final View view, final ViewGroup group, final RequestParameter parameter, final Callback callback) {
        nextAppAd(new NextAdCallback() {
            @Override
            public void onNextAd(Ad ad) {
                if (ad == null) {
                    Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "no native ad");
                    // Without an ad, the whole request goes on to the next network with the same
                    // view, group, parameter and callback.
                    Util.passNativeAdToNext(nextAdapter, view, group, parameter, callback);
                    return;
                }
                bindNativeAd(ad, view, group);
                if (callback != null) {
                    callback.onAdLoaded(view);
                }
            }
        });
    }

    /**
     * Wraps the caller's layout in an AdWrapperView, which tracks the impression and the clicks
     * on the call to action, and fills the ad views the layout has.
     */
    private void bindNativeAd(Ad ad, View view, ViewGroup group) {
        AdWrapperView wrapperView = new AdWrapperView(view.getContext());
        wrapperView.setAd(ad);
        Util.addAdViewToContainer(view, wrapperView);
        Util.addAdViewToContainer(wrapperView, group);

        // Each ad view is optional: a layout without one of these ids simply leaves that part
        // unfilled.
        TextView headlineView = view.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            headlineView.setText(ad.ad_title);
        }
        TextView bodyView = view.findViewById(R.id.ad_body);
        if (bodyView != null) {
            bodyView.setText(ad.ad_descr);
        }
        TextView callToActionView = view.findViewById(R.id.ad_call_to_action);
        if (callToActionView != null) {
            callToActionView.setText(ad.ad_cta);
            wrapperView.setCallToActionView(callToActionView);
        }
        ImageView iconView = view.findViewById(R.id.ad_icon);
        // The icon loads only when Picasso is set up and the ad has an icon url; otherwise the
        // view keeps what it showed.
        if (iconView != null && Sdk.picasso != null && !TextUtils.isEmpty(ad.ad_img_icon)) {
            Sdk.picasso.load(ad.ad_img_icon).into(iconView);
        }
        MediaViewAdapterView mediaView = view.findViewById(R.id.ad_media);
        if (mediaView != null) {
            // A layout bound again gets a fresh image view instead of a second one.
            mediaView.removeAllViews();
            ImageView imageView = mediaView.showDaldaRelImageView();
            if (Sdk.picasso != null && !TextUtils.isEmpty(ad.ad_img)) {
                Sdk.picasso.load(ad.ad_img).into(imageView);
            }
        }
    }

    @Override
    public void loadInterstitialAd(final RequestParameter parameter, final AdAdapterListener listener) {
        nextAppAd(new NextAdCallback() {
            @Override
            public void onNextAd(Ad ad) {
                if (ad == null) {
                    Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "no interstitial ad");
                    Util.passInterstitialToNext(nextAdapter, parameter, listener);
                    return;
                }
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "interstitial ad load success");
                if (listener != null) {
                    // The adapter only holds the ad; the screen starts when the caller calls
                    // show().
                    listener.onLoaded(interstitialAdapter(ad, listener));
                }
            }
        });
    }

    @Override
    public void loadBannerAd(RequestParameter parameter, BannerSize size, AdViewAdapterListener listener) {
        // No banners here, so every banner request is passed straight on.
        Util.passBannerAdToNext(nextAdapter, parameter, size, listener);
    }

    @Override
    public void loadRewardVideoAd(final RequestParameter parameter, final RewardVideoAdAdapterListener listener) {
        if (videoAdLoader == null) {
            Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "video ad source is empty");
            Util.passRewardVideoToNext(nextAdapter, parameter, listener);
            return;
        }
        videoAdLoader.load(new VideoAdLoader.LoadCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, "reward video loaded");
                if (listener != null) {
                    listener.onLoaded(rewardVideoAdapter(ad, listener));
                }
            }

            @Override
            public void onLoadFailed(String reason) {
                Logger.log(Sdk.LOG_ADHUB, LOG_TAG, reason);
                // A failed video load falls through to the next network just like a missing video
                // source.
                Util.passRewardVideoToNext(nextAdapter, parameter, listener);
            }
        });
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The screens' broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Shows its ad by starting a screen with the ad as an extra, and hears the screen's
     * broadcasts until the subclass stops listening.
     */
    private abstract class ScreenAdapter extends BroadcastReceiver implements AdAdapter {
        private Ad ad;
        private final Class<?> screen;
        private final String extraName;
        private final String[] actions;
        /**
         * True while this receiver is registered; it guards unregisterReceiver, which throws for a
         * receiver that is not registered.
         */
        private boolean listening;

        ScreenAdapter(Ad ad, Class<?> screen, String extraName, String... actions) {
            this.ad = ad;
            this.screen = screen;
            this.extraName = extraName;
            this.actions = actions;
        }

        @Override
        public void show() {
            // After destroy() the ad is gone and show() does nothing.
            if (ad == null) {
                return;
            }
            // Drops a registration left from an earlier show(), so the receiver is never
            // registered twice and each broadcast is heard once.
            stopListening();
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            registerReceiver(this, filter);
            listening = true;
            Intent intent = new Intent(context, screen);
            intent.putExtra(extraName, ad);
            // Starting an activity from a context that is not an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        void stopListening() {
            if (listening) {
                context.unregisterReceiver(this);
                listening = false;
            }
        }

        @Override
        public void destroy() {
            ad = null;
        }

        @Override
        public boolean isLoaded() {
            return ad != null;
        }

        @Override
        public boolean isInvalidated() {
            return false;
        }
    }

    /**
     * Shows the ad in InterstitialAdActivity and reports onClose when that screen is dismissed.
     */
    private ScreenAdapter interstitialAdapter(Ad ad, final AdAdapterListener listener) {
        // The dismiss broadcast is the only action, so every receive means the screen closed.
        return new ScreenAdapter(ad, InterstitialAdActivity.class, "ad", "interstitial.ad.dismiss") {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters before reporting, so one closed screen gives a single onClose.
                stopListening();
                listener.onClose();
            }
        };
    }

    /**
     * Plays the cached video in RewardVideoActivity; reports onReward and onClose from the
     * screen's broadcasts and deletes the cached video once the screen has closed.
     */
    private ScreenAdapter rewardVideoAdapter(final Ad ad, final RewardVideoAdAdapterListener listener) {
        return new ScreenAdapter(ad, RewardVideoActivity.class, "AD", "reward.ad.reward", "reward.ad.close") {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A reward leaves the receiver registered, so the close that follows is still
                // heard.
                if ("reward.ad.reward".equals(intent.getAction())) {
                    listener.onReward();
                } else if ("reward.ad.close".equals(intent.getAction())) {
                    stopListening();
                    listener.onClose();
                    // The cached video is removed only after the listener has heard onClose.
                    ad.clearVideo();
                }
            }
        };
    }
}
