/*
 * Sets up the library's shared services once at startup. init builds the OkHttp client and
 * Picasso, runs AppInitializer, starts Firebase Remote Config with defaults from a resource, and
 * begins a fetch. On fetch success the config is activated and every registered RemoteFetchSuccess
 * listener receives it; init registers one that rereads the vipActivate flag. Log output is gated
 * by a bitmask of scopes that callers test with loggable.
 */
package com.daldarel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.daldarel.http.OkHttpDownloader;
import com.daldarel.adhub.Util;
import com.daldarel.util.AppInitializer;
import com.daldarel.util.CacheUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Sdk {
    // Each scope is a single bit, combined with OR into logFlag. LOG_ALL_SCOPE sets every bit, so
    // adding it makes loggable true for any scope.
    public static final int LOG_ALL_SCOPE       = 0xFFFFFFFF;
    public static final int LOG_ADHUB           = 0x2;
    public static final int LOG_SHARE           = 0x4;
    public static final int LOG_GAME_CENTER     = 0x8;
    public static final int LOG_IAB             = 0x10;
    public static final int LOG_FB_ANALYTIC     = 0x20;
    public static final int LOG_RATE            = 0x40;
    public static final int LOG_NOTIFICATION    = 0x80;
    public static final int LOG_FLOATING_VIDEO        = 0x100;

    private static final String TAG = Sdk.class.getSimpleName();
    private static final String VIP_ACTIVATE = "vipActivate";
    // One day in seconds (24*60*60 = 86400), passed to fetch as the cache expiration.
    private static final int REMOTE_FETCH_INTERVAL = 24*60*60;

    private static FirebaseRemoteConfig firebaseRemoteConfig;
    public static ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
    private static boolean vipActivate = false;

    private static List<RemoteFetchSuccess> listeners = new CopyOnWriteArrayList<>();
    // Activation happens before the listener loop so that each listener reads the newly fetched
    // values rather than the previous ones.
    private static OnCompleteListener<Void> fetchSuccessListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
                Log.d(TAG, "fetch remote config success");
                firebaseRemoteConfig.activateFetched();
                for (RemoteFetchSuccess callback : listeners) {
                    callback.fetch(firebaseRemoteConfig);
                }
            } else {
                Log.d(TAG, "fetch remote config fail");
            }
        }
    };

    private static int logFlag = 0;

    public static OkHttpClient okHttpClient;
    public static Picasso picasso;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

        private static void parseConfig() {
        vipActivate = firebaseRemoteConfig.getBoolean(VIP_ACTIVATE);
        Log.d(TAG, "remote config: vipActivate: " + vipActivate);
    }

    // remoteConfig is the resource handed to setDefaults, and 0 is rejected. FirebaseApp is
    // initialized before getInstance. The closing parseConfig reads the defaults, or values
    // already activated, so isVipActivate has a value before the asynchronous fetch finishes.
    public static void init(Context context, int remoteConfig, boolean showHttpLog) {
        if (remoteConfig == 0) {
            throw new IllegalArgumentException("remoteConfig must be set");
        }

        // The application context is used from here on so that an Activity passed in is not
        // retained by the long-lived client, Picasso or Firebase.
        context = context.getApplicationContext();
        initHttpTool(context, showHttpLog);

        AppInitializer.init(context);

        FirebaseApp.initializeApp(context);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);

        firebaseRemoteConfig.setDefaults(remoteConfig);

        firebaseRemoteConfig
                .fetch(REMOTE_FETCH_INTERVAL)
                .addOnCompleteListener(fetchSuccessListener);

        listeners.add(new RemoteFetchSuccess() {
            @Override
            public void fetch(FirebaseRemoteConfig firebaseRemoteConfig) {
                parseConfig();
            }
        });

        parseConfig();
    }

    public static boolean isVipActivate() {
        return vipActivate;
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return firebaseRemoteConfig;
    }

    public interface RemoteFetchSuccess {
        void fetch(FirebaseRemoteConfig config);
    }

    public static void register(RemoteFetchSuccess remoteFetchSuccess) {
        listeners.add(remoteFetchSuccess);
    }

    public static void unregister(RemoteFetchSuccess remoteFetchSuccess) {
        // Matches by identity, not equals. The loop iterates over a snapshot of the copy-on-write
        // list, so removing inside it does not throw.
        for (RemoteFetchSuccess l : listeners) {
            if (l == remoteFetchSuccess) {
                listeners.remove(l);
            }
        }
    }

    public static void addLogScope(int scope) {
        // Facebook's APP_EVENTS logging is enabled only when the scope equals LOG_FB_ANALYTIC
        // exactly. A combined mask such as LOG_ALL_SCOPE sets the bit but leaves that behavior
        // off.
        if (scope == LOG_FB_ANALYTIC) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        logFlag |= scope;
    }

    public static void addLogScopes(int... scopes) {
        if (scopes.length == 0) {
            return;
        }
        for (int scope : scopes) {
            if (scope == LOG_FB_ANALYTIC) {
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            logFlag |= scope;
        }
    }

    public static void clearLogScopes() {
        logFlag = 0;
    }

    public static boolean loggable(int loggable) {
        // True only when all bits of the argument are set. For example, with logFlag 0x22,
        // loggable(0x2) gives 0x22 & 0x2 = 0x2, which is true, while loggable(0x6) gives 0x2,
        // which is false.
        return (logFlag & loggable) == loggable;
    }

    private static void initHttpTool(Context context, boolean logging) {
        // The first guard keeps a client built by an earlier init. The second leaves okHttpClient
        // and picasso null on API 19 and below.
        if (okHttpClient != null) {
            return;
        }
        
        if (filterOkHttp()) {
            return;
        }

        context = context.getApplicationContext();

        File cacheDir = new File(context.getCacheDir(), "okhttp");
        // Responses are cached on disk in "okhttp" under the app cache dir, with a size that
        // CacheUtil computes from that directory.
        Cache cache = new Cache(cacheDir, CacheUtil.calculateCacheSize(cacheDir));
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        httpLoggingInterceptor.setLevel(logging ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .cache(cache)
                .build();

        OkHttpDownloader okHttpDownloader = new OkHttpDownloader(okHttpClient);
        // Picasso loads images through the same client, so image requests share its cache, connect
        // timeout and logging interceptor.
        picasso = new Picasso.Builder(context)
                .downloader(okHttpDownloader)
                .indicatorsEnabled(false)
                .build();
    }

    public static boolean filterOkHttp() {
        return Build.VERSION.SDK_INT <= 19;
    }

    public static void privatePolicy(Context context, String url) {
        Util.disposeUrl(context, url);
    }
}
