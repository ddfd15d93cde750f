/*
 * Wraps the Google sign-in client and the Play Games achievement and leaderboard clients in one
 * lazily created instance. `login`, `googleIdToken` and `googleAuthData` open the same sign-in
 * screen; only `googleAuthData` uses a different request code. `googleLogin` signs in silently.
 * `logout` and `revokeAccess` clear the local account once their task completes. The games methods
 * pass `mGoogleSignInAccount` as it stands, which stays null until a sign-in result sets it and
 * becomes null again after sign-out.
 */
package com.ixlerel.android.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixlerel.android.auth.LogoutCallback;
import com.ixlerel.android.auth.NotAuthCallback;
import com.ixlerel.android.auth.RevokeAccessCallback;

/**
 * Google sign-in with Play Games, shared through getInstance. init must run first: every other
 * method uses the activity and the sign-in client that it keeps. The account and the games
 * clients are set by GpgsUnityActivity.signInResult.
 */
public class AuthGpgs {

    /**
     * Log tag used when a games screen is started.
     */
    public static String TAG = "LCP_GPGS";

    /**
     * `PluginTest` resets this field by reflection through its name `authGpgs`, so renaming it
     * breaks the reset between tests.
     */
    private static AuthGpgs authGpgs;

    /**
     * Null means signed out; `isAuthenticated` and `isExpired` read only this field.
     */
    public GoogleSignInAccount mGoogleSignInAccount;
    public GamesClient mGamesClient;
    public PlayersClient mPlayersClient;

    private Activity activity;
    private String serverClientId;
    private String applicationId;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Created on the first call and kept until the field is cleared, so the instance outlives any
     * one activity.
     */
    public static AuthGpgs getInstance() {
        if (authGpgs == null) {
            authGpgs = new AuthGpgs();
        }
        return authGpgs;
    }

    /**
     * Builds the games sign-in client that asks for an id token for serverClientId, and calls
     * notAuthCallback when nobody is signed in yet.
     */
    public void init(Activity activity, String serverClientId, String applicationId, NotAuthCallback notAuthCallback) {
        // The activity is kept for later `startActivityForResult` calls and for building the games
        // clients.
        this.activity = activity;
        this.serverClientId = serverClientId;
        this.applicationId = applicationId;

        // Games sign-in plus `requestIdToken` makes the returned account carry an id token issued
        // for `serverClientId`.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(serverClientId)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, options);

        // Fires only when no account is remembered, with an empty message. If someone is already
        // signed in, no callback runs here.
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            notAuthCallback.onComplete("");
        }
    }

    /**
     * Signs in without a screen; the listeners get the account or the failure.
     */
    public void googleLogin(OnSuccessListener<GoogleSignInAccount> onSuccess, OnFailureListener onFailure) {
        // The listeners are added without an executor, so the Tasks API runs them on the main
        // thread.
        mGoogleSignInClient.silentSignIn()
                .addOnSuccessListener(onSuccess)
                .addOnFailureListener(onFailure);
    }

    /**
     * Opens the sign-in screen; its result comes back to GpgsUnityActivity.onActivityResult.
     */
    public void login() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), GpgsUnityActivity.RC_GET_TOKEN);
    }

    /**
     * Same screen and request code as `login`.
     */
    public void googleIdToken() {
        login();
    }

    /**
     * Same sign-in intent as `login`, but `LC_ACCOUNT_LINK_V2` lets `onActivityResult` tell
     * account linking apart from a plain login.
     */
    public void googleAuthData() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), GpgsUnityActivity.LC_ACCOUNT_LINK_V2);
    }

    public void logout(final LogoutCallback logoutCallback) {
        mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // `OnCompleteListener` fires on both success and failure, so the local state is
                // cleared and the caller notified either way.
                signedOut();
                logoutCallback.onComplete();
            }
        });
    }

    public void revokeAccess(final RevokeAccessCallback revokeAccessCallback) {
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                signedOut();
                revokeAccessCallback.onComplete();
            }
        });
    }

    /**
     * Clears all three fields together so the account and the games clients never disagree.
     */
    private void signedOut() {
        mGoogleSignInAccount = null;
        mGamesClient = null;
        mPlayersClient = null;
    }

    public boolean isAuthenticated() {
        return mGoogleSignInAccount != null;
    }

    /**
     * A missing account counts as expired. When nobody is signed in, `isAuthenticated` is false
     * and `isExpired` is true.
     */
    public boolean isExpired() {
        return mGoogleSignInAccount == null || mGoogleSignInAccount.isExpired();
    }

    /**
     * Builds a fresh achievements client from the current account on every call. The intent
     * arrives asynchronously and `show` starts it.
     */
    public void achievementShow() {
        Games.getAchievementsClient(activity, mGoogleSignInAccount).getAchievementsIntent()
                .addOnSuccessListener(show(GpgsUnityActivity.RC_ACHIEVEMENT_UI));
    }

    /**
     * The returned task is not observed, so no result goes back to the caller.
     */
    public void achievementIncrease(String achievementId, int progress) {
        Games.getAchievementsClient(activity, mGoogleSignInAccount).increment(achievementId, progress);
    }

    public void achievementUnlock(String achievementId) {
        Games.getAchievementsClient(activity, mGoogleSignInAccount).unlock(achievementId);
    }

    public void leaderboardShowAll() {
        Games.getLeaderboardsClient(activity, mGoogleSignInAccount).getAllLeaderboardsIntent()
                .addOnSuccessListener(show(GpgsUnityActivity.RC_LEADERBOARD_UI));
    }

    public void leaderboardShow(String leaderboardId) {
        Games.getLeaderboardsClient(activity, mGoogleSignInAccount).getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(show(GpgsUnityActivity.RC_LEADERBOARD_UI));
    }

    /**
     * The int score widens to the long that `submitScore` takes.
     */
    public void leaderboardScore(String leaderboardId, int score) {
        Games.getLeaderboardsClient(activity, mGoogleSignInAccount).submitScore(leaderboardId, score);
    }

    /**
     * Starts a games screen; a RESULT 10001 from it signs out in GpgsUnityActivity.onActivityResult.
     */
    private OnSuccessListener<Intent> show(final int requestCode) {
        // Captures `requestCode`, so each screen comes back with its own code.
        return new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                Log.d(TAG, "show " + requestCode);
                activity.startActivityForResult(intent, requestCode);
            }
        };
    }
}
