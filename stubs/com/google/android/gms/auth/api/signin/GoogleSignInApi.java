/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInApi (reached as
 * Auth.GoogleSignInApi). Sign-in is not rebuilt: the sign-in screen is whatever answers the Intent
 * of GoogleSignInClient.getSignInIntent(), and its result Intent says who signed in:
 *   - a String extra "account_id" (non-empty): success; an account with that id becomes the
 *     signed-in account (GoogleSignIn.getLastSignedInAccount returns it until sign-out);
 *   - no such extra: failure with Status CommonStatusCodes.SIGN_IN_REQUIRED; nothing changes;
 *   - a null Intent: null, as there is no result to read.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static final String EXTRA_ACCOUNT_ID = "account_id";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (TextUtils.isEmpty(id)) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id);
        GoogleSignIn.signedInAccount = account;
        return new GoogleSignInResult(account, new Status(0));
    }
}
