/*
 * Runs a reward video load through a small status machine. load refuses while a request is
 * pending, or while a loaded, still-valid ad is unshown. Otherwise it posts the request to the
 * main handler, where the central loader reports back through an adapter listener. Each callback
 * records a status, keeps the loaded adapter for show, isInvalidated and destroy, and passes the
 * event on to the app's listener if one is set. show posts the kept adapter's show to the main
 * thread.
 */
package com.daldarel.adhub;

import com.daldarel.Sdk;
import com.daldarel.util.Logger;

public class RewardVideoAd implements AdAdapter {
    /**
     * Optional. Every callback checks it for null, so with no listener set the events only change
     * the status.
     */
    private RewardAdVideoAdListener adListener;
    /**
     * Set only by onLoaded, so it is null until the first successful load. destroy checks for
     * that, and show passes it to Util.showAdAdapter, which skips null.
     */
    private AdAdapter adAdapter;

    private static final int INIT = 0;
    private static final int LOADING = 1;
    private static final int FAIL = 2;
    private static final int LOADED = 3;
    private static final int CLOSED = 4;
    private static final int REWARDED = 5;

    /**
     * Changed only by load and the central loader's callbacks. FAIL, CLOSED and REWARDED all let a
     * new load start.
     */
    private int loadStatus = INIT;

    public void setAdListener(RewardAdVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void load(final RequestParameter parameter) {
        // A loaded ad whose adapter reports itself invalidated may be replaced. For example,
        // LOADED with isInvalidated true passes this check and loads again.
        if (loadStatus == LOADING || (loadStatus == LOADED && !adAdapter.isInvalidated())) {
            Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "loading or loaded but not show, please show first");
            return;
        }
        // LOADING is set at once, so a second call refuses before the posted load runs. The
        // central load and its callbacks always run on the main handler.
        loadStatus = LOADING;
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadOnMain(parameter);
            }
        });
    }

    private void loadOnMain(RequestParameter parameter) {
        AdHub.getBuildedInstance().getCentralLoader().load(parameter, new RewardVideoAdAdapterListener() {
            @Override
            public void onReward() {
                loadStatus = REWARDED;
                if (adListener != null) {
                    adListener.onReward();
                }
            }

            @Override
            public void onLoaded(AdAdapter adapter) {
                loadStatus = LOADED;
                adAdapter = adapter;
                if (adListener != null) {
                    adListener.onLoaded();
                }
            }

            @Override
            public void onError() {
                loadStatus = FAIL;
                if (adListener != null) {
                    adListener.onError();
                }
            }

            @Override
            public void onClose() {
                loadStatus = CLOSED;
                if (adListener != null) {
                    adListener.onClose();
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
        // True only from onLoaded until the next error, close or reward. After the reward the
        // status is REWARDED, so this turns false.
        return loadStatus == LOADED;
    }

    @Override
    public boolean isInvalidated() {
        return adAdapter.isInvalidated();
    }

    @Override
    public void destroy() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }
}
