/*
 * Robolectric tests drive the Unity path of the ad hub for interstitial, rewarded and banner ads.
 * unityHub builds the hub with a Unity init config tied to a live Activity. Each test then takes a
 * fetcher, attaches listeners that append to events, and idles the main looper so placement
 * readiness and show results are delivered. Finish-state and no-fill switches on the Unity classes
 * steer show outcomes and fall-through to the next network.
 */
package com.daldarel.adhub.unity;

import static com.daldarel.adhub.AdHubTestSupport.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.AdLoadListener;
import com.daldarel.adhub.BannerAdFetcher;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.InterstitialAdFetcher;
import com.daldarel.adhub.RewardAdFetcher;
import com.daldarel.adhub.RewardAdOpenListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdNetworkTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Unity initialisation needs a set-up Activity, so one is built and resumed for every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void readyPlacementServesInterstitialClosedOnFinish() throws Exception {
        unityHub("4", "unity_interstitialID", "video");
        // The fetcher is requested right after building the hub, so the placement is already being
        // prepared when idle() runs.
        InterstitialAdFetcher fetcher = InterstitialAdFetcher.get();
        fetcher.setAdOpenListener(() -> events.add("close"));
        idle();
        assertTrue(fetcher.show());
        idle();
        assertEquals(Arrays.asList("close"), events);
    }

    @Test
    public void rewardVideoRewardsWhenCompletedAndOnlyClosesWhenSkipped() throws Exception {
        unityHub("4", "unity_rewardvideoID", "rewardedVideo");
        RewardAdFetcher fetcher = rewardFetcher();
        idle();
        assertTrue(fetcher.show());
        idle();
        // Switches later shows to a skipped finish. The first show above completed and produced
        // "reward" then "close"; the skipped one below adds only "close".
        ShowAdPlacementContent.setFinishState(UnityAds.FinishState.SKIPPED);
        // A second show is requested right away; its skipped finish is what produces the final
        // "close".
        assertTrue(fetcher.showImmediately());
        idle();
        assertEquals(Arrays.asList("reward", "close", "close"), events);
    }

    @Test
    public void notReadyPlacementPassesToTheNextNetwork() throws Exception {
        unityHub("4,2", "unity_rewardvideoID", "rewardedVideo", "fb_rewardvideoID", "fr");
        // Makes the Unity placement report not ready, so the reward request falls to the next
        // network in the "4,2" order.
        UnityMonetization.setNoFill(true);
        RewardAdFetcher fetcher = rewardFetcher();
        idle();
        assertTrue(fetcher.show());   // served by Facebook
    }

    @Test
    public void firstBannerRequestFallsThroughAndTheLoadedBannerIsHandedOutNext() throws Exception {
        AdHub hub = unityHub("4", "unity_bannerID", "banner");
        BannerAdFetcher fetcher = BannerAdFetcher.get(BannerSize.Small);
        // The hub's Unity banner hook and the fetcher's listener are both registered before
        // idle(), so their relative order is recorded.
        hub.registerUnityBannerLoaded(() -> events.add("unity loaded"));
        fetcher.setListener(new AdLoadListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onError() { events.add("error"); }
        });
        idle();
        // The first banner request fails ("error"); then the Unity banner arrives ("unity loaded")
        // and the fetcher reports "loaded" for it.
        assertEquals(Arrays.asList("error", "unity loaded", "loaded"), events);
        FrameLayout container = new FrameLayout(activity);
        fetcher.show(container);
        idle();
        // show() places a wrapper in the container, and the wrapper now holds the banner view that
        // was loaded.
        assertNotNull(((ViewGroup) container.getChildAt(0)).getChildAt(0));
    }

    /**
     * Builds the hub with test mode on and the test Activity, so Unity can initialise. The
     * keyValues are placement key/value pairs, as for the other networks.
     */
    private AdHub unityHub(String adOrder, String... keyValues) throws Exception {
        AdHub.UnityInitConfig config = new AdHub.UnityInitConfig();
        config.activity = activity;
        config.unityApplicationId = "1234567";
        config.test = true;
        return hub(adOrder, keyValues).setUnityConfig(config).build();
    }

    /**
     * Shared by the reward tests so that reward and close both land in events in firing order.
     */
    private RewardAdFetcher rewardFetcher() {
        RewardAdFetcher fetcher = RewardAdFetcher.get();
        fetcher.setAdOpenListener(new RewardAdOpenListener() {
            public void onReward() { events.add("reward"); }
            public void onClose() { events.add("close"); }
        });
        return fetcher;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
