/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient. The
 * sign-in Intent targets the placeholder action below, which nothing on the device answers; a test
 * plays the screen by handing back a result Intent (see GoogleSignInApi). Silent sign-in succeeds
 * with the signed-in account, else fails with ApiException SIGN_IN_REQUIRED; sign-out forgets the
 * account. Tasks complete at once; their listeners run on the main looper.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        if (account != null) {
            source.setResult(account);
        } else {
            source.setException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return source.getTask();
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
