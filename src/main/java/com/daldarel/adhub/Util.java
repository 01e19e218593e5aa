/*
 * Static helpers shared by the ad networks. They hash the device's Android ID, put an ad view into
 * its container, add query parameters, open click URLs, and read or show an adapter on the main
 * thread. Each pass*ToNext helper either hands the request to the next network or, at the end of
 * the chain, calls the listener's error callback. That way, when the last network fails, the
 * caller hears of it.
 */
package com.daldarel.adhub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.daldarel.Sdk;
import com.daldarel.adhub.network.AdNetwork;
import com.daldarel.adhub.daldarel.Ad;
import com.daldarel.util.ClickUrlBuilder;
import com.daldarel.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;

public class Util {
    /**
     * Returns the upper-case hex MD5 of the Android ID from secure settings, a 32-character
     * string, or an empty string if MD5 is unavailable.
     */
    public static String getAndroidIdFromSetting(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return md5(androidId).toUpperCase();

    }

    /**
     * Hex-encodes the 16-byte MD5 digest as two lowercase digits per byte. The input bytes come
     * from the platform default charset.
     */
    private static String md5(String string) {
        byte[] hash;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            // toHexString drops the leading zero, so bytes below 0x10 get one prepended: 0x0A
            // gives "a", written as "0a". The 0xFF mask first turns negative bytes into 0 to 255,
            // so -1 becomes "ff".
            if ((0xFF & aHash) < 0x10) {
                hex.append("0").append(Integer.toHexString((0xFF & aHash)));
            } else {
                hex.append(Integer.toHexString(0xFF & aHash));
            }
        }
        return hex.toString();
    }

    /**
     * Detaches the view from any current parent, since a view that has a parent can't be added
     * elsewhere. It then makes the container visible and makes the view its only child. A null
     * container leaves the view untouched.
     */
    public static void addAdViewToContainer(View view, ViewGroup adViewContainer) {

        if (adViewContainer == null)
            return;

        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null)
            oldParent.removeView(view);

        if (adViewContainer.getVisibility() != View.VISIBLE) {
            adViewContainer.setVisibility(View.VISIBLE);
        }

        adViewContainer.removeAllViews();
        adViewContainer.addView(view);
    }

    /**
     * Appends key=value to the URL's query in encoded form. An existing key is kept, so the same
     * key can appear twice.
     */
    public static String appendParameter(String src, String key, String value) {
        Uri uri = Uri.parse(src);
        return uri.buildUpon()
                .appendQueryParameter(key, value)
                .build().toString();
    }

    public static boolean isOnUiThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * On the main thread it reads isLoaded directly. Elsewhere it posts the read to the main
     * handler and blocks on a latch until that runs, so the adapter is only touched on the main
     * thread. A caller off the main thread therefore waits on the main looper.
     */
    public static boolean isAdAdapterLoaded(final AdAdapter adAdapter) {
        if (isOnUiThread()) {
            return (adAdapter != null && adAdapter.isLoaded());
        } else {
            // The one-element array lets the posted Runnable hand its result back, since captured
            // locals must be final.
            final boolean[] result = new boolean[1];
            final CountDownLatch latch = new CountDownLatch(1);

            Sdk.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    result[0] = (adAdapter != null && adAdapter.isLoaded());
                    latch.countDown();
                }
            });

            // If the wait is interrupted, result[0] may still hold its default false and is
            // returned as not loaded.
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return result[0];
        }
    }

    /**
     * Always posts, even when called on the main thread, so show runs on a later loop pass. A null
     * adapter is skipped silently.
     */
    public static void showAdAdapter(final AdAdapter adAdapter) {
        if (adAdapter != null) {
            Sdk.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adAdapter.show();
                }
            });
        }
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW. NEW_TASK lets a non-activity context
     * start it. If no activity resolves the intent, only a log line is written.
     */
    public static void disposeUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        Logger.log(Sdk.LOG_ADHUB, "", url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Logger.log(Sdk.LOG_ADHUB, "", "url is error, please check it.");
        }
    }

    /**
     * Builds the click URL from the ad's click URL, its id and the app's package name, then opens
     * it through disposeUrl.
     */
    public static void disposeAdClick(Context context, Ad ad) {
        if (context == null || ad == null) {
            return;
        }

        String url = ClickUrlBuilder.build(ad.ad_click_url, ad.id,
                context.getPackageName());

        disposeUrl(context, url);
    }

    /**
     * With no next network this ends the chain with onLoadError. The other pass helpers below
     * follow the same rule, each with its own error callback.
     */
    public static void passNativeAdToNext(AdNetwork nextNetwork, View view,
                                   ViewGroup adContainer, RequestParameter parameter, Callback callback) {
        if (nextNetwork != null) {
            nextNetwork.loadNativeAd(view, adContainer, parameter, callback);
        } else {
            if (callback != null) {
                callback.onLoadError();
            }
        }
    }

    public static void passInterstitialToNext(AdNetwork nextNetwork, RequestParameter parameter, AdAdapterListener callback) {
        if (nextNetwork != null) {
            nextNetwork.loadInterstitialAd(parameter, callback);
        } else {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void passRewardVideoToNext(AdNetwork nextNetwork, RequestParameter parameter, RewardVideoAdAdapterListener callback) {
        if (nextNetwork != null) {
            nextNetwork.loadRewardVideoAd(parameter, callback);
        } else {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static void passBannerAdToNext(AdNetwork nextNetwork, RequestParameter parameter,
                                   BannerSize size, AdViewAdapterListener listener) {
        if (nextNetwork != null) {
            nextNetwork.loadBannerAd(parameter, size, listener);
        } else {
            if (listener != null) {
                listener.onLoadError();
            }
        }
    }

    /**
     * Names an AdType code, as the networks' id lookups log it. Any other code gives null.
     */
    public static String typeStr(int type) {
        switch (type) {
            case AdType.BANNER_AD:
                return "BannerAd";
            case AdType.NATIVE_AD:
                return "NativeAd";
            case AdType.INTERSTITIAL_AD:
                return "InterstitialAd";
            case AdType.REWARD_VIDEO_AD:
                return "RewardVideoAd";
            default:
                return null;

        }
    }

}
