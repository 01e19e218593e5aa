package com.daldarel.adhub;

import com.daldarel.TestSupport;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Shared by the ad tests: clears the ad singletons and builds AdHub on given remote values. */
public final class AdHubTestSupport {
    private AdHubTestSupport() {
    }

    /**
     * Forgets every static the ad code keeps (hub, fetchers, remote-fetch listeners of earlier
     * hubs) and sets the ad stand-ins back to fill, played to the end. Saved preferences stay, so reset + hub again is a restart.
     */
    public static void reset() throws Exception {
        // These fields are named by string. A renamed field only fails here, with
        // NoSuchFieldException, when reset() runs.
        for (String name : new String[]{"com.daldarel.adhub.AdHub.instance",
                "com.daldarel.adhub.InterstitialAdFetcher.INSTANCE",
                "com.daldarel.adhub.RewardAdFetcher.INSTANCE",
                "com.daldarel.adhub.daldarel.FloatingVideo.INSTANCE"}) {
            field(name).set(null, null);
        }
        ((Map<?, ?>) field("com.daldarel.adhub.BannerAdFetcher.fetcherMap").get(null)).clear();
        ((Collection<?>) field("com.daldarel.Sdk.listeners").get(null)).clear();
        MobileAds.setNoFill(false);
        AdSettings.setNoFill(false);
        UnityMonetization.setNoFill(false);
        ShowAdPlacementContent.setFinishState(UnityAds.FinishState.COMPLETED);
    }

    /** reset(), then Sdk.init on these remote values ("key", "value", ...); build() the result. */
    public static AdHub.SingletonBuilder hub(String adOrder, String... keyValues) throws Exception {
        // Every call starts from a reset, so two hub() calls in one test act as an app restart.
        reset();
        Map<String, String> values = new HashMap<>();
        values.put("adOrder", adOrder);
        // keyValues must come in pairs, or keyValues[i + 1] is out of bounds. A later key
        // overwrites an earlier one, and that includes adOrder.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        TestSupport.initSdk(values);
        return AdHub.getSingletonBuilder(RuntimeEnvironment.getApplication());
    }

    private static Field field(String name) throws Exception {
        // Splits at the last dot: the part before it is the class name and the part after it is
        // the field.
        int dot = name.lastIndexOf('.');
        Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
        f.setAccessible(true);
        return f;
    }
}
