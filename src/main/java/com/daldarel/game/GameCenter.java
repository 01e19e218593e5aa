/*
 * Wraps Google Play Games sign-in and leaderboards behind one shared instance. loginSilent,
 * loginInteractive and isLogin store the account they find in signInAccount, and loginOut clears
 * it on success. submitScore and showLeaderBoard act only when it is set, so a login path or
 * isLogin must run first. The interactive path adds a SignInFragment, which launches the Google
 * sign-in screen from onAttach and hands the result from onActivityResult to a listener that
 * stores the account and calls the LoginCallback.
 */
package com.daldarel.game;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.daldarel.Sdk;
import com.daldarel.util.Logger;

public class GameCenter {

    public static final String TAG = "Game";
    /**
     * Null means not signed in as far as this class knows; each sign-in path that finds an account
     * stores it here.
     */
    private GoogleSignInAccount signInAccount;
    /**
     * Request code for the leaderboard screen, which is started from the caller's activity, so its
     * result arrives at that activity.
     */
    public static final int RC_LEADERBOARD_UI = 10000;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile GameCenter INSTANCE;

    /**
     * Creates the instance lazily under the class lock; the second null check stops two threads
     * that both passed the first check from each building one.
     */
    public static GameCenter getInstance(boolean instance) {
        if (INSTANCE == null) {
            synchronized (GameCenter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GameCenter();
                }
            }
        }
        return INSTANCE;
    }

    public void loginSilent(final Activity activity, final LoginCallback callback) {
        final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // A cached account from an earlier sign-in counts as success straight away, with no call
        // to the sign-in service.
        signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (null == signInAccount) {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        signInAccount = task.getResult();
                        if (null != callback) {
                            callback.loginSuccess();
                        }
                        Logger.log(Sdk.LOG_GAME_CENTER, TAG, "silently login success");
                    } else {
                        // The exception is cast to ApiException to read its status code, which is
                        // logged both as a number and by name.
                        ApiException apiException = (ApiException) task.getException();
                        Logger.log(Sdk.LOG_GAME_CENTER, TAG, "silently login fail."
                                + " exception status code: " + apiException.getStatusCode()
                                + ",status code string: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                        if (null != callback) {
                            callback.loginFail();
                        }
                    }
                }
            });
        } else if (null != callback) {
            callback.loginSuccess();
        }
    }

    public static final int RC_LOGIN_RESOLUTION = 10001;

    /**
     * Runs the sign-in through a headless fragment so the result comes back to the fragment's
     * onActivityResult. The fragment is retained, with its listener, when the activity is
     * recreated, and removes itself after success or failure.
     */
    public void loginInteractive(final Activity activity, final LoginCallback callback) {
        // Each call adds a new fragment, with its own listener bound to this callback.
        final SignInFragment fragment = new SignInFragment();
        final FragmentManager manager = activity.getFragmentManager();
        fragment.setResultListener(new SignInFragment.SignInResultListener() {

            @Override
            public void onSignInSucceeded(GoogleSignInAccount account) {
                signInAccount = account;
                if (null != callback) {
                    callback.loginSuccess();
                }
                fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
            }

            @Override
            public void onSignInFailed() {
                if (null != callback) {
                    callback.loginFail();
                }
                fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
            }
        });
        // commit schedules the add; the fragment's onAttach, which starts the sign-in screen, runs
        // when the transaction executes.
        manager.beginTransaction().add(fragment, "TAG").commit();
    }


    public void loginOut(final Activity activity) {
        final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // Registered against the activity, so the listener is removed when that activity stops;
        // signInAccount is cleared only when sign-out reports success.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.log(Sdk.LOG_GAME_CENTER, TAG, "login out " + (task.isSuccessful() ? "success" : "fail"));
                        if (task.isSuccessful()) {
                            signInAccount = null;
                        }
                    }
                });

    }

    /**
     * Besides answering, this refreshes signInAccount from the cached sign-in, so calling it first
     * lets submitScore and showLeaderBoard work without an explicit login call.
     */
    public boolean isLogin(Context context) {
        signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        return signInAccount != null;
    }

    public void submitScore(final Context context, String leaderBoardId, long score) {
        // Without a stored account the score is only logged as refused; with one, the success log
        // is written as soon as the request is sent, not when it completes.
        if (signInAccount != null) {
            Games.getLeaderboardsClient(
                    context, signInAccount)
                    .submitScore(leaderBoardId, score);
            Logger.log(Sdk.LOG_GAME_CENTER, TAG, "submit score success with score " + score);
        } else {
            Logger.log(Sdk.LOG_GAME_CENTER, TAG, "you have not login,can not submit score");
        }
    }

    public void showLeaderBoard(final Activity activity, String leaderboardId, final ShowLeaderBoardCallback callback) {
        // When no account is stored, neither callback method is called and only a log line is
        // written.
        if (signInAccount != null) {
            Games.getLeaderboardsClient(activity, signInAccount)
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // showSuccess fires right after the leaderboard screen is launched,
                            // not when the user closes it.
                            launch(intent);
                        }

                        public void launch(Intent intent) {
                            activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            if (callback != null) {
                                callback.showSuccess();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (callback != null) {
                                callback.showFail();
                            }
                        }
                    });
        } else {
            Logger.log(Sdk.LOG_GAME_CENTER, TAG, "Please login in first");
        }
    }


    /**
     * Because the fragment itself starts the sign-in screen with this code, the result returns to
     * the fragment's onActivityResult rather than the activity's.
     */
    public static final int RC_LOGIN = 20000;

    /**
     * Has no view of its own; it exists only to start the sign-in intent and receive its result.
     */
    public static class SignInFragment extends Fragment {

        SignInResultListener resultListener;
        /**
         * Guards onAttach so the sign-in screen is launched once per fragment instance.
         */
        private boolean signInStarted;

        public void setResultListener(SignInResultListener resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Attached again to a recreated activity, the retained fragment keeps waiting for the
            // sign-in screen it started.
            if (signInStarted) {
                return;
            }
            signInStarted = true;
            setRetainInstance(true);
            final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(),
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_LOGIN);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RC_LOGIN) {
                // A null result goes to the failure branch with no status log and no resolution
                // attempt.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount signedInAccount = result.getSignInAccount();
                    // The listener runs before the success log, so GameCenter has already stored
                    // the account and removed this fragment by then.
                    if (resultListener != null) {
                        resultListener.onSignInSucceeded(signedInAccount);
                    }
                    Logger.log(Sdk.LOG_GAME_CENTER, TAG, "interactive login success");
                } else {
                    if (result != null) {
                        Logger.log(Sdk.LOG_GAME_CENTER, TAG, "interactive login fail."
                                + " exception status code: " + result.getStatus().getStatusCode()
                                + ",status code string: " + result.getStatus().getStatusMessage());
                        // The resolution's result comes back to the activity as
                        // RC_LOGIN_RESOLUTION; onSignInFailed is called whether or not a
                        // resolution is started.
                        if (result.getStatus().hasResolution()) {
                            try {
                                result.getStatus().startResolutionForResult(
                                        getActivity(), RC_LOGIN_RESOLUTION);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (resultListener != null) {
                        resultListener.onSignInFailed();
                    }
                }
            } else if (requestCode == RC_LOGIN_RESOLUTION) {
                // Only logged; no account is read here, so this branch does not set signInAccount.
                Logger.log(Sdk.LOG_GAME_CENTER, TAG, "login resolution result");
            }
        }

        interface SignInResultListener {
            void onSignInSucceeded(GoogleSignInAccount account);

            void onSignInFailed();
        }


    }

    /**
     * Success comes either from a cached account or from a completed sign-in; failure carries no
     * reason, and only the log records the status code.
     */
    public interface LoginCallback {
        void loginSuccess();

        void loginFail();

    }

    /**
     * showSuccess means the leaderboard screen was launched; showFail means its intent could not
     * be fetched.
     */
    public interface ShowLeaderBoardCallback {
        void showSuccess();

        void showFail();
    }

}
