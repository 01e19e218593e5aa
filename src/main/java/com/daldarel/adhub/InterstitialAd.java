/*
 * Holds one interstitial ad loaded through AdHub's central loader and passes its load, error and
 * close events to a single AdListener. load() sets loading at once and posts the request to the
 * main handler. The loader's onLoaded or onError clears loading, and only onLoaded stores the
 * adapter. show(), isLoaded(), isInvalidated() and destroy() act on that stored adapter.
 */
package com.daldarel.adhub;

import com.daldarel.Sdk;

public class InterstitialAd implements AdAdapter {


    private boolean loading;
    private AdListener adLoadListener;
    private AdAdapter adAdapter;

    public void setAdListener(AdListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void load(final RequestParameter parameter) {
        // loading is set at once, so isLoading() is true before the posted load runs. The load
        // always runs on the main thread, even when the caller is already on it.
        loading = true;
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadOnMain(parameter);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    private void loadOnMain(final RequestParameter parameter) {
        // Dropped before the request, so isLoaded() is false until the new adapter arrives.
        adAdapter = null;
        AdHub.getBuildedInstance()
                .getCentralLoader()
                .load(parameter, new AdAdapterListener() {
                    @Override
                    public void onLoaded(AdAdapter adAdapter) {
                        loading = false;
                        InterstitialAd.this.adAdapter = adAdapter;
                        if (adLoadListener != null) {
                            adLoadListener.onLoaded();
                        }
                    }

                    @Override
                    public void onError() {
                        loading = false;
                        if (adLoadListener != null) {
                            adLoadListener.onError();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (adLoadListener != null) {
                            adLoadListener.onClose();
                        }
                    }
                });
    }

    @Override
    public void show() {
        Util.showAdAdapter(adAdapter);
    }

    @Override
    public boolean isLoaded() {
        return Util.isAdAdapterLoaded(adAdapter);
    }

    @Override
    public boolean isInvalidated() {
        return adAdapter.isInvalidated();
    }

    @Override
    public void destroy() {
        // Null before the first successful load; the adapter is kept after destroy().
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }
}
