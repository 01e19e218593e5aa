/*
 * Holds one InterstitialAd for the process, starts its first load in the constructor, and sends
 * load results to adLoadListener and closes to adOpenListener. isLoaded() and show() reload when
 * no valid ad is ready and none is loading. show() applies a cooldown: a show is allowed when
 * AdHub's interval has passed since the last show, or when the attempt count is a multiple of
 * AdHub's count. showImmediately() skips the cooldown. After a show, the next ad is requested at
 * once.
 */
package com.daldarel.adhub;

import com.daldarel.Sdk;
import com.daldarel.util.Logger;

import java.util.Date;

public class InterstitialAdFetcher implements AdFetcher {

    private static final String TAG = AdHub.TAG + "." + InterstitialAdFetcher.class.getSimpleName();

    private static InterstitialAdFetcher INSTANCE;

    public static InterstitialAdFetcher get() {
        if (INSTANCE == null) {
            synchronized (InterstitialAdFetcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterstitialAdFetcher();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The same object goes to every load; adUnit and placementId are set to null and never changed
     * here.
     */
    private final RequestParameter parameter = new RequestParameter();
    private InterstitialAd interstitialAd;
    private AdLoadListener adLoadListener;
    private AdOpenListener adOpenListener;

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setAdOpenListener(AdOpenListener adOpenListener) {
        this.adOpenListener = adOpenListener;
    }

    private InterstitialAdFetcher() {
        parameter.adUnit = null;
        parameter.placementId = null;

        interstitialAd = new InterstitialAd();
        // The listener is set before the first load, so the first result reaches the fetcher's
        // listeners.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
            }

            @Override
            public void onError() {
                if (adLoadListener != null) {
                    adLoadListener.onError();
                }
            }

            @Override
            public void onClose() {
                if (adOpenListener != null) {
                    adOpenListener.onClose();
                }
            }
        });
        interstitialAd.load(parameter);
    }

    @Override
    public boolean isLoaded() {
        boolean loaded = interstitialAd.isLoaded() && !interstitialAd.isInvalidated();
        if (!loaded && !interstitialAd.isLoading()) {
            interstitialAd.load(parameter);
        }
        return loaded;
    }

    @Override
    public void destroy() {
        interstitialAd.destroy();
    }

    /**
     * Counts show attempts that had a ready ad, including ones the cooldown refused.
     */
    private long tryShownCount;
    /**
     * Starts at 0, so the time test passes on the first show for any interval below the current
     * epoch milliseconds.
     */
    private long lastShowTime;

    @Override
    public boolean isCDRight() {
        return System.currentTimeMillis() - lastShowTime > AdHub.getBuildedInstance()
                .getAdInterval() || (tryShownCount % AdHub.getBuildedInstance()
                .getAdCDCount() == 0);
    }

    @Override
    public boolean show() {
        return show(true);
    }

    private boolean show(boolean checkCd) {
        if (!interstitialAd.isLoaded() || interstitialAd.isInvalidated()) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "not load success,can not show");
            if (!interstitialAd.isLoading()) {
                interstitialAd.load(parameter);
            }
            return false;
        }
        // Counted before the cooldown check, so refused attempts still move the count toward the
        // next multiple.
        tryShownCount += 1;

        if (checkCd && !isCDRight()) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "cd is not ready,so i can not show." + " Keep calm!\nLast request time is "
                    + new Date(lastShowTime).toString()
                    + " interval is "
                    + AdHub.getBuildedInstance().getAdInterval()
                    + "\nShowable count is "
                    + tryShownCount
                    + " count cd is "
                    + AdHub.getBuildedInstance().getAdCDCount());
            return false;
        }

        interstitialAd.show();
        // The next interval is measured from this moment.
        lastShowTime = System.currentTimeMillis();
        // The posted load clears adAdapter, so isLoaded() turns false until the next ad arrives.
        interstitialAd.load(parameter);
        return true;
    }

    @Override
    public boolean showImmediately() {
        return show(false);
    }

}
