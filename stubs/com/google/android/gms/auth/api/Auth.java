/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.Auth: only the GoogleSignInApi
 * entry point GameCenter reads sign-in results through.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
