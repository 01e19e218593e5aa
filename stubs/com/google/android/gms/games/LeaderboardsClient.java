/*
 * Stand-in for Google Play Games' com.google.android.gms.games.LeaderboardsClient. Nothing is sent
 * anywhere: each submitted score is appended to `submittedScores` as
 * "<account id>:<leaderboard id>:<score>" so a test can read it back. getLeaderboardIntent answers
 * at once (listeners run on the main looper) with an Intent for the placeholder action below,
 * carrying the leaderboard id as the String extra "leaderboard_id".
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardsClient {
    static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    public static final List<String> submittedScores = Collections.synchronizedList(new ArrayList<String>());

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        submittedScores.add(account.getId() + ":" + leaderboardId + ":" + score);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        TaskCompletionSource<Intent> source = new TaskCompletionSource<>();
        source.setResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboard_id", leaderboardId));
        return source.getTask();
    }
}
