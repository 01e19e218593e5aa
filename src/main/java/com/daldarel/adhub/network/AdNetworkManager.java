/*
 * Starts every ad request at the first network in a configured list. Each of the four load
 * overloads checks that AdHub is open and that the list is non-empty, and then calls only
 * adapters.get(0). Falling through to later networks relies on the nextAdapter links each
 * AdNetwork holds, which this class does not set. When the check fails, the request is dropped
 * after a log line and no callback or listener is invoked.
 */
package com.daldarel.adhub.network;

import android.view.View;
import android.view.ViewGroup;

import com.daldarel.Sdk;
import com.daldarel.adhub.AdAdapterListener;
import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdViewAdapterListener;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.RewardVideoAdAdapterListener;
import com.daldarel.util.Logger;

import java.util.List;

public class AdNetworkManager {
    private AdHub hub;
    private List<AdNetwork> adapters;

    public AdNetworkManager(AdHub hub) {
        this.hub = hub;
    }

    /**
     * Keeps the given list itself, not a copy, and logs the names in order, for example "A,B,"
     * with a trailing comma. The list must not be null, since the loop reads it at once.
     */
    public void setLoadingOrder(List<AdNetwork> adapters) {
        this.adapters = adapters;
        StringBuilder builder = new StringBuilder();
        for (AdNetwork adapter : adapters) {
            builder.append(adapter.getName());
            builder.append(",");
        }
        Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "loading order: " + builder.toString());
    }

    public void load(View view, ViewGroup adGroup, RequestParameter parameter, Callback callback) {
        if (!hasAvailableNetworks()) {
            return;
        }

        adapters.get(0).loadNativeAd(view, adGroup, parameter, callback);
    }

    public void load(RequestParameter parameter, BannerSize size, AdViewAdapterListener listener) {
        if (!hasAvailableNetworks()) {
            return;
        }

        adapters.get(0).loadBannerAd(parameter, size, listener);
    }

    public void load(RequestParameter parameter, AdAdapterListener listener) {
        if (!hasAvailableNetworks()) {
            return;
        }

        adapters.get(0).loadInterstitialAd(parameter, listener);
    }

    public void load(RequestParameter parameter, RewardVideoAdAdapterListener listener) {
        if (!hasAvailableNetworks()) {
            return;
        }

        adapters.get(0).loadRewardVideoAd(parameter, listener);
    }

    /**
     * Closure is checked before the list, so a closed hub is reported as closed even when no
     * networks are set.
     */
    private boolean hasAvailableNetworks() {
        if (hub.isClose()) {
            Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "AdHub is closed");
            return false;
        }
        if (adapters == null || adapters.size() <= 0) {
            Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "participated networks is empty");
            return false;
        }
        return true;
    }
}
