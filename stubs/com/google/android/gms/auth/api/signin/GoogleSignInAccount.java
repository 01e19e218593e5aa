/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: an
 * account known only by the id the sign-in screen's result gave it (see GoogleSignInApi).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
