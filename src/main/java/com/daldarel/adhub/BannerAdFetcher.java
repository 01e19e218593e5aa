/*
 * Keeps one banner loader per BannerSize, made on first get(), which starts a load at once and
 * registers for Unity banner notices with AdHub. Each load is posted to the main handler and sent
 * through AdHub's central loader with the three banner ids. The result is stored in adViewAdapter,
 * and status moves from LOADING to LOAD_SUCCESS or LOAD_FAIL. show() wraps the ready ad view in a
 * colored frame, puts it in a caller's container or in an overlay on the activity, and records it
 * in showingAdViews. It then loads the next ad. close() and destroy() reach shown ads through that
 * map.
 */
package com.daldarel.adhub;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldarel.Sdk;
import com.daldarel.adhub.unity.UnityBannerLoadedListener;
import com.daldarel.util.DensityUtil;
import com.daldarel.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class BannerAdFetcher implements UnityBannerLoadedListener {

    private static final String TAG = AdHub.TAG + "." + BannerAdFetcher.class.getSimpleName();

    /**
     * States held in status: IDLE before any load and after destroy() drops a pending ad, LOADING
     * from load() until the loader answers, then LOAD_SUCCESS or LOAD_FAIL.
     */
    private static final int IDLE         = 0;
    private static final int LOADING      = 1;
    private static final int LOAD_SUCCESS = 2;
    private static final int LOAD_FAIL    = 3;

    /**
     * Static, so each size's fetcher lasts for the process; it is written only inside the
     * synchronized block of get().
     */
    private static final Map<BannerSize, BannerAdFetcher> fetcherMap = new HashMap<>();

    /**
     * Keyed by the activity's simple class name; a container of another instance of that class,
     * such as the one before a recreation, is replaced.
     */
    private Map<String, FrameLayout> activityToContainer = new HashMap<>();
    /**
     * Fixed at construction; adHeight() turns it into the ad's pixel height.
     */
    private BannerSize               size;
    private AdLoadListener           listener;
    /**
     * Read when show() builds the wrapper frame, so setBgColor() only affects ads shown after the
     * call.
     */
    private int                      bgColor             = Color.WHITE;
    /**
     * The loaded ad not yet shown; show() hands it to showingAdViews, and the next posted load
     * sets it back to null.
     */
    private AdViewAdapter            adViewAdapter;
    private int                      status              = IDLE;
    /**
     * Container to the adapter shown in it; entries are overwritten by later shows, never removed
     * here.
     */
    private Map<ViewGroup, AdViewAdapter> showingAdViews = new HashMap<>();


    /**
     * Adds a MATCH_PARENT frame on top of the activity's content view, so the banner overlays the
     * layout instead of resizing it; it touches views, so callers run it on the main thread.
     */
    private FrameLayout activityAdContainer(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                 FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(frameLayout);
        return frameLayout;
    }

    /**
     * AdHub must already be built, since both the load and the registration call
     * getBuildedInstance().
     */
    private BannerAdFetcher(BannerSize size) {
        this.size = size;
        load();
        AdHub.getBuildedInstance().registerUnityBannerLoaded(this);
    }

    /**
     * The second lookup inside the lock stops two threads that both missed from each creating a
     * fetcher for the same size.
     */
    public static BannerAdFetcher get(BannerSize size) {
        BannerAdFetcher fetcher = fetcherMap.get(size);
        if (fetcher == null) {
            synchronized (fetcherMap) {
                fetcher = fetcherMap.get(size);
                if (fetcher == null) {
                    fetcher = new BannerAdFetcher(size);
                    fetcherMap.put(size, fetcher);
                }
            }
        }
        return fetcher;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }


    private void load() {
        // Checked and set on the caller's thread, so a second quick call does not post a second
        // load.
        if (status == LOADING) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "Banner ad is loading,please wait");
            return;
        }
        status = LOADING;

        // The ids are read when the runnable runs on the main thread, not when load() is called.
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestParameter parameter = new RequestParameter();
                parameter.adUnit = AdHub.getBuildedInstance().getAdMobBannerId();
                parameter.placementId = AdHub.getBuildedInstance().getFbBannerId();
                parameter.unityAdId = AdHub.getBuildedInstance().getUnityBannerId();

                // Cleared before the request, so a posted show() that runs meanwhile finds no
                // adapter and returns.
                adViewAdapter = null;
                AdHub.getBuildedInstance()
                        .getCentralLoader()
                        .load(parameter, size, new AdViewAdapterListener() {
                            @Override
                            public void onAdLoaded(AdViewAdapter adViewAdapter) {
                                // Status changes before the listener is told, so a listener
                                // calling isLoaded() gets true and starts no new load.
                                status = LOAD_SUCCESS;
                                if (listener != null) {
                                    listener.onLoaded();
                                }
                                BannerAdFetcher.this.adViewAdapter = adViewAdapter;
                            }

                            @Override
                            public void onLoadError() {
                                // adViewAdapter stays null; the next isLoaded() sees a status that
                                // is not LOADING and loads again.
                                status = LOAD_FAIL;
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
            }
        });
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void close(Activity activity) {
        final FrameLayout container = activityToContainer.get(activity.getClass()
                                                                      .getSimpleName());
        // The context check skips an overlay made for another instance of the same activity class,
        // which shares the map key.
        if (container == null || container.getContext() != activity) {
            return;
        }
        // This check runs on the caller's thread, while removal is posted.
        if (container.getChildCount() == 0) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "do not have ad,can not hide");
            return;
        }

        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is closed before its views are removed; its map entry stays until
                // the next show() into this container.
                AdViewAdapter removedAd = showingAdViews.get(container);
                if (removedAd != null) {
                    removedAd.close();
                }
                container.removeAllViews();
            }
        });
    }

    /**
     * The container must be the one passed to show(), since showingAdViews is keyed by that exact
     * object.
     */
    public void close(final ViewGroup container) {
        if (container.getChildCount() == 0) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "do not have ad,can not hide");
            return;
        }
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdViewAdapter removedAd = showingAdViews.get(container);
                if (removedAd != null) {
                    removedAd.close();
                }
                container.removeAllViews();
            }
        });
    }

    /**
     * Destroys the pending ad and every shown ad, but keeps the map entries and the instance in
     * fetcherMap; the next isLoaded() or show() loads again.
     */
    public void destroy() {
        if (adViewAdapter != null) {
            adViewAdapter.destroy();
            adViewAdapter = null;
            // Status is reset only when a pending ad existed; during a load in flight it stays
            // LOADING.
            status = IDLE;
        }

        for (Map.Entry<ViewGroup, AdViewAdapter> entry : showingAdViews.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().destroy();
            }
        }

        AdHub.getBuildedInstance().unregisterUnityBannerLoaded(this);
    }

    /**
     * Creates the overlay container lazily on the main thread, once per activity instance.
     */
    public void show(final Activity activity, final int gravity) {
        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout frameLayout = activityToContainer.get(activity.getClass()
                                                                          .getSimpleName());
                // A new instance of the same activity class gets its own overlay, which replaces
                // the old mapped one.
                if (frameLayout == null || frameLayout.getContext() != activity) {
                    frameLayout = activityAdContainer(activity);
                    activityToContainer.put(activity.getClass()
                                                    .getSimpleName(), frameLayout);
                }
                show(frameLayout, gravity);
            }
        });
    }

    /**
     * Default position is bottom center of the activity overlay.
     */
    public void show(final Activity activity) {
        show(activity, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void show(FrameLayout container) {
        show(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * isLoaded() runs on the caller's thread; when it is false it has already started a load, and
     * nothing is shown.
     */
    public void show(final FrameLayout container, final int gravity) {

        if (container == null) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "Banner ad container is null");
            return;
        }

        if (!isLoaded()) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "Banner ad not load success,load again");
            return;
        }

        Sdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // One ad per container; close() must empty it before another show() adds an ad.
                if (container.getChildCount() > 0) {
                    Logger.log(Sdk.LOG_ADHUB,
                               TAG,
                               "banner ad already shown,please hide please");
                    return;
                }

                if (adViewAdapter == null) {
                    return;
                }

                container.removeAllViews();

                FrameLayout adFrame = new FrameLayout(container.getContext());
                // Full width and 10dp taller than the ad; for Small that is 50dp + 10dp = 60dp.
                FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrapperHeight(size));
                adFrame.setBackgroundColor(bgColor);
                adParam.gravity = gravity;
                adFrame.setLayoutParams(adParam);

                View adView = adViewAdapter.getAdView();
                // The ad view is a fixed 320dp wide; with the default BOTTOM | CENTER_HORIZONTAL,
                // adding BOTTOM changes nothing.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(
                        320.0F), adHeight(size));
                layoutParams.gravity = gravity | Gravity.BOTTOM;
                adView.setLayoutParams(layoutParams);
                // A view can have only one parent, so the ad view is taken out of any earlier
                // parent before it is added here.
                ViewGroup adViewParent = (ViewGroup) adView.getParent();
                if (adViewParent != null) {
                    adViewParent.removeAllViews();
                }
                adFrame.addView(adView);
                container.addView(adFrame);

                // The adapter now belongs to this container; load() then nulls adViewAdapter and
                // fetches a fresh ad for the next show().
                showingAdViews.put(container, adViewAdapter);

                load();
            }
        });
    }

    private int wrapperHeight(BannerSize size) {
        return adHeight(size) + DensityUtil.dpToPx(10.0F);
    }

    /**
     * Small gives 50dp and Large gives 90dp, converted to pixels by DensityUtil.
     */
    private int adHeight(BannerSize size) {
        int height = 0;
        switch (size) {
            case Small:
                height = DensityUtil.dpToPx(50.0F);
                break;
            case Large:
                height = DensityUtil.dpToPx(90.0F);
                break;
        }
        return height;
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    /**
     * Returns the status from before any reload it starts, so a call from IDLE or LOAD_FAIL
     * returns false and then begins loading.
     */
    public boolean isLoaded() {
        boolean loaded = status == LOAD_SUCCESS;
        if (!loaded && !isLoading()) {
            load();
        }
        return loaded;
    }

    @Override
    public void onUnityBannerLoaded() {
        // Reloads only when no ad is waiting, so a ready ad is not thrown away.
        if (adViewAdapter == null) {
            load();
        }
    }
}
