/*
 * Robolectric tests drive GameCenter sign-in, score submission and leaderboard display on a built
 * Activity. Sign-in is played out by answering the activity-for-result intent that GameCenter
 * starts, then idling the main looper so the result reaches the callbacks. A Callbacks object
 * records callback names in calls. Each test begins signed out, with the leaderboard client's
 * static score list cleared. Score and leaderboard calls are checked both without an account and
 * after signing in as "player1".
 */
package com.daldarel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    /**
     * The instance is requested before setUp runs, and every test goes through this same
     * reference.
     */
    private final GameCenter gameCenter = GameCenter.getInstance(true);
    private Activity activity;
    private ShadowActivity shadow;
    private final List<String> calls = new ArrayList<>();
    private final Callbacks callbacks = new Callbacks();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
        // Signs out and idles before each test, so no account is left over from an earlier test.
        gameCenter.loginOut(activity);
        idle();
        // submittedScores is static, so it is cleared to keep scores from earlier tests out of the
        // assertions.
        LeaderboardsClient.submittedScores.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the sign-in screen: answers the intent the sign-in fragment started. */
    private void loginInteractive(int resultCode, Intent result) {
        gameCenter.loginInteractive(activity, callbacks);
        idle();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The started intent must carry RC_LOGIN so that GameCenter routes the result back to the
        // login callback.
        assertEquals(GameCenter.RC_LOGIN, started.requestCode);
        shadow.receiveResult(started.intent, resultCode, result);
        idle();
        // Once the result is handled, the helper fragment tagged "TAG" must be removed from the
        // activity.
        assertNull(activity.getFragmentManager().findFragmentByTag("TAG"));
    }

    private void signIn() {
        // A RESULT_OK answer with an account_id extra is what makes the account count as signed
        // in.
        loginInteractive(Activity.RESULT_OK, new Intent().putExtra("account_id", "player1"));
    }

    @Test
    public void loginSilentSucceedsOnlyWithSignedInAccount() {
        gameCenter.loginSilent(activity, callbacks);
        idle();
        // Without a prior sign-in, the silent login fails.
        assertEquals(Collections.singletonList("loginFail"), calls);

        signIn();
        calls.clear();
        gameCenter.loginSilent(activity, callbacks);
        // No idle() is needed here: with an account present, success is reported synchronously.
        assertEquals(Collections.singletonList("loginSuccess"), calls);
    }

    @Test
    public void loginInteractiveReportsScreenResultAndRemovesFragment() {
        // A cancelled sign-in screen reports "loginFail" and leaves no account.
        loginInteractive(Activity.RESULT_CANCELED, new Intent());
        assertFalse(gameCenter.isLogin(activity));
        signIn();
        assertEquals(Arrays.asList("loginFail", "loginSuccess"), calls);
        assertTrue(gameCenter.isLogin(activity));

        // Signing out needs a looper drain before isLogin turns false.
        gameCenter.loginOut(activity);
        idle();
        assertFalse(gameCenter.isLogin(activity));
    }

    @Test
    public void loginInteractiveReportsToCallerAfterActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        gameCenter.loginInteractive(controller.get(), callbacks);
        idle();
        // The sign-in intent is captured before recreation so it can be answered by the new
        // activity.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Activity recreated = controller.recreate().get();
        idle();
        // Recreating the activity must not start the sign-in screen a second time.
        assertNull(shadow.getNextStartedActivityForResult());   // no second sign-in screen
        shadowOf(recreated).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("account_id", "player1"));
        idle();
        // The original callbacks still receive the result even though it arrives at the recreated
        // activity.
        assertEquals(Collections.singletonList("loginSuccess"), calls);
        assertNull(recreated.getFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void submitScoreNeedsAccount() {
        // This submission happens before sign-in and is dropped, so only the later score of 42 is
        // recorded.
        gameCenter.submitScore(activity, "board", 5);
        signIn();
        gameCenter.submitScore(activity, "board", 42);
        // Entries have the form account:board:score.
        assertEquals(Collections.singletonList("player1:board:42"), LeaderboardsClient.submittedScores);
    }

    @Test
    public void showLeaderBoardStartsScreenOnlyWithAccount() {
        gameCenter.showLeaderBoard(activity, "board", callbacks);
        idle();
        // Without an account, no leaderboard screen starts, and calls gains no entry.
        assertNull(shadow.getNextStartedActivityForResult());

        signIn();
        gameCenter.showLeaderBoard(activity, "board", callbacks);
        idle();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(GameCenter.RC_LEADERBOARD_UI, started.requestCode);
        assertEquals("board", started.intent.getStringExtra("leaderboard_id"));
        // "loginSuccess" comes from signIn(); the leaderboard call adds only "showSuccess".
        assertEquals(Arrays.asList("loginSuccess", "showSuccess"), calls);
    }

    private class Callbacks implements GameCenter.LoginCallback, GameCenter.ShowLeaderBoardCallback {
        public void loginSuccess() { calls.add("loginSuccess"); }
        public void loginFail() { calls.add("loginFail"); }
        public void showSuccess() { calls.add("showSuccess"); }
        public void showFail() { calls.add("showFail"); }
    }
}
