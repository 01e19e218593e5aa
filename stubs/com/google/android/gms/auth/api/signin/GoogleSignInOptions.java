/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInOptions: only
 * the DEFAULT_GAMES_SIGN_IN options GameCenter asks for. The stand-in client ignores options.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
