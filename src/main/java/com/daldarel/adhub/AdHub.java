/*
 * Holds the app's ad setup as a single shared instance that SingletonBuilder creates. The
 * constructor applies the test-device and AdMob settings and restores the saved id-rotation
 * positions. It then creates the AdNetworkManager and parses Firebase Remote Config, and registers
 * a callback that parses it again after each remote fetch. Parsing turns the comma-separated
 * adOrder value into a linked chain of AdNetwork adapters for the manager, and copies the ad ids,
 * intervals and frequency values. The id getters return test ids when useTestId is set, and rotate
 * interstitial and reward-video ids through remote lists whose positions are saved to
 * SharedPreferences.
 */
package com.daldarel.adhub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.daldarel.Sdk;
import com.daldarel.adhub.admob.AdMobNetwork;
import com.daldarel.adhub.facebook.FacebookAdNetwork;
import com.daldarel.adhub.network.AdNetwork;
import com.daldarel.adhub.network.AdNetworkManager;
import com.daldarel.adhub.daldarel.DaldaRelAdapter;
import com.daldarel.adhub.unity.UnityAdNetwork;
import com.daldarel.adhub.unity.UnityBannerLoadedListener;
import com.daldarel.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdHub {

    public static final String TAG = "AdHub";
    /**
     * Remote key holding comma-separated AdNetworkType numbers, e.g. "1,2" builds an AdMob adapter
     * followed by a Facebook one.
     */
    private static final String AD_ORDER = "adOrder";
    //admob config
    private static final String BANNER_ID = "bannerID";
    private static final String INTERSTITIAL_ID = "interstitialID";
    private static final String REWARD_VIDEO_ID = "rewardvideoID";
    //fb ad config
    private static final String FB_BANNER_ID = "fb_bannerID";
    private static final String FB_INTERSTITIAL_ID = "fb_interstitialID";
    private static final String FB_REWARD_VIDEO_ID = "fb_rewardvideoID";
    //unity ad config
    private static final String UNITY_BANNER_ID = "unity_bannerID";
    private static final String UNITY_INTERSTITIAL_ID = "unity_interstitialID";
    private static final String UNITY_REWARD_VIDEO_ID = "unity_rewardvideoID";

    /**
     * Remote boolean that turns on rotation through the two id lists below; the lists are
     * comma-separated strings.
     */
    private static final String ID_LIST = "idList";
    private static final String INTERSTITIAL_ID_LIST = "interstitialIDList";
    private static final String REWARD_VIDEO_ID_LIST = "rewardvideoIDList";
    /**
     * Interval values are read as seconds and stored multiplied by 1000.
     */
    private static final String AD_INTERVAL = "adInterval";
    /**
     * Frequency denominators are clamped to at least 1 after reading.
     */
    private static final String AD_CD_COUNT = "adFrequencyDenominator";
    private static final String AD_VIDEO_INTERVAL = "adVideoInterval";
    private static final String AD_VIDEO_CD_COUNT = "rewardFrequencyDenominator";
    /**
     * SharedPreferences keys storing the index of the next list id to hand out, so rotation
     * continues across launches.
     */
    private static final String INTERSTITIAL_ID_INDEX = "INTERSTITIAL_ID_INDEX";
    private static final String REWARD_VIDEO_ID_INDEX = "REWARD_VIDEO_ID_INDEX";
    private static final String SP_FILE_NAME = "adhub";
    /**
     * Prepended to a key name when useTestId is set, e.g. "test_bannerID".
     */
    private static final String TEST_PREFIX="test_";
    /**
     * Volatile so the double-checked locking in build() publishes a fully constructed instance.
     */
    private static volatile AdHub instance;
    /**
     * Static, yet assigned from the builder when the single instance is constructed.
     */
    public static boolean debugAdMob;
    public static String[] adMobTestDeviceId;
    public static String[] fbTestDeviceId;
    private AdNetworkManager centralLoader;
    private String admobBannerId;
    private String admobInterstitialId;
    private String admobRewardVideoId;
    private String fbBannerId;
    private String fbInterstitialId;
    private String fbRewardVideoId;
    private String unityBannerId;
    private String unityInterstitialId;
    private String unityRewardVideoId;
    /**
     * These stay 0 until a parse gets past a non-empty adOrder; after that the two counts are at
     * least 1 and the intervals are in milliseconds.
     */
    private long adCDCount;
    private long adInterval;
    private long adVideoCDCount;
    private long adVideoInterval;
    private Context context;
    /**
     * Returned directly by getUnityOnBannerLoadeds, so callers see and can change this same list.
     */
    private List<UnityBannerLoadedListener> onBannerLoads = new ArrayList<>();
    private List<String> interstitialIdList = new ArrayList<>();
    private List<String> rewardVideoIdList = new ArrayList<>();
    /**
     * Position of the next id in the matching list; it is advanced on each use and clamped on each
     * parse.
     */
    private int interstitialIdIndex;
    private int rewardVideoIdIndex;
    private final SharedPreferences sp;
    private boolean close;
    private String appAdSource;
    private boolean testAdMob;
    /**
     * False until a parse gets past a non-empty adOrder, so list rotation is off until then.
     */
    private boolean idList;
    private String videoAdSource;
    private UnityInitConfig unityInitConfig;
    private boolean useTestId=false;

    public boolean isClose() {
        return close;
    }

    public long getAdInterval() {
        return adInterval;
    }

    public long getAdCDCount() {
        return adCDCount;
    }

    public long getAdVideoCDCount() {
        return adVideoCDCount;
    }

    public long getAdVideoInterval() {
        return adVideoInterval;
    }

    /**
     * Order matters here: the saved indices must be read and centralLoader created before
     * parseConfigValue runs, because parsing clamps those indices and calls setLoadingOrder on the
     * loader.
     */
    private AdHub(SingletonBuilder builder) {
        this.context = builder.context;
        this.debugAdMob = builder.debugAdMob;
        this.adMobTestDeviceId = builder.adMobTestDeviceId;
        this.fbTestDeviceId = builder.fbTestDeviceId;
        if (this.fbTestDeviceId != null) {
            for (String id : fbTestDeviceId) {
                // Each listed Facebook test device is registered before any adapter exists.
                AdSettings.addTestDevice(id);
            }
        }
        testAdMob=builder.testAdMob;
        this.appAdSource = builder.daldarelAdSource;
        this.videoAdSource = builder.videoAdSource;
        this.unityInitConfig = builder.config;
        this.useTestId=builder.useTestId;
        // AdMob is initialised only when a non-empty app id was supplied.
        if (!TextUtils.isEmpty(builder.admobAppId)) {
            Logger.log(Sdk.LOG_ADHUB, TAG,"admob app id: " + builder.admobAppId);
            MobileAds.initialize(context, builder.admobAppId);
        }

        sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        interstitialIdIndex = sp.getInt(INTERSTITIAL_ID_INDEX, 0);
        rewardVideoIdIndex = sp.getInt(REWARD_VIDEO_ID_INDEX, 0);
        Logger.log(Sdk.LOG_ADHUB, TAG, "interstitial loaded index " + interstitialIdIndex);
        Logger.log(Sdk.LOG_ADHUB, TAG, "reward video loaded index " + rewardVideoIdIndex);

        centralLoader = new AdNetworkManager(this);
        parseConfigValue();
        // Runs parseConfigValue again after a remote fetch, so fresh values replace the current
        // ones.
        Sdk.register(new Sdk.RemoteFetchSuccess() {
            @Override
            public void fetch(FirebaseRemoteConfig config) {
                parseConfigValue();
            }
        });

    }

    /**
     * A test id takes precedence over everything else. With rotation on and a non-empty list, each
     * call returns the current entry and advances: for [a, b, c] at index 2 it returns c and
     * stores 0. Otherwise it returns the single remote id, which stays null until a parse gets
     * past adOrder.
     */
    public String getAdMobInterstitialId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+INTERSTITIAL_ID);
        }
        if (idList && interstitialIdList != null && interstitialIdList.size() > 0) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "interstitial id from list,index " + interstitialIdIndex);
            String id = interstitialIdList.get(interstitialIdIndex);
            // The modulo wraps the index back to the start after the last id.
            interstitialIdIndex = (interstitialIdIndex + 1) % interstitialIdList.size();
            // apply() saves the new index asynchronously, so the next launch resumes from it.
            sp.edit().putInt(INTERSTITIAL_ID_INDEX, interstitialIdIndex).apply();
            return id;
        }
        return admobInterstitialId;
    }

    /**
     * Same precedence and rotation as the interstitial getter, using the reward-video list and its
     * own saved index.
     */
    public String getAdMobRewardVideoId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+REWARD_VIDEO_ID);
        }
        if (idList && rewardVideoIdList != null && rewardVideoIdList.size() > 0) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "reward video id from list,index " + rewardVideoIdIndex);
            String id = rewardVideoIdList.get(rewardVideoIdIndex);
            rewardVideoIdIndex = (rewardVideoIdIndex + 1) % rewardVideoIdList.size();
            sp.edit().putInt(REWARD_VIDEO_ID_INDEX, rewardVideoIdIndex).apply();
            return id;
        }
        return admobRewardVideoId;
    }

    /**
     * Banner, Facebook and Unity ids are never rotated; each returns either its test id or its
     * single remote id.
     */
    public String getAdMobBannerId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+BANNER_ID);
        }
        return admobBannerId;
    }

    public String getFbInterstitialId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+FB_INTERSTITIAL_ID);
        }
        return fbInterstitialId;
    }

    public String getFbRewardVideoId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+FB_REWARD_VIDEO_ID);
        }
        return fbRewardVideoId;
    }

    public String getFbBannerId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+FB_BANNER_ID);
        }
        return fbBannerId;
    }

    public String getUnityInterstitialId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+UNITY_INTERSTITIAL_ID);
        }
        return unityInterstitialId;
    }

    public String getUnityRewardVideoId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+UNITY_REWARD_VIDEO_ID);
        }
        return unityRewardVideoId;
    }

    public String getUnityBannerId() {
        if(useTestId){
            return Sdk.getRemoteConfig().getString(TEST_PREFIX+UNITY_BANNER_ID);
        }
        return unityBannerId;
    }

    public AdNetworkManager getCentralLoader() {
        return centralLoader;
    }

    public boolean isTestAdMob() {
        return testAdMob;
    }

    public void registerUnityBannerLoaded(UnityBannerLoadedListener listener) {
        onBannerLoads.add(listener);
    }

    public void unregisterUnityBannerLoaded(UnityBannerLoadedListener listener) {
        onBannerLoads.remove(listener);
    }

    public List<UnityBannerLoadedListener> getUnityOnBannerLoadeds() {
        return onBannerLoads;
    }

    /**
     * Reads every setting from Firebase Remote Config. If adOrder is empty, or none of its entries
     * parse as integers, it returns early and leaves every field, including the ids and intervals,
     * at its previous value. Entries that are not numbers are skipped: "1,x,4" gives [1, 4].
     */
    private void parseConfigValue() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String orderStr = remoteConfig.getString(AD_ORDER);
        if (TextUtils.isEmpty(orderStr)) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "stop parse config,ad order is empty");
            return;
        }
        String[] orderStrs = orderStr.split(",");
        List<Integer> orderIntList = new ArrayList<>();
        for (int i = 0; i < orderStrs.length; i++) {
            try {
                orderIntList.add(Integer.parseInt(orderStrs[i]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (orderIntList.size() == 0) {
            Logger.log(Sdk.LOG_ADHUB, TAG, "stop parse config,ad order is empty");
            return;
        }
        int order[] = new int[orderIntList.size()];
        for (int i = 0; i < orderIntList.size(); i++) {
            order[i] = orderIntList.get(i);
        }
        List<AdNetwork> chain = buildChain(order);
        // If no entry maps to a known network, the chain is empty and the manager keeps its
        // previous loading order.
        if (chain != null && chain.size() > 0) {
            centralLoader.setLoadingOrder(chain);
        }
        // Seconds to milliseconds, e.g. 30 becomes 30000.
        adInterval = remoteConfig.getLong(AD_INTERVAL) * 1000;
        adVideoInterval = remoteConfig.getLong(AD_VIDEO_INTERVAL) * 1000;
        adCDCount = remoteConfig.getLong(AD_CD_COUNT);
        // A zero or negative denominator becomes 1.
        adCDCount = (adCDCount < 1) ? 1 : adCDCount;
        adVideoCDCount = remoteConfig.getLong(AD_VIDEO_CD_COUNT);
        adVideoCDCount = (adVideoCDCount < 1) ? 1 : adVideoCDCount;
        admobBannerId = remoteConfig.getString(BANNER_ID);
        admobInterstitialId = remoteConfig.getString(INTERSTITIAL_ID);
        admobRewardVideoId = remoteConfig.getString(REWARD_VIDEO_ID);
        fbBannerId = remoteConfig.getString(FB_BANNER_ID);
        fbInterstitialId = remoteConfig.getString(FB_INTERSTITIAL_ID);
        fbRewardVideoId = remoteConfig.getString(FB_REWARD_VIDEO_ID);
        unityBannerId = remoteConfig.getString(UNITY_BANNER_ID);
        unityInterstitialId = remoteConfig.getString(UNITY_INTERSTITIAL_ID);
        unityRewardVideoId = remoteConfig.getString(UNITY_REWARD_VIDEO_ID);

        String interstitialIdList = remoteConfig.getString(INTERSTITIAL_ID_LIST);
        // Blank entries are left out, so an empty or unset list stays empty and the getter falls
        // back to the single id.
        if (interstitialIdList != null) {
            // Cleared before refilling, so ids dropped from the remote list are not kept.
            this.interstitialIdList.clear();
            String[] split = interstitialIdList.split(",");
            for (String s : split) {
                if (!s.trim().isEmpty()) {
                    this.interstitialIdList.add(s.trim());
                }
            }
            // Keeps the saved index within the new list: a stored 5 with three ids becomes 2, and
            // an empty list gives max(0, -1) = 0.
            interstitialIdIndex = Math.max(0, Math.min(interstitialIdIndex, this.interstitialIdList.size() - 1));
        }
        String rewardVideoIdList = remoteConfig.getString(REWARD_VIDEO_ID_LIST);
        if (rewardVideoIdList != null) {
            this.rewardVideoIdList.clear();
            String split[] = rewardVideoIdList.split(",");
            for (String s : split) {
                if (!s.trim().isEmpty()) {
                    this.rewardVideoIdList.add(s.trim());
                }
            }
            rewardVideoIdIndex = Math.max(0, Math.min(rewardVideoIdIndex, this.rewardVideoIdList.size() - 1));
        }

        // The flag is set after both lists are rebuilt, so a getter that sees it true uses the new
        // lists.
        idList = remoteConfig.getBoolean(ID_LIST);

        Logger.log(Sdk.LOG_ADHUB, TAG, "AdHub remote config: " +
                "\nadOrder:" + Arrays.toString(order) +
                "\nadmobBannerId:" + admobBannerId +
                "\nadmobInterstitialId:" + admobInterstitialId +
                "\nadmobRewardVideoId:" + admobRewardVideoId +
                "\nfbBannerId:" + fbBannerId +
                "\nfbInterstitialId:" + fbInterstitialId +
                "\nfbRewardVideoId:" + fbRewardVideoId +
                "\nunityBannerId:" + unityBannerId +
                "\nunityInterstitialId:" + unityInterstitialId +
                "\nunityRewardVideoId:" + unityRewardVideoId +
                "\nidList:" + idList +
                "\ninterstitialIdList:" + listToString(this.interstitialIdList) +
                "\nrewardVideoIdList:" + listToString(this.rewardVideoIdList) +
                "\nadInterval:" + adInterval +
                "\nadVideoInterval:" + adVideoInterval +
                "\nadCDCount:" + adCDCount +
                "\nadVideoCDCount:" + adVideoCDCount
        );

    }

    /**
     * Joins elements with a trailing comma, e.g. [a, b] becomes "a,b,"; a null or empty list gives
     * "".
     */
    private <T> String listToString(List<T> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).toString());
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Creates one adapter per order entry, skipping unknown numbers and networks whose
     * requirements are not met; a repeated number creates a separate adapter each time. Returns
     * null for a null or empty order, otherwise a list that may be empty.
     */
    private List<AdNetwork> buildChain(int[] order) {
        if (order == null || order.length == 0) {
            return null;
        }
        List<AdNetwork> adapters = new ArrayList<>();
        for (int i = 0, length = order.length; i < length; i++) {
            AdNetwork ad = null;
            switch (order[i]) {
                case AdNetworkType.ADMOB:
                    ad = new AdMobNetwork(context);
                    break;
                case AdNetworkType.FACEBOOK:
                    ad = new FacebookAdNetwork(context);
                    break;
                case AdNetworkType.DALDAREL:
                    // DaldaRel needs both an app ad source and the shared OkHttp client from Sdk.
                    if (TextUtils.isEmpty(appAdSource)) {
                        ad = null;
                        Logger.log(Sdk.LOG_ADHUB, TAG, "app ad source is empty");
                        break;
                    }
                    if (Sdk.okHttpClient == null) {
                        ad = null;
                        Logger.log(Sdk.LOG_ADHUB, TAG, "okhttpclient is null");
                        break;
                    }
                    ad = new DaldaRelAdapter(context, appAdSource, videoAdSource);
                    break;
                case AdNetworkType.UNITY:
                    // Unity is added only above KitKat (API 19) and only when a UnityInitConfig
                    // was given to the builder.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && unityInitConfig != null) {
                        ad = new UnityAdNetwork(context, unityInitConfig);
                    } else {
                        ad = null;
                    }
                    break;
                default:
                    ad = null;
            }
            if (ad != null) {
                adapters.add(ad);
            }
        }
        // Links each adapter to the next one in list order; the last adapter gets no next adapter.
        AdNetwork last = null;
        for (AdNetwork current : adapters) {
            if (last != null) {
                last.setNextAdapter(current);
            }
            last = current;
        }
        return adapters;
    }


    public void setClose(boolean close) {
        this.close = close;
    }

    /**
     * Settings handed to UnityAdNetwork; without them the Unity entry in adOrder is skipped.
     */
    public static class UnityInitConfig {
        public Activity activity;
        public boolean test;
        public String unityApplicationId;
    }

    /**
     * Gathers settings for the single AdHub. They take effect only on the first build(); later
     * builds return the existing instance and ignore the builder's values.
     */
    public static class SingletonBuilder {
        private Context context;
        private boolean debugAdMob;
        private String admobAppId;
        private boolean testAdMob;
        private String[] adMobTestDeviceId;
        private String[] fbTestDeviceId;
        private String daldarelAdSource;
        private String videoAdSource;
        private UnityInitConfig config;
        private boolean useTestId;
        public SingletonBuilder useTestId(boolean useTestId){
            this.useTestId=useTestId;
            return this;
        }

        private SingletonBuilder(Context context) {
            // Keeps the application context, so the singleton does not hold on to a passed
            // Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Ignores its argument and changes nothing.
         */
        @Deprecated
        public SingletonBuilder log(boolean debug) {

            return this;
        }

        public SingletonBuilder debugAdMob(boolean debugAdMob) {
            this.debugAdMob = debugAdMob;
            return this;
        }

        /**
         * Stores the given ids in the static adMobTestDeviceId field; the overload below sets the
         * flag that isTestAdMob reports instead.
         */
        @Deprecated
        public SingletonBuilder autoAdMobTestDeviceId(String... adMobTestDeviceId) {
            this.adMobTestDeviceId = adMobTestDeviceId;
            return this;
        }
        public SingletonBuilder autoAdMobTestDeviceId() {
            this.testAdMob = true;
            return this;
        }

        public SingletonBuilder admobAppId(String admobAppId) {
            this.admobAppId = admobAppId;
            return this;
        }

        public SingletonBuilder fbTestDeviceId(String... fbTestDeviceId) {
            this.fbTestDeviceId = fbTestDeviceId;
            return this;
        }

        public SingletonBuilder setDaldaRelAdSource(String source) {
            daldarelAdSource = source;
            return this;
        }

        public SingletonBuilder setVideoAdSource(String videoAdSource) {
            this.videoAdSource = videoAdSource;
            return this;
        }

        public SingletonBuilder setUnityConfig(UnityInitConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Double-checked locking: the instance is created only once, even if several threads call
         * build() at the same time.
         */
        public AdHub build() {
            if (instance == null) {
                synchronized (AdHub.class) {
                    if (instance == null) {
                        instance = new AdHub(this);
                    }
                }
            }
            return instance;
        }

    }

    public static SingletonBuilder getSingletonBuilder(Context context) {
        return new SingletonBuilder(context);
    }

    /**
     * Returns null until build() has been called.
     */
    public static AdHub getBuildedInstance() {
        return instance;
    }


}
