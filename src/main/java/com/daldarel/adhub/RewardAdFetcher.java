/*
 * Holds one RewardVideoAd for the process and loads it through LoadAction objects, each allowing
 * several retries before it reports failure. isLoaded() and show() start a new LoadAction only
 * when the current one has finished, by success or by running out of retries, so a live retry
 * chain is not doubled. Closing an ad starts a fresh LoadAction to preload the next one. Load
 * results go to adLoadListener, and close and reward go to adOpenListener. show() applies the same
 * count-or-interval cooldown as interstitials, using AdHub's video interval and count.
 */
package com.daldarel.adhub;

import com.daldarel.Sdk;
import com.daldarel.util.Logger;

import java.util.Date;

public class RewardAdFetcher implements AdFetcher {

    private static final String TAG = AdHub.TAG + "." + RewardAdFetcher.class.getSimpleName();

    private static RewardAdFetcher INSTANCE;

    private final RequestParameter parameter = new RequestParameter();
    private RewardVideoAd rewardVideoAd;
    private LoadAction loadAction;
    private AdLoadListener adLoadListener;
    private RewardAdOpenListener adOpenListener;

    public static RewardAdFetcher get() {
        if (INSTANCE == null) {
            synchronized (RewardAdFetcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RewardAdFetcher();
                }
            }
        }
        return INSTANCE;
    }

    private RewardAdFetcher() {
        parameter.adUnit = null;
        parameter.placementId = null;

        rewardVideoAd = new RewardVideoAd();
        loadAction = new LoadAction();
        // The first load starts at construction, so an ad may be ready before the first
        // isLoaded().
        loadAction.load();
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setAdOpenListener(RewardAdOpenListener adOpenListener) {
        this.adOpenListener = adOpenListener;
    }

    @Override
    public boolean isLoaded() {
        boolean loaded = rewardVideoAd.isLoaded() && !rewardVideoAd.isInvalidated();
        if (!loaded) {
            requestIfHaveFailed();
        }
        return loaded;
    }

    @Override
    public void destroy() {
        rewardVideoAd.destroy();
    }

    /**
     * finish() is false while a load or retry chain is still running, and then nothing new starts;
     * it is true after a success, so an ad that later becomes invalid is loaded again.
     */
    private void requestIfHaveFailed() {
        if (loadAction.finish()) {
            loadAction = new LoadAction();
            loadAction.load();
        }
    }

    private class LoadAction {

        /**
         * Traced: errors seen at 3, 2 and 1 each request again, and the error seen at 0 reports
         * onError; the count then ends at -1.
         */
        private int errorRetry = 3;
        private boolean success;

        public boolean finish() {
            return success || errorRetry <= 0;
        }

        public void load() {
            rewardVideoAd.load(parameter);
            // Each LoadAction installs its own listener, replacing the last one, so only the
            // newest action's success and errorRetry see results.
            rewardVideoAd.setAdListener(new RewardAdVideoAdListener() {
                @Override
                public void onLoaded() {
                    success = true;
                    if (adLoadListener != null) {
                        adLoadListener.onLoaded();
                    }
                }

                @Override
                public void onError() {
                    if (errorRetry > 0) {
                        rewardVideoAd.load(parameter);
                    } else {
                        if (adLoadListener != null) {
                            adLoadListener.onError();
                        }
                        Logger.log(Sdk.LOG_ADHUB, TAG, "after retry 3 times,fail finally");
                    }
                    errorRetry--;
                }

                @Override
                public void onClose() {
                    if (adOpenListener != null) {
                        adOpenListener.onClose();
                    }
                    // Starts a new retry budget and preloads the next ad after each close.
                    loadAction = new LoadAction();
                    loadAction.load();
                }

                @Override
                public void onReward() {
                    if (adOpenListener != null) {
                        adOpenListener.onReward();
                    }
                }
            });
        }
    }

    @Override
    public boolean show() {
        return show(true);
    }

    private boolean show(boolean checkCD) {
        if (!rewardVideoAd.isLoaded() || rewardVideoAd.isInvalidated()) {
            requestIfHaveFailed();
            Logger.log(Sdk.LOG_ADHUB, TAG, "reward ad not loaded ,can not show");
            return false;
        }
        // Counted before the cooldown check, so refused attempts still count toward the next
        // multiple.
        tryShownCount += 1;

        if (checkCD && !isCDRight()) {
            Logger.log(Sdk.LOG_ADHUB,
                       TAG,
                       "cd is not ready,so i can not show ad." + " " +
                               "Keep calm!\nLast request time is "
                               + new Date(lastShowTime).toString()
                               + " interval is "
                               + AdHub.getBuildedInstance()
                    .getAdVideoInterval()
                               + "\nShowable count is "
                               + tryShownCount
                               + " count cd is "
                               + AdHub.getBuildedInstance()
                    .getAdVideoCDCount());
            return false;
        }
        // Unlike interstitials, no load follows here; the next one starts on close or through
        // requestIfHaveFailed().
        rewardVideoAd.show();
        lastShowTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean showImmediately() {
        return show(false);
    }

    private long tryShownCount;
    /**
     * Starts at 0, so the first show passes the time test for any interval below the current epoch
     * milliseconds.
     */
    private long lastShowTime;

    @Override
    public boolean isCDRight() {
        return (System.currentTimeMillis() - lastShowTime > AdHub.getBuildedInstance()
                .getAdVideoInterval()) || (tryShownCount % AdHub.getBuildedInstance()
                .getAdVideoCDCount() == 0);
    }

}
