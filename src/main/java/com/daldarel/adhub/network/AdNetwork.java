/*
 * Base for one link in a chain of ad networks: each subclass loads the four ad formats from its
 * own SDK. When a subclass cannot serve a request, it hands the same arguments on to nextAdapter.
 * Links are wired through setNextAdapter, and the chain is walked from whichever network receives
 * the first call.
 */
package com.daldarel.adhub.network;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daldarel.adhub.AdAdapterListener;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.RewardVideoAdAdapterListener;

public abstract class AdNetwork {
    public Context context;
    /**
     * Network tried when this one has no placement id or its load fails; null means this is the
     * last link.
     */
    public AdNetwork nextAdapter;

    public AdNetwork(Context context) {
        this.context = context;
    }

    public final void setNextAdapter(AdNetwork nextAdapter) {
        this.nextAdapter = nextAdapter;
    }

    public abstract String getName();
    public abstract void loadNativeAd(View view, ViewGroup group, RequestParameter parameter, Callback callback);
    public abstract void loadInterstitialAd(RequestParameter parameter, AdAdapterListener listener);
    public abstract void loadBannerAd(RequestParameter parameter, BannerSize size, AdViewAdapterListener listener);
    public abstract void loadRewardVideoAd(RequestParameter parameter, RewardVideoAdAdapterListener listener);
}
