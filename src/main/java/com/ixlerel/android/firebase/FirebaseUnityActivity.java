/*
 * Bridges a Unity game to Firebase on Android through static methods that Unity code calls by
 * name. onCreate captures the current Unity activity, builds a Firebase app from string resources,
 * and puts Crashlytics, Analytics and Remote Config into shared static fields; init fills only the
 * activity-derived fields and the messaging instance. Later calls read those fields: the Analytics
 * and Crashlytics helpers do nothing while their instance is null. Results of asynchronous work,
 * the remote config fetch and the messaging token, return to Unity through UnitySendMessage on the
 * object named by gameObject.
 */
package com.ixlerel.android.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixlerel.UnityActivityListener;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseUnityActivity extends UnityActivityListener {
    public static String TAG = "LCP_FIREBASE";
    /**
     * Static state shared by every method, filled by onCreate or, only where still null, by init;
     * messagingServiceActivate and logEvent return early while activity is null or finishing.
     */
    public static Activity activity;
    public static Context context;
    public static Resources resources;
    public static String packageName;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static FirebaseCrashlytics mFirebaseCrashlytics;

    public static FirebaseMessaging mFirebaseMessaging;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static FirebaseApp mFirebaseApp;
    /**
     * Name of the Unity GameObject that receives UnitySendMessage callbacks; setGameObject changes
     * it for every later callback.
     */
    public static String gameObject = "LCP";

    public static void setGameObject(String gameObject) {
        FirebaseUnityActivity.gameObject = gameObject;
    }

    /**
     * Returns the device's ANDROID_ID hashed with MD5 as 32 lowercase hex characters: each of the
     * 16 digest bytes is formatted as two uppercase digits and the whole string is then
     * lowercased. Any exception, including a null ID failing at getBytes, yields an empty string.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.update(androidId.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<digest.length;++i) {
                sb.append(String.format("%02X", digest[i]));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        activity = UnityPlayer.currentActivity;
        context = activity.getApplicationContext();
        resources = activity.getResources();
        packageName = activity.getPackageName();
        // Each resource is looked up by name at runtime; getIdentifier returns 0 when the string
        // is absent, and that case becomes an empty value rather than an exception.
        int projectIdId = resources.getIdentifier("project_id", "string", packageName);
        String projectId = projectIdId == 0 ? "" : resources.getString(projectIdId);
        Log.d(TAG,"project_id " + projectId);
        int googleAppIdId = resources.getIdentifier("google_app_id", "string", packageName);
        String googleAppId = googleAppIdId == 0 ? "" : resources.getString(googleAppIdId);
        Log.d(TAG,"google_app_id " + googleAppId);
        int googleApiKeyId = resources.getIdentifier("google_api_key", "string", packageName);
        String googleApiKey = googleApiKeyId == 0 ? "" : resources.getString(googleApiKeyId);
        // Only whether the key is present is logged, never its value.
        Log.d(TAG,"google_api_key " + (googleApiKey.isEmpty() ? "not set" : "set"));

        FirebaseOptions options = new FirebaseOptions.Builder()
                .setProjectId(projectId)
                .setApplicationId(googleAppId)
                .setApiKey(googleApiKey)
                .build();

        // The project ID doubles as the FirebaseApp name; if initialization throws, for example
        // because an app with that name already exists, the message is logged and setup continues
        // with mFirebaseApp unchanged.
        try{
            mFirebaseApp = FirebaseApp.initializeApp(context, options, projectId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();

        // Crashlytics reports carry the hashed device ID until setCrashlyticsUserId replaces it.
        String android_id = getAndroidId(context);
        mFirebaseCrashlytics.setUserId(android_id);
        Log.d(TAG,"FirebaseCrashlytics setUserId " +  android_id);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.getAppInstanceId();
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values are fetched from the server at most once per 3600 seconds (one hour);
        // fetchAndActivate calls inside that window use cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Fetches remote values and activates them, first filling the config and activity fields if
     * onCreate has not run. The listener is bound to the activity, so it is dropped when that
     * activity stops. On success OnRemoteConfigCompleteCallback receives an empty string whether
     * or not values changed; on failure only a log line is written and Unity gets no callback.
     */
    public static void remoteConfigActivate() {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        if (activity == null) {
            activity = UnityPlayer.currentActivity;
        }

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG,"FirebaseRemoteConfig fetchAndActivate Succeeded");
                            UnityPlayer.UnitySendMessage(gameObject, "OnRemoteConfigCompleteCallback", "");

                        } else {
                            Log.d(TAG,"FirebaseRemoteConfig fetchAndActivate Failed");
                        }
                    }
                });
    }

    /**
     * Messaging Service
     */

    public static void messagingServiceActivate() {

        // Requires onCreate or init to have set activity; otherwise the token request is skipped
        // entirely.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mFirebaseMessaging == null) {
            mFirebaseMessaging = FirebaseMessaging.getInstance();
        }

        // The token arrives asynchronously; on failure Unity is never notified.
        mFirebaseMessaging.getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, token);
                        try {
                            // The token is stored under __iid_token in the SharedPreferences file
                            // named package name plus .v2.playerprefs; commit writes
                            // synchronously, so the value is saved before
                            // OnMessagingServiceCompleteCallback receives the token as its
                            // payload.
                            SharedPreferences sharedPref = context.getSharedPreferences(
                                    context.getPackageName() + ".v2.playerprefs",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();

                            editor.putString("__iid_token", token);
                            editor.commit();
                            Log.d(TAG, "IID_TOKEN Commit " + token);
                            UnityPlayer.UnitySendMessage(gameObject, "OnMessagingServiceCompleteCallback",  token);
                        } catch (Exception e) {
                            Log.d(TAG, "IID_TOKEN Exception " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fills only the static fields that are still null from the current Unity activity and obtains
     * the messaging instance; it creates no Analytics, Crashlytics or Remote Config instance, so
     * the Analytics and Crashlytics helpers stay no-ops until onCreate runs.
     */
    public static void init() {
        Log.d(TAG,"firebase initialize start");
        if (activity == null) {
            activity = UnityPlayer.currentActivity;
        }

        if (context == null) {
            context = activity.getApplicationContext();
        }

        if (resources == null) {
            resources = activity.getResources();
        }

        if (packageName == null) {
            packageName = activity.getPackageName();
        }

        if (mFirebaseMessaging == null) {
            mFirebaseMessaging = FirebaseMessaging.getInstance();
        }
    }

    /**
     * These getters read the currently activated values and dereference mFirebaseRemoteConfig
     * directly, so onCreate or remoteConfigActivate must have run first.
     */
    public static String getRemoteString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    public static boolean getRemoteBoolean(String key) {
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public static double getRemoteDouble(String key) {
        return mFirebaseRemoteConfig.getValue(key).asDouble();
    }

    public static long getRemoteLong(String key) {
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static String instanceIdToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * A null or empty topic falls back to subscribing to "test". The completion listener runs on
     * success and failure alike and only logs the instance ID.
     */
    public static void subscribeToTopic(String topic) {
        if (topic ==null || "".equals(topic)) {
            topic = "test";
        }

        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d(TAG,"FirebaseInstanceId" + " id "+FirebaseInstanceId.getInstance().getId());
                    }
                });
    }

    public static void setUserId(String userId) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserId(userId);
        }
    }

    public static void setUserProperty(String name, String value) {
        // Null names or values are ignored rather than passed to Analytics.
        if (mFirebaseAnalytics != null && name != null && value != null) {
            mFirebaseAnalytics.setUserProperty(name, value);
        }
    }

    /**
     * Converts a flat JSON object into a Bundle and logs it as an Analytics event on the UI
     * thread. Integer values become ints, Long values longs, Float or Double values doubles, and
     * everything else, such as booleans or nested objects, is stored as its string form; for
     * {"level":3,"score":2.5,"ok":true} the bundle holds int 3, double 2.5 and string "true".
     * Invalid JSON drops the whole event with only a log line.
     */
    public static void logEvent(String eventName, final String jsonString) {

        // Without a live activity there is no UI thread to post to, so the event is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()){
                                String key = keys.next();

                                Object value = jsonObject.get(key);
                                if (value instanceof Integer) {
                                    bundle.putInt(key, jsonObject.getInt(key));
                                } else if (value instanceof Long) {
                                    bundle.putLong(key, jsonObject.getLong(key));
                                } else if(value instanceof Float || value instanceof Double){
                                    bundle.putDouble(key, jsonObject.getDouble(key));
                                } else {
                                    bundle.putString(key, jsonObject.getString(key));
                                }
                            }
                            logEventBundle(eventName, bundle);
                        } catch (Exception e) {
                            Log.d(TAG, "LogEvent Exception " + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Logs a prepared Bundle as is; skipped while Analytics is not yet created.
     */
    public static void logEventBundle(String eventName, Bundle bundle) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Crashlytics Plugin
     */

    public static void setCrashlyticsUserId(String userId) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setUserId(userId);
        }
    }

    public static void logMessage(String message) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.log(message);
        }
    }

    /**
     * Rebuilds a non-fatal from a JSON array of frames, each an object with class, method, file
     * and line keys, and records it as a plain Exception carrying that stack. Frames whose class,
     * method or file is empty are skipped, so
     * [{"class":"A","method":"m","file":"A.cs","line":4},{"class":"","method":"n","file":"B.cs","line":1}]
     * yields a one-frame trace. A malformed array or a frame missing a key aborts the rebuild and
     * records the JSON parsing exception instead.
     */
    public static final void logException(String stackTrace) {
        if (mFirebaseCrashlytics != null) {
            try {
                JSONArray frames = new JSONArray(stackTrace);

                Exception e = new Exception();
                List<StackTraceElement> stackTraceElementList = new ArrayList<StackTraceElement>();
                for (int i=0;i<frames.length();i++) {
                    JSONObject frame = frames.getJSONObject(i);
                    String className = frame.getString("class");
                    String methodName = frame.getString("method");
                    String fileName = frame.getString("file");
                    int lineNum = frame.getInt("line");
                    if ("".equalsIgnoreCase(className) || "".equalsIgnoreCase(methodName) || "".equalsIgnoreCase(fileName)) {
                        continue;
                    }

                    StackTraceElement stackTraceElement = new StackTraceElement(className, methodName, fileName, lineNum);
                    stackTraceElementList.add(stackTraceElement);
                }
                e.setStackTrace(stackTraceElementList.toArray(new StackTraceElement[stackTraceElementList.size()]));
                mFirebaseCrashlytics.recordException(e);
                Log.d(TAG, "crashlytics record");
            } catch (Exception e) {
                mFirebaseCrashlytics.recordException(e);
            }
        }
    }

    /**
     * Each typed setter forwards to the matching setCustomKey overload and logs the pair; all of
     * them do nothing before onCreate creates Crashlytics.
     */
    public static void setCustomKeyInt(String key, int value) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setCustomKey(key, value);
            Log.d(TAG, key + " " + String.valueOf(value));
        }
    }

    public static void setCustomKeyLong(String key, long value) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setCustomKey(key, value);
            Log.d(TAG, key + " " + String.valueOf(value));
        }
    }

    public static void setCustomKeyFloat(String key, float value) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setCustomKey(key, value);
            Log.d(TAG, key + " " + String.valueOf(value));
        }
    }

    public static void setCustomKeyDouble(String key, double value) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setCustomKey(key, value);
            Log.d(TAG, key + " " + String.valueOf(value));
        }
    }

    public static void setCustomKeyString(String key, String value) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setCustomKey(key, value);
            Log.d(TAG, key + " " + value);
        }
    }

    public static void setCustomKeyBool(String key, boolean value) {
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setCustomKey(key, value);
            Log.d(TAG, key + " " + value);
        }
    }
}
