/*
 * Robolectric tests drive the rating screen that Rater starts: the star rating and its submit
 * button, the switch to the feedback form, and the feedback POST. setUp starts a MockWebServer,
 * points the static RateActivity.feedbackUrl at it, and launches the activity from the intent
 * Rater.rate fires. The tests rate with the bar, click the views, and check the visible dialogs,
 * toasts, started intents and the form body recorded by the server. The last test also runs with
 * Sdk.okHttpClient set to null and restores it afterwards.
 */
package com.daldarel.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldarel.Sdk;
import com.daldarel.TestSupport;
import com.daldarel.adhub.R;
import com.willy.ratingbar.BaseRatingBar;

import java.net.URLDecoder;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private RateActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.initSdk(Collections.<String, String>emptyMap());
        server.start();
        // The static URL is pointed at this test's server before launch, so every feedback post is
        // recorded here.
        RateActivity.feedbackUrl = server.url("/feedback.php").toString();
        launch();
    }

    private void launch() {
        // Rater.rate does not open the screen directly. It fires an intent, and launch builds the
        // activity from that intent.
        Rater.rate(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(RateActivity.class, started).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void rateAndSubmit(float rating) {
        ((BaseRatingBar) view(R.id.rating_bar)).setRating(rating);
        view(R.id.submit).performClick();
    }

    private String label() {
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    @Test
    public void titleNamesAppAndSubmitWaitsForRating() {
        assertEquals("Rate " + label(), ((TextView) view(R.id.title)).getText().toString());
        // Submit starts disabled and is enabled only while the rating is above zero.
        assertFalse(view(R.id.submit).isEnabled());
        BaseRatingBar bar = view(R.id.rating_bar);
        bar.setRating(0.5f);
        assertTrue(view(R.id.submit).isEnabled());
        bar.setRating(0f);
        assertFalse(view(R.id.submit).isEnabled());
    }

    @Test
    public void fiveOpensStoreLowerOpensFeedbackAndCancelsGoBackOrFinish() {
        rateAndSubmit(5f);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A rating of five opens the store page for this app's package and does not finish the
        // screen.
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());
        assertFalse(activity.isFinishing());

        rateAndSubmit(4.5f); // truncated to 4: not a five
        assertEquals(View.GONE, view(R.id.rating_dialog).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.feedback_dialog).getVisibility());
        // A rating below five only swaps the dialogs and starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        view(R.id.feedback_cancel).performClick();
        assertEquals(View.VISIBLE, view(R.id.rating_dialog).getVisibility());
        assertEquals(View.GONE, view(R.id.feedback_dialog).getVisibility());
        // Cancelling the feedback form returns to the rating dialog without closing the screen.
        assertFalse(activity.isFinishing());

        view(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsCheckedThenPostedAndScreenCloses() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        rateAndSubmit(3f);
        view(R.id.feedback_submit).performClick();
        // Submitting an empty editor shows a toast and sends nothing.
        assertEquals("Please give some feedback! Thanks!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        EditText editor = view(R.id.editor);
        editor.setText("   ");
        // Text that is only whitespace disables submit, so the text must be trimmed before the
        // check.
        assertFalse(view(R.id.feedback_submit).isEnabled());
        editor.setText("  Too many ads ");
        assertTrue(view(R.id.feedback_submit).isEnabled());
        view(R.id.feedback_submit).performClick();

        // Finishing follows the network answer, so the test waits for it instead of asserting at
        // once.
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals("Thanks your feedback", ShadowToast.getTextOfLatestToast());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/feedback.php", request.getPath());
        String form = request.getBody().readUtf8();
        assertTrue(form, form.startsWith("content="));
        // The form is "content=" followed by URL-encoded JSON, and substring(8) skips those 8
        // characters.
        JSONObject json = new JSONObject(URLDecoder.decode(form.substring(8), "UTF-8"));
        assertEquals(5, json.length());
        // The float rating is sent as its string form, so 3f arrives as "3.0".
        assertEquals("3.0", json.getString("rating"));
        // The stored content is trimmed: "  Too many ads " becomes "Too many ads".
        assertEquals("Too many ads", json.getString("content"));
        // The date is the send time in epoch milliseconds, checked to within one minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(json.getString("date"))) < 60_000);
        assertEquals(app.getPackageName(), json.getString("package_name"));
        assertEquals(label(), json.getString("name"));
    }

    @Test
    public void failedSendOrNoClientStillThanksAndCloses() throws Exception {
        // The server answers 500, yet the screen still thanks the user and closes.
        server.enqueue(new MockResponse().setResponseCode(500));
        rateAndSubmit(1f);
        ((EditText) view(R.id.editor)).setText("Crashes");
        view(R.id.feedback_submit).performClick();
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals("Thanks your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());

        OkHttpClient client = Sdk.okHttpClient;
        // With no HTTP client, submitting finishes at once without a request; the finally block
        // restores the shared client for later tests.
        Sdk.okHttpClient = null;
        try {
            launch();
            rateAndSubmit(2f);
            ((EditText) view(R.id.editor)).setText("Slow");
            view(R.id.feedback_submit).performClick();
            assertTrue(activity.isFinishing());
            assertEquals("Thanks your feedback", ShadowToast.getTextOfLatestToast());
            // The count is still 1 from the earlier send, so no request was made without a client.
            assertEquals(1, server.getRequestCount());
        } finally {
            Sdk.okHttpClient = client;
        }
    }
}
