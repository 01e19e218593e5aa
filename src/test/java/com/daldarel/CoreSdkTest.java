/*
 * Robolectric tests of the Sdk entry points: init and remote config with change listeners, log
 * scopes as bit masks that gate Logger output, the privacy policy link, Facebook event logging and
 * HttpCallback's sorting of OkHttp responses. Tests that need init use TestSupport.initSdk, which
 * sets the server values and idles the main looper so the fetched config is applied before the
 * asserts.
 */
package com.daldarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.daldarel.util.AppInitializer;
import com.daldarel.util.Logger;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import okhttp3.ConnectionPool;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initLoadsDefaultsThenFetchedValuesAndTellsListeners() {
        TestSupport.initSdk(Collections.<String, String>emptyMap());
        assertNotNull(Sdk.okHttpClient);
        assertNotNull(Sdk.picasso);
        assertSame(app, AppInitializer.getContext());
        // With no server values the shipped defaults apply: adOrder reads 1 and VIP is off.
        assertEquals("1", Sdk.getRemoteConfig().getString("adOrder"));
        assertFalse(Sdk.isVipActivate());

        final List<String> told = new ArrayList<>();
        Sdk.RemoteFetchSuccess listener = config -> told.add(config.getString("vipActivate"));
        Sdk.register(listener);
        // A second init with a server value tells the registered listener once, with the fetched
        // value.
        TestSupport.initSdk(Collections.singletonMap("vipActivate", "true"));
        assertTrue(Sdk.isVipActivate());
        assertEquals(Collections.singletonList("true"), told);

        Sdk.unregister(listener);
        // After unregister, a further init puts the value back to the default while the listener's
        // list stays at one entry.
        TestSupport.initSdk(Collections.<String, String>emptyMap());
        assertFalse(Sdk.isVipActivate());
        assertEquals(1, told.size());
        // A config resource id of 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> Sdk.init(app, 0, false));
    }

    @Test
    public void logScopesDecideWhatLoggerWrites() {
        Sdk.clearLogScopes();
        Sdk.addLogScope(Sdk.LOG_SHARE);
        assertTrue(Sdk.loggable(Sdk.LOG_SHARE));
        // loggable needs every bit of the mask: only SHARE is on, so SHARE|IAB is not loggable
        // yet.
        assertFalse(Sdk.loggable(Sdk.LOG_SHARE | Sdk.LOG_IAB));
        Sdk.addLogScopes(Sdk.LOG_IAB, Sdk.LOG_FB_ANALYTIC);
        assertTrue(Sdk.loggable(Sdk.LOG_SHARE | Sdk.LOG_IAB));
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
        Logger.log(Sdk.LOG_IAB, "T", "on");
        Logger.log(Sdk.LOG_RATE, "T", "off");
        Sdk.clearLogScopes();
        assertFalse(Sdk.loggable(Sdk.LOG_SHARE));
        Logger.log(Sdk.LOG_IAB, "T", "cleared");
        Logger.logError("T", "e");
        Logger.logWarning("T", "w");
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sdk.T")) {
            msgs.add(item.msg);
        }
        // Only the IAB message logged while its scope was on reaches the log, plus the error and
        // warning, which are written even with every scope cleared; all carry the Sdk. tag prefix.
        assertEquals(Arrays.asList("on", "e", "w"), msgs);
    }

    @Test
    public void privatePolicyOpensUrlOnlyWhenSomethingCanOpenIt() {
        String url = "https://example.com/privacy";
        Sdk.privatePolicy(app, url);
        // No activity handles the url yet, so nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        // Even with a browser present, an empty url starts nothing.
        Sdk.privatePolicy(app, "");
        assertNull(shadowOf(app).getNextStartedActivity());
        Sdk.privatePolicy(app, url);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void fbAnalyticsHandsEventToLogger() {
        FBAnalytics.get(app).logEvent("level_done");
        List<String> events = AppEventsLogger.getLoggedEvents();
        assertEquals("level_done", events.get(events.size() - 1));
    }

    @Test
    public void httpCallbackSortsResponses() throws Exception {
        TestSupport.initSdk(Collections.<String, String>emptyMap());
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(3);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                results.add("ok " + response.code());
                response.close();
            }

            @Override
            public void onError(Object error) {
                results.add("error " + error);
            }
        };
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hi"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        server.start();
        // Served in order: the 200 goes to onSuccess, the 404 to onError with the status message
        // MockWebServer gives client errors.
        for (String expected : new String[]{"ok 200", "error Client Error"}) {
            Sdk.okHttpClient.newCall(new Request.Builder().url(server.url("/")).build()).enqueue(callback);
            assertEquals(expected, results.poll(10, TimeUnit.SECONDS));
        }
        // The error's body is closed, so its connection goes back to the pool.
        ConnectionPool pool = Sdk.okHttpClient.connectionPool();
        TestSupport.idleUntil(() -> pool.idleConnectionCount() == pool.connectionCount());
        server.shutdown();
        // With the server shut down the call fails, and the failure also reaches onError.
        Sdk.okHttpClient.newCall(new Request.Builder().url(server.url("/")).build()).enqueue(callback);
        assertTrue(results.poll(10, TimeUnit.SECONDS).startsWith("error "));
    }
}
