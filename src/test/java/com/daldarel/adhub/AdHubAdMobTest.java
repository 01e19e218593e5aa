/*
 * Robolectric tests of the AdHub fetchers and ad types on the AdMob path. Each test builds a hub
 * through AdHubTestSupport.hub with an ad order and remote config key/value pairs, then idles the
 * main looper so loads and callbacks run before asserting. They cover interstitial and reward
 * pacing, reward retries over an id list, banner placement and lifetime, native binding into the
 * caller's layout, which caller a reward video reports to, and the fall-through of a no-fill
 * chain. Listener calls are collected in events and compared as a list.
 */
package com.daldarel.adhub;

import static com.daldarel.adhub.AdHubTestSupport.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldarel.util.DensityUtil;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHubAdMobTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void interstitialPreloadsPacesShowsAndReloadsAfterClose() throws Exception {
        // Order 1 with adInterval 600 and adFrequencyDenominator 3, the values whose pacing the
        // show() asserts below pin down.
        hub("1", "interstitialID", "i", "adInterval", "600", "adFrequencyDenominator", "3").build();
        InterstitialAdFetcher fetcher = InterstitialAdFetcher.get();
        fetcher.setAdOpenListener(() -> events.add("close"));
        // Lets the load that getting the fetcher started complete.
        idle();
        assertTrue(fetcher.isLoaded());
        assertTrue(fetcher.show());           // 1st try, long since the last show
        idle();
        assertEquals(Arrays.asList("close"), events);
        // Another interstitial is loaded after the close.
        assertTrue(fetcher.isLoaded());
        assertFalse(fetcher.show());          // 2nd try, interval not passed
        assertTrue(fetcher.show());           // 3rd try
        idle();
        // showImmediately shows the reloaded ad without the pacing that turned down the second
        // try.
        assertTrue(fetcher.showImmediately());
    }

    @Test
    public void rewardVideoRewardsThenClosesPreloadsNextAndIsPaced() throws Exception {
        hub("1", "rewardvideoID", "r", "adVideoInterval", "600", "rewardFrequencyDenominator", "3").build();
        RewardAdFetcher fetcher = RewardAdFetcher.get();
        fetcher.setAdOpenListener(new RewardAdOpenListener() {
            public void onReward() { events.add("reward"); }
            public void onClose() { events.add("close"); }
        });
        idle();
        assertTrue(fetcher.show());
        idle();
        // Reward comes before close, and the next video is already loaded afterwards.
        assertEquals(Arrays.asList("reward", "close"), events);
        assertTrue(fetcher.isLoaded());
        // Right after a show, the 600 interval makes the next try fail.
        assertFalse(fetcher.show());
    }

    @Test
    public void failedRewardVideoIsRetriedThreeTimes() throws Exception {
        // With idList true the reward ids come from rewardvideoIDList, and each failed load moves
        // on to the next id.
        AdHub h = hub("1", "idList", "true", "rewardvideoIDList", "r0,r1,r2,r3,r4").build();
        // Every ad load from here on answers with no fill.
        MobileAds.setNoFill(true);
        RewardAdFetcher.get().setAdLoadListener(new AdLoadListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onError() { events.add("error"); }
        });
        idle();
        // The listener hears one error after all retries, not one per attempt.
        assertEquals(Arrays.asList("error"), events);
        assertEquals("r4", h.getAdMobRewardVideoId());  // r0..r3: first load and three retries
    }

    @Test
    public void bannerShowsAtBottomOfOverlayAndContainerClosesAndDestroys() throws Exception {
        hub("1", "bannerID", "b").build();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdFetcher fetcher = BannerAdFetcher.get(BannerSize.Large);
        idle();
        fetcher.show(activity);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the last child added to the activity's content view; the frame inside it
        // holds the AdView.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup frame = (ViewGroup) overlay.getChildAt(0);
        AdView ad = (AdView) frame.getChildAt(0);
        // Large is 90 dp high and sits at the bottom of the overlay.
        assertEquals(DensityUtil.dpToPx(90), ad.getLayoutParams().height);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity & Gravity.BOTTOM);
        assertEquals(1, ad.getChildCount());

        FrameLayout container = new FrameLayout(activity);
        // The same fetcher can also show in a plain container.
        fetcher.show(container);
        idle();
        assertEquals(1, container.getChildCount());
        fetcher.close(activity);
        fetcher.close(container);
        idle();
        // Closing by activity and by container empties both places.
        assertEquals(0, overlay.getChildCount() + container.getChildCount());
        fetcher.destroy();
        // destroy clears what the AdView held.
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void nativeAdIsBoundIntoCallersLayout() throws Exception {
        hub("1").build();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        NativeAd.loadAd(RuntimeEnvironment.getApplication(), R.layout.activity_interstitial_ad, parent,
                unit("n"), callback());
        idle();
        assertEquals(Arrays.asList("loaded"), events);
        // An app install ad is bound: the layout sits in a NativeAppInstallAdView with headline
        // and call to action filled.
        assertTrue(parent.getChildAt(0) instanceof NativeAppInstallAdView);
        assertEquals("Test app", ((TextView) parent.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Install", ((TextView) parent.findViewById(R.id.ad_call_to_action)).getText().toString());

        // The preloaded ad is bound at once and reported too.
        NativeAd.loadAd(RuntimeEnvironment.getApplication(), R.layout.activity_interstitial_ad, parent,
                unit("n"), callback());
        // No idle() before this assert: the preloaded ad was bound and reported at once.
        assertEquals(Arrays.asList("loaded", "loaded"), events);

        // A content ad may come without a logo.
        idle();
        // The next content ad has no logo, and binding it must still succeed.
        AdLoader.setNextContentAd(new NativeContentAd() {
            @Override
            public Image getLogo() {
                return null;
            }
        });
        NativeAd.loadAd(RuntimeEnvironment.getApplication(), R.layout.activity_interstitial_ad, parent,
                unit("c"), callback());
        idle();
        assertEquals(Arrays.asList("loaded", "loaded", "loaded"), events);
        // Unit c gives a content ad, so the layout is wrapped in a NativeContentAdView.
        assertTrue(parent.getChildAt(0) instanceof NativeContentAdView);
    }

    @Test
    public void bannerLoadsOnceFollowsANewActivityAndReloadsAfterDestroy() throws Exception {
        hub("1", "bannerID", "b").build();
        BannerAdFetcher fetcher = BannerAdFetcher.get(BannerSize.Small);
        fetcher.setListener(new AdLoadListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onError() { events.add("error"); }
        });
        assertFalse(fetcher.isLoaded());   // the load get() started is on its way
        idle();
        // The first load is reported once.
        assertEquals(Arrays.asList("loaded"), events);

        // A recreated activity gets its own overlay.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        fetcher.show(controller.get());
        idle();
        Activity recreated = controller.recreate().get();
        fetcher.show(recreated);
        idle();
        ViewGroup content = recreated.findViewById(android.R.id.content);
        // The recreated activity's overlay holds just one banner.
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount());

        // After destroy, show loads again and the next show places the new banner.
        fetcher.destroy();
        FrameLayout container = new FrameLayout(recreated);
        fetcher.show(container);
        idle();
        // The first show after destroy starts a load; the second places the loaded banner, so the
        // container ends with one child.
        fetcher.show(container);
        idle();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void loadedRewardVideoReportsToTheCallerThatLoadedItLast() throws Exception {
        hub("1", "rewardvideoID", "r").build();
        RewardVideoAd first = rewardVideo("1"), second = rewardVideo("2");
        first.load(new RequestParameter());
        idle();
        second.load(new RequestParameter());
        idle();
        second.show();
        idle();
        // Both callers hear their own load, but reward and close go only to the second, which
        // loaded last.
        assertEquals(Arrays.asList("1 loaded", "2 loaded", "2 reward", "2 close"), events);
    }

    private RewardVideoAd rewardVideo(final String name) {
        RewardVideoAd ad = new RewardVideoAd();
        ad.setAdListener(new RewardAdVideoAdListener() {
            public void onLoaded() { events.add(name + " loaded"); }
            public void onError() { events.add(name + " error"); }
            public void onClose() { events.add(name + " close"); }
            public void onReward() { events.add(name + " reward"); }
        });
        return ad;
    }

    @Test
    public void noFillFallsThroughChainEndsInErrorAndClosedHubDispatchesNothing() throws Exception {
        // Order 1,2 puts AdMob first and Facebook second, so AdMob's no fill hands the
        // interstitial on.
        hub("1,2", "interstitialID", "i", "fb_interstitialID", "f").build();
        MobileAds.setNoFill(true);
        InterstitialAdFetcher.get();
        idle();
        assertTrue(InterstitialAdFetcher.get().isLoaded());   // filled by Facebook

        AdHub h = hub("1").build();
        MobileAds.setNoFill(true);
        Application app = RuntimeEnvironment.getApplication();
        NativeAd.loadAd(new FrameLayout(app), new FrameLayout(app), unit("n"), callback());
        idle();
        // With AdMob the only network, no fill ends the chain in onLoadError.
        assertEquals(Arrays.asList("error"), events);
        h.setClose(true);
        MobileAds.setNoFill(false);
        NativeAd.loadAd(new FrameLayout(app), new FrameLayout(app), unit("n"), callback());
        idle();
        // Once the hub is closed, even a load that would fill reports nothing, so events still
        // holds the single error.
        assertEquals(Arrays.asList("error"), events);
    }

    private static RequestParameter unit(String adUnit) {
        RequestParameter p = new RequestParameter();
        p.adUnit = adUnit;
        return p;
    }

    private Callback callback() {
        return new Callback() {
            public void onAdLoaded(View adView) { events.add("loaded"); }
            public void onLoadError() { events.add("error"); }
        };
    }

    /**
     * Runs all main-looper work that is due, including posted callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
