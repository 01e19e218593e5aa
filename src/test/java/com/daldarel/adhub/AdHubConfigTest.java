/*
 * Checks that AdHub.build reads its settings from the remote values that AdHubTestSupport.hub
 * passes to Sdk.init, and that a later Sdk.init makes an already built hub read them again. It
 * also checks that the AdMob id lists rotate and keep their place across rebuilds, and that test
 * ids and the test device are applied. chain reads the central loader's private adapters list by
 * reflection, so each test can see which networks are in the chain and in what order.
 */
package com.daldarel.adhub;

import static com.daldarel.adhub.AdHubTestSupport.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.daldarel.TestSupport;
import com.daldarel.adhub.network.AdNetwork;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHubConfigTest {

    @Test
    public void buildParsesRemoteValuesAndLaterFetchReparses() throws Exception {
        // adOrder "1,x,2" gives [AdMobNetwork, FacebookAdNetwork], so the unknown token x adds no
        // network. Interval values are in seconds and are read back in milliseconds (30 gives
        // 30000). A frequency denominator of 0 is read back as 1.
        AdHub h = hub("1,x,2", "adInterval", "30", "adVideoInterval", "5", "adFrequencyDenominator", "0",
                "rewardFrequencyDenominator", "4", "bannerID", "b", "fb_interstitialID", "fi").build();
        assertEquals("[AdMobNetwork, FacebookAdNetwork]", chain(h));
        assertEquals(30000, h.getAdInterval());
        assertEquals(5000, h.getAdVideoInterval());
        assertEquals(1, h.getAdCDCount());
        assertEquals(4, h.getAdVideoCDCount());
        assertEquals("b", h.getAdMobBannerId());
        assertEquals("fi", h.getFbInterstitialId());

        // A second initSdk with only adOrder acts as a later remote fetch on the same hub h. Keys
        // it leaves out fall back, so the reward denominator becomes 1 and the banner id becomes
        // empty.
        TestSupport.initSdk(Collections.singletonMap("adOrder", "2"));
        assertEquals("[FacebookAdNetwork]", chain(h));
        assertEquals(1, h.getAdVideoCDCount());
        assertEquals("", h.getAdMobBannerId());
    }

    @Test
    public void idListRotationIsSavedAcrossRestarts() throws Exception {
        // The space in " i1" is expected to be trimmed, because the second call returns exactly
        // "i1".
        String[] remote = {"idList", "true", "interstitialIDList", "i0, i1,i2", "rewardvideoIDList", "r0,r1"};
        AdHub h = hub("1", remote).build();
        assertEquals("i0", h.getAdMobInterstitialId());
        assertEquals("i1", h.getAdMobInterstitialId());
        assertEquals("r0", h.getAdMobRewardVideoId());

        // reset clears the statics but not the saved preferences, so the rebuilt hub resumes at i2
        // and then wraps round to i0. The reward list also resumes, at r1.
        h = hub("1", remote).build();
        assertEquals("i2", h.getAdMobInterstitialId());
        assertEquals("i0", h.getAdMobInterstitialId());
        assertEquals("r1", h.getAdMobRewardVideoId());

        // With no list, the single id is used.
        h = hub("1", "idList", "true", "interstitialID", "i").build();
        assertEquals("i", h.getAdMobInterstitialId());
    }

    @Test
    public void useTestIdReadsTestKeysAndDeviceIsAddedAsTestDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives ANDROID_ID a value, so that Util.getAndroidIdFromSetting returns an id that can be
        // looked for among the request's test devices.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // useTestId(true) makes the getters return the test_ keys, so "real" is passed over.
        AdHub h = hub("1", "interstitialID", "real", "test_interstitialID", "test-i", "test_bannerID", "test-b")
                .useTestId(true).autoAdMobTestDeviceId().build();
        assertEquals("test-i", h.getAdMobInterstitialId());

        // Asking for a Small banner fetcher and then running the main looper lets its request
        // reach MobileAds, and MobileAds.getLastRequest then returns that request.
        BannerAdFetcher.get(BannerSize.Small);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MobileAds.getLastRequest().getTestDevices().contains(Util.getAndroidIdFromSetting(app)));
    }

    private static String chain(AdHub h) throws Exception {
        // The field named adapters is looked up on the loader's runtime class, so renaming that
        // field breaks every chain assertion.
        Field f = h.getCentralLoader().getClass().getDeclaredField("adapters");
        f.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object network : (List<?>) f.get(h.getCentralLoader())) {
            names.add(((AdNetwork) network).getClass().getSimpleName());
        }
        return names.toString();
    }
}
