/*
 * Acts as the bridge that Unity calls into for Facebook: its static methods hand work to the
 * AuthFacebook singleton and report results back with UnitySendMessage to the GameObject named in
 * gameObject. onCreate runs when the activity is created. It captures the activity, reads a
 * numeric application_id resource, turns on SDK features, and sets data processing options from
 * Unity's PlayerPrefs. Unity then calls init, which passes that activity to AuthFacebook and so
 * prepares its CallbackManager. configure must supply the Configure data before a login callback
 * runs. onActivityResult passes Facebook's results on, which is what makes the callbacks created
 * in login and authData fire.
 */
package com.ixlerel.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.ixlerel.UnityActivityListener;
import com.ixlerel.android.auth.AuthTokenCallback;
import com.ixlerel.android.auth.LoginCallback;
import com.ixlerel.android.model.Configure;
import com.ixlerel.android.model.State;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONObject;

public class FacebookUnityActivity extends UnityActivityListener {

    public static String TAG = "LCP_FACEBOOK";

    public static Activity activity;

    public static Context context;

    public static Resources resources;
    public static String packageName;
    /**
     * Stays 0 unless onCreate finds an application_id resource. It is placed in the login state as
     * a decimal string, so a resource "12345" gives application_id "12345".
     */
    public static int applicationId = 0;

    private static FacebookUnityActivity facebookActivity;
    /**
     * Receives every UnitySendMessage from this class. setGameObject can change it.
     */
    public static String gameObject = "LCP";
    public static LoginCallback loginCallback;
    public static AuthTokenCallback authTokenCallback;
    public static String currentPlayer;
    /**
     * Holds the token from the most recent successful login. authData does not update it.
     */
    public static String authToken;

    /**
     * This instance is separate from the activity listener that Unity creates. authData reads
     * applicationId through it, but applicationId is static, so both instances see the same value.
     */
    public static FacebookUnityActivity getInstance() {
        if (facebookActivity == null) {
            facebookActivity = new FacebookUnityActivity();
        }

        return facebookActivity;
    }

    public static void setGameObject(String newGameObject) {
        gameObject = newGameObject;
    }


    /**
     * Must run before a login succeeds. The callbacks read deviceUniqueIdentifier and environment
     * from the stored Configure, and environment must equal an EnvironmentType constant name or
     * the callback reports an error.
     */
    public static void configure(String json) {
        Gson gson = new Gson();
        Configure configure = gson.fromJson(json, Configure.class);
        Configure.setInstance(configure);

        gson.toJson(Configure.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Takes the activity from Unity's static currentActivity rather than from this object, so
        // it depends on Unity having set that field.
        activity = UnityPlayer.currentActivity;
        context = activity.getApplicationContext();

        resources = activity.getResources();
        packageName = activity.getPackageName();

        int id = resources.getIdentifier("application_id", "string", packageName);
        // parseInt throws NumberFormatException when the resource is not a decimal integer or
        // exceeds 2147483647. Without the resource applicationId keeps its value.
        if (id != 0) {
            applicationId = Integer.parseInt(resources.getString(id));
        }

        try {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        try {
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        // Unlike the two calls above, these two are not wrapped in try blocks. An exception here
        // leaves onCreate before the privacy step.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        // Limited data use is enabled when a privacy value is stored in the Unity player prefs
        try {
            // Unity keeps PlayerPrefs in the shared preferences file named after the package plus
            // ".v2.playerprefs". Only emptiness is checked, never the value's content.
            String privacyInfo = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                    .getString("__privacy", "");
            Log.d(TAG, "privacyInfo " + privacyInfo);
            // Any non-empty stored value turns on LDU. An empty string or a missing key clears the
            // processing options instead.
            if (privacyInfo != null && !"".equalsIgnoreCase(privacyInfo)) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                Log.d(TAG, "AdSettings.setDataProcessingOptions LDU 0 0");
            } else {
                AdSettings.setDataProcessingOptions(new String[]{});
                Log.d(TAG, "AdSettings.setDataProcessingOptions N/A");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Called from Unity after onCreate. It repeats the two SDK flags and hands the activity stored
     * by onCreate to AuthFacebook, which creates the CallbackManager and the event logger. login,
     * authData and logEvent depend on this having run.
     */
    public static void init() {
        try {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        try {
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        AuthFacebook.getInstance().init(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results whose request code equals the SDK's callback offset go to AuthFacebook.
        // Other activity results never reach the CallbackManager.
        if (requestCode == FacebookSdk.getCallbackRequestCodeOffset()) {
            AuthFacebook.getInstance().activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success, OnSignInFacebook receives {"id_token": token, "state": Base64 of the State
     * JSON}. The state carries applicationId, the configured device identifier, the environment
     * and the FB platform.
     */
    public static void login() {
        final Gson gson = new Gson();
        FacebookCallback<LoginResult> cb = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();

                State state = new State();
                state.application_id = String.valueOf(applicationId);
                state.device_unique_identifier = Configure.getInstance().deviceUniqueIdentifier;
                try {
                    // valueOf matches constant names exactly and is case-sensitive. A null
                    // environment or one with no matching constant throws, the message goes to
                    // OnErrorFacebook, and no sign-in message is sent.
                    state.environment = State.EnvironmentType.valueOf(Configure.getInstance().environment);
                } catch (Exception ex) {
                    UnityPlayer.UnitySendMessage(gameObject, "OnErrorFacebook", ex.getMessage());
                    return;
                }
                state.platform = State.PlatformType.FB;

                String stateJson = gson.toJson(state);
                // getBytes uses the platform default charset. Base64.DEFAULT output can contain
                // line terminators, which the next line removes so the state forms a single JSON
                // string value.
                String stateBase64 = new String(Base64.encode(stateJson.getBytes(), Base64.DEFAULT));
                stateBase64 = stateBase64.replaceAll("[\n\r]", "");

                JSONObject json = new JSONObject();
                // If put throws, the JSON built so far, possibly empty, is still sent to
                // OnSignInFacebook.
                try {
                    authToken = accessToken.getToken();
                    json.put("id_token", authToken);
                    json.put("state", stateBase64);
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
                UnityPlayer.UnitySendMessage(gameObject, "OnSignInFacebook", json.toString());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Cancel");
                UnityPlayer.UnitySendMessage(gameObject, "OnCancelFacebook", "");
            }

            @Override
            public void onError(FacebookException ex) {
                Log.d(TAG, "Error");
                UnityPlayer.UnitySendMessage(gameObject, "OnErrorFacebook", ex.getMessage());
            }
        };

        AuthFacebook.getInstance().login(cb);
    }

    /**
     * OnSignOutFacebook is sent even when logOut throws, because AuthFacebook only logs that
     * exception.
     */
    public static void logout() {
        AuthFacebook.getInstance().logout();
        UnityPlayer.UnitySendMessage(gameObject, "OnSignOutFacebook", "");
    }

    /**
     * Follows the same steps as login but reports through the AuthData message names and leaves
     * authToken unchanged. Both flows use AuthFacebook, which registers each callback on the
     * shared LoginManager.
     */
    public static void authData() {
        final Gson gson = new Gson();
        FacebookCallback<LoginResult> cb = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();

                JSONObject json = new JSONObject();

                State state = new State();
                state.application_id = String.valueOf(FacebookUnityActivity.getInstance().applicationId);
                state.device_unique_identifier = Configure.getInstance().deviceUniqueIdentifier;
                try {
                    state.environment = State.EnvironmentType.valueOf(Configure.getInstance().environment);
                } catch (Exception ex) {
                    UnityPlayer.UnitySendMessage(gameObject, "OnErrorAuthDataFacebook", ex.getMessage());
                    return;
                }
                state.platform = State.PlatformType.FB;

                String stateJson = gson.toJson(state);
                String stateBase64 = new String(Base64.encode(stateJson.getBytes(), Base64.DEFAULT));
                stateBase64 = stateBase64.replaceAll("[\n\r]", "");

                try {
                    json.put("id_token", accessToken.getToken());
                    json.put("state", stateBase64);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                UnityPlayer.UnitySendMessage(gameObject, "OnSignInAuthDataFacebook", json.toString());
            }

            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage(gameObject, "OnCancelAuthDataFacebook", "");
            }

            @Override
            public void onError(FacebookException ex) {
                Log.d(TAG, "AuthData onError Exception " + ex.getMessage());
                // On an authorization error while a token is cached, it logs out and calls
                // authData again to start a fresh login. No message is sent to Unity in that
                // branch. If no token is cached, nothing is sent at all.
                if (ex instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        authData();
                    }
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, "OnErrorAuthDataFacebook", ex.getMessage());
                }

            }
        };
        AuthFacebook.getInstance().idToken(cb);
    }

    /**
     * Logs the event, then builds the Bundle and logs it on the UI thread. Each top-level JSON key
     * becomes one Bundle entry, typed by the runtime class of its value.
     */
    public static void logEvent(final String event, final String jsonBundle) {
        Log.d(TAG, event + " " + jsonBundle);

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle parameters = new Bundle();

                        try {
                            JSONObject data = new JSONObject(jsonBundle);
                            Iterator<String> keys = data.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Android's JSON parser returns Integer for whole numbers that fit
                                // in an int, Long for larger whole numbers and Double for
                                // decimals. Every other value goes through getString. Example:
                                // {"level":3,"score":5000000000,"ratio":0.5} leads to putInt,
                                // putLong and putDouble.
                                if (data.get(key) instanceof Integer) {
                                    parameters.putInt(key, data.getInt(key));
                                } else if (data.get(key) instanceof Long) {
                                    parameters.putLong(key, data.getLong(key));
                                } else if (data.get(key) instanceof Double || data.get(key) instanceof Float) {
                                    parameters.putDouble(key, data.getDouble(key));
                                } else {
                                    parameters.putString(key, data.getString(key));
                                }
                            }
                        } catch (Exception ex) {
                            Log.d("LogEvent Exception ", ex.getMessage());
                        }
                        AuthFacebook.getInstance().logEvent(event, parameters);
                    }
                });
    }

    /**
     * Fixes the product type as "inapp" and passes every other argument, including price, through
     * unchanged.
     */
    public static void logPurchase(String product, String title, String description, String currency, String packageName, String purchaseToken, long purchaseTime, long price) {
        AuthFacebook.getInstance().logPurchase(product,title,description,currency,"inapp",packageName,purchaseToken,purchaseTime,price);
    }


    public static String getPlayer() {
        return currentPlayer;
    }
}
