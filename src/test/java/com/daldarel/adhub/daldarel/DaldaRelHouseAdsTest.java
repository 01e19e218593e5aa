/*
 * Robolectric tests for the house-ad source that adOrder "3" selects: a MockWebServer serves JSON
 * ad lists, image bytes for .png paths and fake video bytes for .mp4 paths. It records each
 * requested path, so the tests can wait for image downloads, impression requests and
 * click-tracking requests. Each test resets the ad statics, builds the hub against the server's
 * lists, and then drives the interstitial, reward video, native ad or floating video through
 * Robolectric activities and the shadows of the looper, the window manager and the media player.
 * The listeners add each callback to events, so the order of the callbacks can be checked.
 * tearDown waits until the SDK has no background work left before it shuts down the server.
 */
package com.daldarel.adhub.daldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.daldarel.Sdk;
import com.daldarel.TestSupport;
import com.daldarel.adhub.AdHubTestSupport;
import com.daldarel.adhub.AdListener;
import com.daldarel.adhub.Callback;
import com.daldarel.adhub.InterstitialAdFetcher;
import com.daldarel.adhub.MediaViewAdapterView;
import com.daldarel.adhub.NativeAd;
import com.daldarel.adhub.R;
import com.daldarel.adhub.RequestParameter;
import com.daldarel.adhub.RewardAdFetcher;
import com.daldarel.adhub.RewardAdVideoAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class DaldaRelHouseAdsTest {
    /**
     * The click url already has a referrer parameter, and assertClickOpened expects ad_id and
     * from_package to be appended inside that decoded referrer value.
     */
    private static final String CLICK_URL = "http://store.test/app?id=x&referrer=utm_source%3Dhouse";
    /**
     * The body returned for any request whose path ends in .png, so that image loads get an image
     * to decode.
     */
    private static final ByteString PNG = ByteString.decodeBase64(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher runs on the server's own threads while the tests read on the main thread,
     * which is why both lists are copy-on-write.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Maps a request path to its JSON body. A test may replace an entry before calling hub(), as
     * appAdsAreShownInTurn does.
     */
    private final Map<String, String> lists = new HashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Exact list paths are matched first, then .png, then .mp4. Every other path, such as
        // /imp7 or /click7, gets an empty body, because those requests only need to be recorded.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (lists.containsKey(path)) {
                    return new MockResponse().setBody(lists.get(path));
                }
                if (path.endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(PNG));
                }
                return new MockResponse().setBody(path.endsWith(".mp4") ? "video-bytes" : "");
            }
        });
        server.start();
        // apps.json has only ad 7, which has no video. videos.json has ad 1 without video and ad 2
        // with video, and the reward test expects ad 2, so ads without video are skipped for
        // video. novideo.json and empty.json cover the cases where no usable ad exists.
        lists.put("/apps.json", "{\"data\":[" + ad(7, false) + "]}");
        lists.put("/videos.json", "{\"data\":[" + ad(1, false) + "," + ad(2, true) + "]}");
        lists.put("/novideo.json", "{\"data\":[" + ad(1, false) + "]}");
        lists.put("/empty.json", "{\"status\":\"ok\",\"data\":[]}");
        // Runs after server.start() and before any test builds a hub, so each test starts with no
        // fetchers and no remote listeners left over from an earlier test.
        AdHubTestSupport.reset();
        // A browser, so the click url can be opened.
        ComponentName browser = new ComponentName("test.browser", "test.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // The filter matches the ACTION_VIEW intent for the http click url, so a click finds an
        // activity to resolve to.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Reloads started by the last callbacks finish before the server goes.
        int[] calm = {0};
        // Counts quiet checks in a row and starts again at 0 on any busy check, so it needs five
        // quiet checks in a row before the server stops. A one-element array is used because the
        // lambda cannot assign a local variable.
        TestSupport.idleUntil(() -> (calm[0] = quiet() ? calm[0] + 1 : 0) >= 5);
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Builds one ad's JSON. The impression url is /imp<id> and the click-tracking url is
     * /click<id>, so each ad's tracking can be told apart. ad_video is added only when video is
     * true.
     */
    private String ad(int id, boolean video) {
        return "{\"id\":" + id + ",\"ad_title\":\"Title " + id + "\",\"ad_descr\":\"Body " + id
                + "\",\"ad_cta\":\"Get " + id + "\",\"ad_img\":\"" + url("/img.png")
                + "\",\"ad_img_icon\":\"" + url("/icon.png") + "\",\"ad_click_url\":\"" + CLICK_URL
                + "\",\"ad_impression_track_url\":\"" + url("/imp" + id)
                + "\",\"ad_click_track_url\":\"" + url("/click" + id) + "\""
                + (video ? ",\"ad_video\":\"" + url("/clip.mp4") + "\"" : "") + "}";
    }

    /** No SDK work left on a background thread. */
    private boolean quiet() {
        // okHttpClient may still be null if no request has created it yet, and in that case only
        // the thread pool is checked.
        return ((ThreadPoolExecutor) Sdk.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && (Sdk.okHttpClient == null || Sdk.okHttpClient.dispatcher().runningCallsCount() == 0);
    }

    private void hub(String appList, String videoList) throws Exception {
        // adOrder "3" puts only the house source in the chain. The app list feeds interstitial and
        // native ads, and the video list feeds reward and floating video.
        AdHubTestSupport.hub("3").setDaldaRelAdSource(url(appList)).setVideoAdSource(url(videoList)).build();
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Runs the main looper first, so that any startActivity call that was posted has happened.
        // getNextStartedActivity returns null once every started intent has been taken.
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The click opened the ad's click url with ad id and package in the referrer. */
    private void assertClickOpened(int adId) {
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("store.test", view.getData().getHost());
        assertEquals("utm_source=house&ad_id=" + adId + "&from_package=" + app.getPackageName(),
                view.getData().getQueryParameter("referrer"));
        // The click-tracking request is sent in the background, so the test waits until
        // /click<adId> reaches the server.
        TestSupport.idleUntil(() -> paths.contains("/click" + adId));
    }

    private AdListener interstitialListener() {
        return new AdListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onError() { events.add("error"); }
            public void onClose() { events.add("close"); }
        };
    }

    private RewardAdVideoAdListener rewardListener() {
        return new RewardAdVideoAdListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onError() { events.add("error"); }
            public void onClose() { events.add("close"); }
            public void onReward() { events.add("reward"); }
        };
    }

    @Test
    public void interstitialShowsNextAppAdTracksAndCloses() throws Exception {
        hub("/apps.json", "/videos.json");
        InterstitialAdFetcher fetcher = InterstitialAdFetcher.get();
        fetcher.setAdOpenListener(interstitialListener());
        // showImmediately is only called once the fetcher reports a loaded ad.
        TestSupport.idleUntil(fetcher::isLoaded);
        assertTrue(fetcher.showImmediately());

        Intent started = nextStarted();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        // Builds the ad screen from the intent that was actually started, so the ad it shows comes
        // from the intent's extras.
        Activity screen = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
        assertEquals("Title 7", ((TextView) screen.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body 7", ((TextView) screen.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Get 7", ((Button) screen.findViewById(R.id.ad_call_to_action)).getText().toString());
        TestSupport.idleUntil(() -> paths.contains("/img.png") && paths.contains("/icon.png"));
        // Downloading the images does not send the impression. It is only sent after about 1200 ms
        // of main-looper time.
        assertFalse(paths.contains("/imp7"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        TestSupport.idleUntil(() -> paths.contains("/imp7"));

        screen.findViewById(R.id.ad_call_to_action).performClick();
        assertClickOpened(7);
        screen.findViewById(R.id.close).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // The open listener received only close: the click fired no callback.
        assertEquals(Arrays.asList("close"), events);
    }

    @Test
    public void appAdsAreShownInTurn() throws Exception {
        lists.put("/apps.json", "{\"data\":[" + ad(7, false) + "," + ad(8, false) + "]}");
        hub("/apps.json", "/videos.json");
        InterstitialAdFetcher fetcher = InterstitialAdFetcher.get();
        // With ads 7 and 8, three shows give 7, 8, 7, so the list is used in turn and wraps round
        // to the start. Each show needs a new load first.
        for (int id : new int[]{7, 8, 7}) {
            TestSupport.idleUntil(fetcher::isLoaded);
            assertTrue(fetcher.showImmediately());
            assertEquals(id, ((Ad) nextStarted().getParcelableExtra("ad")).id);
        }
    }

    @Test
    public void rewardVideoRewardsOnlyAfterPlaybackAndDeletesTheVideo() throws Exception {
        hub("/apps.json", "/videos.json");
        RewardAdFetcher fetcher = RewardAdFetcher.get();
        fetcher.setAdOpenListener(rewardListener());

        // Closed early: a dialog asks, and closing gives onClose only.
        TestSupport.idleUntil(fetcher::isLoaded);
        assertTrue(fetcher.showImmediately());
        Intent started = nextStarted();
        // The reward screen reads its ad from the extra key "AD", while the interstitial screen
        // uses "ad".
        Ad ad = started.getParcelableExtra("AD");
        assertEquals(2, ad.id);
        File video = new File(ad.videoPath);
        // The video is downloaded into cacheDir/video before the ad counts as loaded, and the
        // VideoView plays that local path.
        assertEquals(new File(app.getCacheDir(), "video"), video.getParentFile());
        assertTrue(video.exists());
        Activity screen = Robolectric.buildActivity(RewardVideoActivity.class, started).setup().get();
        VideoView videoView = screen.findViewById(R.id.video);
        assertEquals(ad.videoPath, shadowOf(videoView).getVideoURIString());
        // Closing before the video ends opens a confirmation dialog instead of finishing the
        // screen. The negative button then finishes it with close only, and the cached video file
        // is deleted.
        screen.findViewById(R.id.close).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("close"), events);
        assertFalse(video.exists());

        // Watched to the end: install opens the click url; close gives onReward, then onClose.
        TestSupport.idleUntil(fetcher::isLoaded);
        assertTrue(fetcher.showImmediately());
        started = nextStarted();
        video = new File(((Ad) started.getParcelableExtra("AD")).videoPath);
        ActivityController<RewardVideoActivity> controller =
                Robolectric.buildActivity(RewardVideoActivity.class, started).setup();
        screen = controller.get();
        // The install button opens the click url while the video is still on screen.
        screen.findViewById(R.id.install).performClick();
        assertClickOpened(2);
        videoView = screen.findViewById(R.id.video);
        // A new prepare (back from the background) cancels the countdown of the one before.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // The private countdownTask is read by reflection before the second onPrepared, so the
        // test can check that the earlier task was cancelled.
        Field countdownTask = RewardVideoActivity.class.getDeclaredField("countdownTask");
        countdownTask.setAccessible(true);
        Future<?> countdown = (Future<?>) countdownTask.get(screen);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(countdown.isCancelled());
        // Completing playback and then closing needs no dialog. It adds reward and then close
        // after the first pass's close.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        screen.findViewById(R.id.close).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("close", "reward", "close"), events);
        assertFalse(video.exists());
        // Destroys the activity so that its countdown and player do not carry into the next test.
        controller.destroy();
    }

    @Test
    public void nativeAdBindsIntoCallersLayoutInsideAdWrapperView() throws Exception {
        hub("/apps.json", "/videos.json");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout adView = new LinearLayout(activity);
        adView.setOrientation(LinearLayout.VERTICAL);
        // Builds the caller's own native layout with the ids that the binder fills: headline,
        // body, call to action, icon and media.
        for (int id : new int[]{R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action}) {
            TextView text = new TextView(activity);
            text.setId(id);
            adView.addView(text, 200, 50);
        }
        ImageView icon = new ImageView(activity);
        icon.setId(R.id.ad_icon);
        adView.addView(icon, 50, 50);
        MediaViewAdapterView media = new MediaViewAdapterView(activity);
        media.setId(R.id.ad_media);
        adView.addView(media, 200, 100);
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        final List<View> loaded = new ArrayList<>();
        // A null request parameter is passed, and the house source serves ad 7 from apps.json.
        NativeAd.loadAd(adView, parent, null, new Callback() {
            public void onAdLoaded(View view) { loaded.add(view); }
            public void onLoadError() { events.add("error"); }
        });
        TestSupport.idleUntil(() -> !loaded.isEmpty());

        // The callback receives the caller's own view, and the view added to parent is an
        // AdWrapperView holding that view as its first child.
        assertSame(adView, loaded.get(0));
        AdWrapperView wrapper = (AdWrapperView) parent.getChildAt(0);
        assertSame(adView, wrapper.getChildAt(0));
        assertEquals("Title 7", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body 7", ((TextView) adView.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Get 7", ((TextView) adView.findViewById(R.id.ad_call_to_action)).getText().toString());
        // The media view receives exactly one child, which is added for the ad image.
        assertEquals(1, media.getChildCount());
        TestSupport.idleUntil(() -> paths.contains("/img.png") && paths.contains("/icon.png"));
        // The same delay applies as for the interstitial: the impression is only sent after about
        // 1200 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        TestSupport.idleUntil(() -> paths.contains("/imp7"));
        adView.findViewById(R.id.ad_call_to_action).performClick();
        assertClickOpened(7);
    }

    @Test
    public void emptyListPassesOnAndAdsWithoutVideoAreLeftOut() throws Exception {
        // DaldaRel first, AdMob (its stand-in fills) next.
        AdHubTestSupport.hub("3,1", "interstitialID", "inter-unit", "rewardvideoID", "reward-unit")
                .setDaldaRelAdSource(url("/empty.json")).setVideoAdSource(url("/novideo.json")).build();
        // These are load listeners, so events gets "loaded" from whichever network fills.
        InterstitialAdFetcher.get().setAdLoadListener(interstitialListener());
        RewardAdFetcher.get().setAdLoadListener(rewardListener());
        // The adUnit is used only by the next network in the chain, because the house source needs
        // no unit id.
        RequestParameter nativeUnit = new RequestParameter();
        nativeUnit.adUnit = "native-unit";
        FrameLayout parent = new FrameLayout(app);
        NativeAd.loadAd(new FrameLayout(app), parent, nativeUnit, new Callback() {
            public void onAdLoaded(View view) { events.add("native loaded"); }
            public void onLoadError() { events.add("native error"); }
        });
        // The three loads finish in any order, which is why events is sorted before it is
        // compared.
        TestSupport.idleUntil(() -> events.size() == 3);
        assertEquals(Arrays.asList("loaded", "loaded", "native loaded"), sorted(events));
        assertTrue(paths.containsAll(Arrays.asList("/empty.json", "/novideo.json")));
        // A native ad from the house source would be wrapped in an AdWrapperView, so this shows
        // the native ad came from the next network.
        assertFalse(parent.getChildAt(0) instanceof AdWrapperView);
        InterstitialAdFetcher.get().showImmediately();
        RewardAdFetcher.get().showImmediately();
        Intent started;
        // Takes every started intent until none is left, and checks that none of them opens an
        // activity in the house-ad package.
        while ((started = nextStarted()) != null) {
            assertFalse(String.valueOf(started.getComponent()).contains(".adhub.daldarel."));
        }
    }

    /**
     * The floating window is added directly to the activity's window manager. Returns null once it
     * has been removed.
     */
    private AdWrapperView floatingWindow(Activity activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            if (view instanceof AdWrapperView) {
                return (AdWrapperView) view;
            }
        }
        return null;
    }

    private FloatingVideo loadedFloatingVideo(boolean floatingVideoOn, FloatingVideo.Config config) {
        // floatingVideoOn reaches the code as a remote value through initSdk.
        TestSupport.initSdk(Collections.singletonMap("floatingVideoOn", String.valueOf(floatingVideoOn)));
        FloatingVideo floating = FloatingVideo.get(app, url("/videos.json"), config);
        floating.load();
        // When the flag is on, loading ends with downloading the clip. When it is off, only the
        // list is fetched, so the wait stops there, once no background work is left.
        String last = floatingVideoOn ? "/clip.mp4" : "/videos.json";
        TestSupport.idleUntil(() -> paths.contains(last) && quiet());
        idle();
        return floating;
    }

    @Test
    public void floatingVideoShowsMutedOpensClickUrlAndCloses() throws Exception {
        FloatingVideo.Config config = new FloatingVideo.Config();
        config.setCloseAfterClick(true);
        FloatingVideo floating = loadedFloatingVideo(true, config);
        assertTrue(floating.isLoaded());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        floating.attachTo(activity);
        floating.show(200, 300);
        idle();
        assertTrue(floating.isShowing());
        AdWrapperView window = floatingWindow(activity);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertTrue(params.width > 0 && params.height > 0);
        // The window is centred on the point passed to show, so x is 200 minus half the width and
        // y is 300 minus half the height.
        assertEquals(200 - params.width / 2, params.x);
        assertEquals(300 - params.height / 2, params.y);
        VideoView videoView = window.findViewById(R.id.video);
        MediaPlayer player = new MediaPlayer();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(videoView.isPlaying());
        // The video plays as soon as it is prepared, and the left volume is 0, so it plays muted.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        // With closeAfterClick, a click opens the click url and closes the window.
        window.getChildAt(0).performClick();
        assertClickOpened(2);
        assertFalse(floating.isShowing());
        assertNull(floatingWindow(activity));

        // The next ad is loaded after each show; close() removes its window.
        TestSupport.idleUntil(() -> quiet() && floating.isLoaded());
        floating.show(200, 300);
        idle();
        assertNotNull(floatingWindow(activity));
        floating.close();
        idle();
        assertFalse(floating.isShowing());
        assertNull(floatingWindow(activity));
    }

    @Test
    public void floatingVideoOffLoadsNoVideo() throws Exception {
        FloatingVideo floating = loadedFloatingVideo(false, null);
        // With the flag off, the video is never fetched, and the floating video is neither loading
        // nor loaded.
        assertFalse(floating.isLoading());
        assertFalse(floating.isLoaded());
        assertFalse(paths.contains("/clip.mp4"));
    }
}
