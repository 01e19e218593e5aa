/*
 * Stand-in for Google Play Games' com.google.android.gms.games.Games: only the leaderboards client
 * GameCenter asks for (see LeaderboardsClient).
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        // The context is not used here; the account alone makes the client.
        return new LeaderboardsClient(account);
    }
}
