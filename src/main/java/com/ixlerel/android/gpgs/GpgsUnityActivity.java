/*
 * Connects a Unity game to Google sign-in and Play Games services through static methods that
 * Unity calls, most of which hand off to the AuthGpgs singleton. Results go back to Unity as
 * UnitySendMessage calls on the object named by gameObject. A sign-in finishes in one of two ways:
 * through onActivityResult, matched by request code, or through the success listener set up in
 * login. Both paths build a Base64 state token from the Configure values and applicationId and
 * send it with the account's ID token. Static fields hold the activity, the resource-derived
 * client ids read in onCreate, and a cached player name and id that several methods share.
 */
package com.ixlerel.android.gpgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.ixlerel.UnityActivityListener;
import com.ixlerel.android.auth.LogoutCallback;
import com.ixlerel.android.auth.NotAuthCallback;
import com.ixlerel.android.auth.RevokeAccessCallback;
import com.ixlerel.android.model.Configure;
import com.ixlerel.android.model.State;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The onCreate and onActivityResult hooks are instance overrides of UnityActivityListener. Every
 * other member is static, so state passes between calls only through the static fields below.
 */
public class GpgsUnityActivity extends UnityActivityListener {

    public static String TAG = "LCP_GPGS";

    /**
     * These request codes are compared against requestCode in onActivityResult. They are
     * package-private, so other classes in this package can use the same values.
     */
    static int RC_GET_TOKEN = 9002;
    static int RC_ACHIEVEMENT_UI = 9003;
    static int RC_LEADERBOARD_UI = 9004;
    private static int RC_SAVED_GAMES = 9009;

    /**
     * Target of every UnitySendMessage in this class. It stays "LCP" until setGameObject replaces
     * it, and a later change also affects listeners that have not fired yet.
     */
    public static String gameObject = "LCP";

    public static Activity activity;

    public static Context context;

    public static Resources resources;

    public static String packageName;

    public static String serverClientId;

    public static String applicationId;

    public static String authToken;

    /**
     * getPlayer returns this value as it is, with no lookup.
     */
    public static String currentPlayer;

    /**
     * Cache filled by the Player success listeners. An empty string or null means not loaded yet,
     * and the two getters then start a fresh lookup.
     */
    private static String _playerName = "";
    private static String _playerId = "";

    private static int LC_ACCOUNT_LINK = 9999;
    /**
     * Results for this request code go to authDataResult, which sends the OnSignInAuthData family
     * of messages instead of OnSignIn.
     */
    static int LC_ACCOUNT_LINK_V2 = 10000;

    /**
     * Parses the JSON with Gson and stores it as the Configure singleton. authDataResult and
     * signInResult later read deviceUniqueIdentifier and environment from it, so it must be set
     * before a sign-in completes. Malformed JSON throws a Gson exception back to the caller.
     */
    public static void configure(String json) {
        Gson gson = new Gson();
        Configure.setInstance(gson.fromJson(json, Configure.class));
        gson.toJson(Configure.getInstance());
    }

    public static void setGameObject(String gameObjectName) {
        gameObject = gameObjectName;
    }

    /**
     * Looks up string resources by name at run time. getIdentifier returns 0 when no resource has
     * that name, and the field then becomes "" rather than causing a Resources exception. For
     * example, an app with no application_id string gets applicationId "".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        activity = UnityPlayer.currentActivity;
        context = activity.getApplicationContext();
        resources = activity.getResources();
        packageName = activity.getPackageName();
        int defaultWebClientIdId = resources.getIdentifier("default_web_client_id", "string", packageName);
        serverClientId = defaultWebClientIdId == 0 ? "" : resources.getString(defaultWebClientIdId);
        Log.d(TAG, "default_web_client_id " + serverClientId);
        int applicationIdId = resources.getIdentifier("application_id", "string", packageName);
        applicationId = applicationIdId == 0 ? "" : resources.getString(applicationIdId);
        Log.d(TAG, "application_id " + applicationId);
    }

    /**
     * Refreshes the activity-derived fields and starts AuthGpgs. serverClientId and applicationId
     * are assigned only in onCreate, so init passes whatever onCreate stored, or null if it has
     * not run. The callback reports NotAuthenticate to Unity with the message it receives.
     */
    public static void init() {
        activity = UnityPlayer.currentActivity;
        context = activity.getApplicationContext();
        resources = activity.getResources();
        packageName = activity.getPackageName();

        AuthGpgs.getInstance().init(activity, serverClientId, applicationId, new NotAuthCallback() {
            @Override
            public void onComplete(String message) {
                Log.d(TAG, "AuthGoogle NotAuthCallback onComplete" + message);
                UnityPlayer.UnitySendMessage(gameObject, "NotAuthenticate", message);
            }
        });
    }

    /**
     * Three independent checks on the request code, so several can match the same call. Each
     * sign-in result is handled on the UI thread through runOnUiThread, and data is final so the
     * Runnables can capture it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this reads as leaderboard UI with result 10001, or
        // achievement UI with result 10001. Either case triggers a logout and then OnSignOut.
        if (requestCode == RC_LEADERBOARD_UI && resultCode == 10001 || requestCode == RC_ACHIEVEMENT_UI && resultCode == 10001) {
            AuthGpgs.getInstance().logout(new LogoutCallback() {
                @Override
                public void onComplete() {
                    UnityPlayer.UnitySendMessage(gameObject, "OnSignOut", "");
                }
            });
        }
        if (requestCode == RC_GET_TOKEN) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                }
            });
        }
        if (requestCode == LC_ACCOUNT_LINK_V2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    authDataResult(task);
                }
            });
        }
    }

    /**
     * getResult(ApiException.class) rethrows a failed task's ApiException. Its numeric status code
     * goes to Unity as OnFailure, and any other exception becomes OnError with its message. On
     * success the account goes to signInResult.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            signInResult(account);
        } catch (ApiException e) {
            Log.w(TAG, "handleSignInResult ApiException " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObject, "OnFailure", String.valueOf(e.getStatusCode()));
        } catch (Exception ex) {
            Log.w(TAG, "handleSignInResult Exception " + ex.getMessage());
            UnityPlayer.UnitySendMessage(gameObject, "OnError", ex.getMessage());
        }
    }

    /**
     * Builds the state before reading the task, so a bad Configure fails here with OnErrorAuthData
     * even when sign-in succeeded. Unlike handleSignInResult, an ApiException is reported with its
     * message, not its status code.
     */
    public void authDataResult(Task<GoogleSignInAccount> task) {
        Gson gson = new Gson();
        try {
            State state = new State();
            state.application_id = String.valueOf(applicationId);
            state.device_unique_identifier = Configure.getInstance().deviceUniqueIdentifier;
            // Enum valueOf needs the exact constant name, and the match is case-sensitive. Any
            // other string throws IllegalArgumentException and null throws NullPointerException,
            // and the catch-all below reports both.
            state.environment = State.EnvironmentType.valueOf(Configure.getInstance().environment);
            state.platform = State.PlatformType.GG;
            String stateJson = gson.toJson(state);
            // Base64.DEFAULT wraps lines every 76 characters and ends with a newline. Stripping CR
            // and LF makes the state a single token. For example, a 100-byte JSON encodes to 136
            // characters, which DEFAULT would split after 76.
            String stateComputed = new String(Base64.encode(stateJson.getBytes(), Base64.DEFAULT)).replaceAll("[\n\r]", "");
            Log.d(TAG, stateComputed);

            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d(TAG, "getDisplayName " + account.getDisplayName());
            Log.d(TAG, "getEmail " + account.getEmail());
            Log.d(TAG, "getFamilyName " + account.getFamilyName());
            Log.d(TAG, "getGivenName " + account.getGivenName());
            Log.d(TAG, "getId " + account.getId());
            Log.d(TAG, "getPhotoUrl " + String.valueOf(account.getPhotoUrl()));
            // Unity receives a JSON object with two fields, id_token (the account's ID token) and
            // state (the single-line Base64 state).
            JSONObject auth = new JSONObject();
            auth.put("id_token", account.getIdToken());
            auth.put("state", stateComputed);

            Log.d(TAG, "AuthGoogle onSignInAuthToken");
            UnityPlayer.UnitySendMessage(gameObject, "OnSignInAuthData", auth.toString());
        } catch (ApiException e) {
            Log.w(TAG, "handleSignInResult ApiException " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObject, "OnFailureAuthData", e.getMessage());
        } catch (Exception ex) {
            Log.w(TAG, "handleSignInResult Exception " + ex.getMessage());
            UnityPlayer.UnitySendMessage(gameObject, "OnErrorAuthData", ex.getMessage());
        }
    }

    /**
     * Tries sign-in through AuthGpgs.googleLogin. A success goes directly to signInResult, while
     * the failure listener picks between retrying and reporting.
     */
    public static void login() {
        OnSuccessListener<GoogleSignInAccount> onSuccess = new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                signInResult(account);
            }
        };

        OnFailureListener onFailure = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "IdToken Exception " + e.getMessage());
                // Status 4 or 8 from silent sign-in: fall back to interactive sign-in
                if ("4:".equals(e.getMessage().trim()) || "4: 4:".equals(e.getMessage().trim())
                        || "8:".equals(e.getMessage().trim()) || "8: 8:".equals(e.getMessage().trim())) {

                    AuthGpgs.getInstance().login();
                } else {
                    Log.d(TAG, "addOnFailureListener " + e.getMessage());
                    // Any other failure sends "0" instead of a real status code, so Unity cannot
                    // tell these failures apart.
                    UnityPlayer.UnitySendMessage(gameObject, "OnFailure", String.valueOf(0));
                }

            }
        };
        AuthGpgs.getInstance().googleLogin(onSuccess, onFailure);
    }

    /**
     * Reports OnSignOut once AuthGpgs calls back. This is the same path used for the 10001 results
     * in onActivityResult.
     */
    public static void logout() {
        AuthGpgs.getInstance().logout(new LogoutCallback() {
            @Override
            public void onComplete() {
                UnityPlayer.UnitySendMessage(gameObject, "OnSignOut", "");
            }
        });
    }

    /**
     * Reads the account that signInResult stored, and returns "" when none is stored yet.
     */
    public static String getGoogleAccountName() {
        if (AuthGpgs.getInstance().mGoogleSignInAccount != null) {
            return AuthGpgs.getInstance().mGoogleSignInAccount.getDisplayName();
        }
        return "";
    }

    public static String getGoogleAccountEmail() {
        if (AuthGpgs.getInstance().mGoogleSignInAccount != null) {
            return AuthGpgs.getInstance().mGoogleSignInAccount.getEmail();
        }
        return "";
    }

    public static String getGoogleAccountId() {
        if (AuthGpgs.getInstance().mGoogleSignInAccount != null) {
            return AuthGpgs.getInstance().mGoogleSignInAccount.getId();
        }
        return "";
    }

    /**
     * The player lookup is asynchronous and only updates the cache. The first call after the cache
     * empties usually returns "", and later calls return the name once the listener has run.
     * Returns "" when there is no players client.
     */
    public static String getGooglePlayGameName() {
        String displayName = "";
        if (AuthGpgs.getInstance().mPlayersClient != null) {
            if (_playerName == null || "".equals(_playerName)) {
                try {
                    AuthGpgs.getInstance().mPlayersClient.getCurrentPlayer()
                            .addOnSuccessListener(new OnSuccessListener<Player>() {
                                @Override
                                public void onSuccess(Player player) {
                                    _playerName = player.getDisplayName();
                                    _playerId = player.getPlayerId();
                                }
                            });
                } catch (Exception ex) {
                    Log.d(TAG, "getGooglePlayerName " + ex.getMessage());
                }
            }
            if (_playerName != null)
            {
                displayName = _playerName;
            }
        }
        return displayName;
    }

    /**
     * Works the same way as getGooglePlayGameName but checks _playerId. Either listener fills both
     * cache fields, so one lookup serves both getters.
     */
    public static String getGooglePlayGameId() {
        String id = "";
        if (AuthGpgs.getInstance().mPlayersClient != null) {

            if (_playerId == null || "".equals(_playerId)) {
                try {
                    AuthGpgs.getInstance().mPlayersClient.getCurrentPlayer()
                            .addOnSuccessListener(new OnSuccessListener<Player>() {
                                @Override
                                public void onSuccess(Player player) {
                                    _playerName = player.getDisplayName();
                                    _playerId = player.getPlayerId();
                                }
                            });
                } catch (Exception ex) {
                    Log.d(TAG, "getGooglePlayerId " + ex.getMessage());
                }
            }
            if (_playerId != null)
            {
                id = _playerId;
            }
        }
        return id;
    }

    /**
     * Stores the account and creates the games and players clients from it, so later achievement
     * and leaderboard calls depend on this running first. The outer try only covers these steps
     * that run right away, not the listeners, which run later.
     */
    public static void signInResult(final GoogleSignInAccount account) {
        Gson gson = new Gson();
        try {
            AuthGpgs.getInstance().mGoogleSignInAccount = account;
            AuthGpgs.getInstance().mGamesClient = Games.getGamesClient(activity, AuthGpgs.getInstance().mGoogleSignInAccount);
            // Anchors Play Games popups to the activity's content view.
            AuthGpgs.getInstance().mGamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
            AuthGpgs.getInstance().mPlayersClient = Games.getPlayersClient(activity, AuthGpgs.getInstance().mGoogleSignInAccount);

            if (AuthGpgs.getInstance().mPlayersClient != null) {
                AuthGpgs.getInstance().mPlayersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        _playerName = player.getDisplayName();
                        _playerId = player.getPlayerId();


                        Log.d(TAG, "DisplayName " + player.getDisplayName());
                        Log.d(TAG, "PlayerId " + player.getPlayerId());
                        Log.d(TAG, "Title " + player.getTitle());
                    }
                }).addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        authToken = account.getIdToken();
                        Log.d(TAG, "authToken received");

                        State state = new State();
                        state.application_id = String.valueOf(applicationId);
                        state.device_unique_identifier = Configure.getInstance().deviceUniqueIdentifier;
                        // This runs later in the listener, outside the enclosing try. An
                        // environment string that is not an exact EnvironmentType name is reported
                        // as OnError here.
                        try {
                            state.environment = State.EnvironmentType.valueOf(Configure.getInstance().environment);
                        } catch (Exception e) {
                            UnityPlayer.UnitySendMessage(gameObject, "OnError", e.getMessage());
                            return;
                        }
                        state.platform = State.PlatformType.GG;
                        String stateJson = gson.toJson(state);

                        String stateComputed = new String(Base64.encode(stateJson.getBytes(), Base64.DEFAULT)).replaceAll("[\n\r]", "");
                        Log.d(TAG, stateComputed);

                        JSONObject auth = new JSONObject();
                        // A JSONException is only printed. Unity still receives the object, which
                        // may then lack one or both fields.
                        try {
                            auth.put("id_token", account.getIdToken());
                            auth.put("state", stateComputed);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "OnSignIn");
                        UnityPlayer.UnitySendMessage(gameObject, "OnSignIn", auth.toString());
                    }
                });
            } else {
                // Builds the same payload right away. Here an invalid environment throws out to
                // the outer catch and is reported as OnError.
                authToken = account.getIdToken();
                Log.d(TAG, "authToken received");

                State state = new State();
                state.application_id = String.valueOf(applicationId);
                state.device_unique_identifier = Configure.getInstance().deviceUniqueIdentifier;
                state.environment = State.EnvironmentType.valueOf(Configure.getInstance().environment);
                state.platform = State.PlatformType.GG;
                String stateJson = gson.toJson(state);

                String stateComputed = new String(Base64.encode(stateJson.getBytes(), Base64.DEFAULT)).replaceAll("[\n\r]", "");
                Log.d(TAG, stateComputed);

                JSONObject auth = new JSONObject();
                try {
                    auth.put("id_token", account.getIdToken());
                    auth.put("state", stateComputed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "OnSignIn");
                UnityPlayer.UnitySendMessage(gameObject, "OnSignIn", auth.toString());
            }
        } catch (Exception e)
        {
            UnityPlayer.UnitySendMessage(gameObject, "OnError", e.getMessage());
        }
    }

    /**
     * Both status checks pass through to AuthGpgs and return its answer unchanged.
     */
    public static boolean isAuthenticated() {
        return AuthGpgs.getInstance().isAuthenticated();
    }

    public static boolean isExpired() {
        return AuthGpgs.getInstance().isExpired();
    }

    /**
     * Reports OnRevokeAccess once AuthGpgs signals completion.
     */
    public static void revokeAccess() {
        AuthGpgs.getInstance().revokeAccess(new RevokeAccessCallback() {
            @Override
            public void onComplete() {
                UnityPlayer.UnitySendMessage(gameObject, "OnRevokeAccess", "");
            }
        });
    }

    /**
     * The achievement and leaderboard methods below pass their arguments to AuthGpgs unchanged.
     * They rely on the clients that signInResult created.
     */
    public static void achievementShow() {
        AuthGpgs.getInstance().achievementShow();
    }

    public static void achievementIncrease(String achievementId, int progress) {
        AuthGpgs.getInstance().achievementIncrease(achievementId, progress);
    }

    public static void achievementUnlock(String achievementId) {
        AuthGpgs.getInstance().achievementUnlock(achievementId);
    }

    public static void leaderboardShowAll() {
        AuthGpgs.getInstance().leaderboardShowAll();
    }

    public static void leaderboardShow(String leaderboardId) {
        AuthGpgs.getInstance().leaderboardShow(leaderboardId);
    }

    public static void leaderboardScore(String leaderboardId, int score) {
        AuthGpgs.getInstance().leaderboardScore(leaderboardId, score);
    }

    /**
     * Starts a sign-in through AuthGpgs. No message is sent from here, and any result arrives
     * through the handlers above.
     */
    public static void idToken() {
        AuthGpgs.getInstance().googleIdToken();
    }

    public static void authData() {
        AuthGpgs.getInstance().googleAuthData();
    }

    public static String getPlayer()
    {
        return currentPlayer;
    }
}
