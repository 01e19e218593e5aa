/*
 * Robolectric tests drive the Facebook path of the ad hub through its public fetchers, from
 * configuration to a shown ad and its callbacks. Each test first builds the hub with an ad order
 * and placement IDs, then requests a fetcher so loading starts. It then drains the main looper
 * with idle() so the load completes before show, and idles again so the close, reward or loaded
 * callbacks run. Callbacks append to the shared events list, so every assertion checks both which
 * callbacks fired and their order. The last test makes Facebook report no fill and checks that the
 * next network in the ad order serves the request.
 */
package com.daldarel.adhub.facebook;

import static com.daldarel.adhub.AdHubTestSupport.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldarel.adhub.BannerAdFetcher;
import com.daldarel.adhub.BannerSize;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.InterstitialAdFetcher;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.R;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.RewardAdFetcher;
import com.daldarel.adhub.RewardAdOpenListener;
import com.daldarel.util.DensityUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdNetworkTest {
    /**
     * Holds callback names in firing order. JUnit creates a new test instance per method, so each
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void interstitialLoadsShowsAndClosesOnDismiss() throws Exception {
        // The first argument is the ad order; the remaining strings are key/value pairs of
        // placement settings.
        hub("2", "fb_interstitialID", "fi").build();
        InterstitialAdFetcher fetcher = InterstitialAdFetcher.get();
        // The listener is set before idle() so it is already in place when the loaded ad is shown
        // and closed.
        fetcher.setAdOpenListener(() -> events.add("close"));
        // Lets the interstitial load finish; without it show() would have no loaded ad and return
        // false.
        idle();
        assertTrue(fetcher.show());
        // Dismissal is delivered through the main looper, so "close" only appears after this
        // drain.
        idle();
        assertEquals(Arrays.asList("close"), events);
    }

    @Test
    public void rewardVideoRewardsOnCompletionThenCloses() throws Exception {
        hub("2", "fb_rewardvideoID", "fr").build();
        RewardAdFetcher fetcher = RewardAdFetcher.get();
        // Both callbacks go to the same list, so the assertion below also proves the reward comes
        // before the close.
        fetcher.setAdOpenListener(new RewardAdOpenListener() {
            public void onReward() { events.add("reward"); }
            public void onClose() { events.add("close"); }
        });
        idle();
        assertTrue(fetcher.show());
        idle();
        assertEquals(Arrays.asList("reward", "close"), events);
    }

    @Test
    public void bannerHeightFollowsBannerSize() throws Exception {
        hub("2", "fb_bannerID", "fb").build();
        FrameLayout small = new FrameLayout(app), large = new FrameLayout(app);
        // Requesting both sizes before idling starts both loads, so a single drain finishes them.
        // The later get calls then show what was loaded.
        BannerAdFetcher.get(BannerSize.Small);
        BannerAdFetcher.get(BannerSize.Large);
        idle();
        BannerAdFetcher.get(BannerSize.Small).show(small);
        BannerAdFetcher.get(BannerSize.Large).show(large);
        idle();
        // Each size maps to its own height in dp, converted to pixels: 50 dp for Small and 90 dp
        // for Large. The banner helper reaches the AdView, and the height is read from the
        // AdView's first child.
        assertEquals(DensityUtil.dpToPx(50), banner(small).getChildAt(0).getLayoutParams().height);
        assertEquals(DensityUtil.dpToPx(90), banner(large).getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void nativeAdIsBoundAndTheNextComesFromThePreloadedOne() throws Exception {
        // No ad-network placement IDs are given; the native placement comes from the
        // RequestParameter instead.
        hub("2").build();
        RequestParameter parameter = new RequestParameter();
        parameter.placementId = "fn";
        FrameLayout parent = new FrameLayout(app);
        View ad = adLayout();
        // The ad layout is added to parent and bound to the ad's texts, and callback() records
        // "loaded".
        NativeAd.loadAd(ad, parent, parameter, callback());
        idle();
        assertEquals(Arrays.asList("loaded"), events);
        assertSame(ad, parent.getChildAt(0));
        // texts() reads the first four children in order: headline, body, call to action, social
        // context.
        assertEquals("Test Ad|Placeholder ad of the Audience Network stand-in|Install Now|Sponsored", texts(ad));
        // Binding puts an AdChoicesView into the empty choices container created by adLayout().
        assertTrue(((ViewGroup) ad.findViewById(R.id.ad_choice_container)).getChildAt(0) instanceof AdChoicesView);

        View next = adLayout();
        NativeAd.loadAd(next, parent, parameter, callback());   // bound at once, no load to wait for
        assertSame(next, parent.getChildAt(0));
        assertEquals("Test Ad", ((TextView) next.findViewById(R.id.ad_headline)).getText().toString());
        // The second "loaded" is already recorded without idle(), because the preloaded ad calls
        // back synchronously.
        assertEquals(Arrays.asList("loaded", "loaded"), events);
    }

    @Test
    public void noFillPassesTheRequestToTheNextNetwork() throws Exception {
        hub("2,1", "fb_interstitialID", "fi", "interstitialID", "i").build();
        // Makes the Facebook loads report no fill, so the hub moves to the next entry in the "2,1"
        // order.
        AdSettings.setNoFill(true);
        InterstitialAdFetcher.get();
        idle();
        assertTrue(InterstitialAdFetcher.get().isLoaded());   // filled by AdMob
    }

    /**
     * The container holds one wrapper ViewGroup, and that wrapper holds the AdView as its first
     * child.
     */
    private static AdView banner(ViewGroup container) {
        return (AdView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    /**
     * Builds the layout the native binder looks up by id. The four TextViews must be children 0 to
     * 3 in this order, because texts() reads them by index.
     */
    private View adLayout() {
        LinearLayout layout = new LinearLayout(app);
        for (int id : new int[]{R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action, R.id.ad_social_context}) {
            TextView text = new TextView(app);
            text.setId(id);
            layout.addView(text);
        }
        // The media and icon views must be the Facebook view types, since the binder fills them
        // with ad content.
        View media = new MediaView(app), icon = new AdIconView(app), choices = new FrameLayout(app);
        media.setId(R.id.ad_media_fb);
        icon.setId(R.id.ad_icon_fb);
        choices.setId(R.id.ad_choice_container);
        layout.addView(media);
        layout.addView(icon);
        layout.addView(choices);
        return layout;
    }

    /**
     * Joins the first four children with "|". For example, headline "Test Ad" and call to action
     * "Install Now" appear as the first and third fields.
     */
    private static String texts(View ad) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            s.append(i > 0 ? "|" : "").append(((TextView) ((ViewGroup) ad).getChildAt(i)).getText());
        }
        return s.toString();
    }

    private Callback callback() {
        return new Callback() {
            public void onAdLoaded(View adView) { events.add("loaded"); }
            public void onLoadError() { events.add("error"); }
        };
    }

    /**
     * Runs every task queued on the paused main looper, which is where ad loads and callbacks are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
