/*
 * Exercises the Firebase listener: app and option setup at launch, Remote Config activation and
 * typed reads, messaging tokens and topics, analytics user data and event mapping, Crashlytics
 * records, and the messaging service's token and stale-config handling. Results are read from
 * Unity messages, PlayerPrefs and the Firebase singletons.
 */
package com.ixlerel.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixlerel.PluginTest;
import com.ixlerel.UnityActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class FirebaseTest extends PluginTest {

    /**
     * Unity's PlayerPrefs file: the package name plus ".v2.playerprefs", in private mode.
     */
    private SharedPreferences playerPrefs() {
        return activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0);
    }

    @Test
    public void startBuildsTheAppAndHashesTheDeviceIdForCrashlytics() {
        // The second launch runs with this known device id, and the Crashlytics user id below is
        // compared against a fixed expected string.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        Robolectric.buildActivity(UnityActivity.class).setup();

        assertEquals("hankan-action", FirebaseUnityActivity.mFirebaseApp.getName());
        assertEquals("1:100200300:android:0a1b2c3d4e5f6071", FirebaseUnityActivity.mFirebaseApp.getOptions().getApplicationId());
        assertEquals("test-api-key", FirebaseUnityActivity.mFirebaseApp.getOptions().getApiKey());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FirebaseCrashlytics.getInstance().userId);
        assertTrue(FirebaseUnityActivity.mFirebaseAnalytics.analyticsCollectionEnabled);
        // A minimum fetch interval of 3600 seconds.
        assertEquals(3600, FirebaseRemoteConfig.getInstance().configSettings.getMinimumFetchIntervalInSeconds());

        // The app's name is taken, so a start with no app at hand cannot create it.
        FirebaseUnityActivity.mFirebaseApp = null;
        // Clearing analytics as well makes the assertion prove that this start builds analytics
        // again instead of keeping the old instance.
        FirebaseUnityActivity.mFirebaseAnalytics = null;
        Robolectric.buildActivity(UnityActivity.class).setup();
        assertTrue(FirebaseUnityActivity.mFirebaseAnalytics.analyticsCollectionEnabled);
    }

    @Test
    public void remoteConfigActivatesWhatTheServerHolds() {
        // The Remote Config instance is shared and `PluginTest` does not reset it, so its values
        // are cleared before seeding.
        Map<String, String> server = FirebaseRemoteConfig.getInstance().serverValues;
        server.clear();
        server.put("title", "Hello");
        server.put("enabled", "true");
        server.put("ratio", "0.25");
        server.put("count", "7");
        // Activation must still work with no activity and send an empty completion message.
        FirebaseUnityActivity.activity = null; // Unity calls before onCreate
        FirebaseUnityActivity.remoteConfigActivate();

        assertEquals("", unity("OnRemoteConfigCompleteCallback"));
        assertEquals("Hello", FirebaseUnityActivity.getRemoteString("title"));
        assertTrue(FirebaseUnityActivity.getRemoteBoolean("enabled"));
        assertEquals(0.25, FirebaseUnityActivity.getRemoteDouble("ratio"), 0);
        assertEquals(7L, FirebaseUnityActivity.getRemoteLong("count"));
        // Missing keys read as "" and 0 rather than throwing.
        assertEquals("", FirebaseUnityActivity.getRemoteString("missing"));
        assertEquals(0L, FirebaseUnityActivity.getRemoteLong("missing"));
    }

    @Test
    public void messagingStoresTheTokenAndSubscribesTopics() {
        // The token that messaging will deliver, read first so it can be compared.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        FirebaseUnityActivity.messagingServiceActivate();
        assertEquals(token, unity("OnMessagingServiceCompleteCallback"));
        // The token is stored under `__iid_token` in PlayerPrefs, and `instanceIdToken` returns
        // the same value.
        assertEquals(token, playerPrefs().getString("__iid_token", null));
        assertEquals(token, FirebaseUnityActivity.instanceIdToken());

        // After an empty topic and "news", the subscribed set holds "test" and "news".
        FirebaseUnityActivity.subscribeToTopic("");
        FirebaseUnityActivity.subscribeToTopic("news");
        assertTrue(FirebaseMessaging.getInstance().topics.contains("test"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));

        // Once the activity is finished, activating again sends no second completion message, so
        // the count stays at 1.
        activity.finish();
        FirebaseUnityActivity.messagingServiceActivate();
        assertEquals(1, unity().stream().filter(m -> m.contains("OnMessagingServiceCompleteCallback")).count());
    }

    @Test
    public void analyticsTakesUserDataAndMapsEventJson() {
        // The lists are cleared so the counts below cover only this test's calls.
        FirebaseAnalytics analytics = FirebaseUnityActivity.mFirebaseAnalytics;
        analytics.eventNames.clear();
        analytics.eventParameters.clear();
        FirebaseUnityActivity.setUserId("u1");
        FirebaseUnityActivity.setUserProperty("tier", "gold");
        // A null name or a null value is dropped; only tier=gold remains.
        FirebaseUnityActivity.setUserProperty(null, "x");
        FirebaseUnityActivity.setUserProperty("tier", null);
        assertEquals("u1", analytics.userId);
        assertEquals(Map.of("tier", "gold"), analytics.userProperties);

        FirebaseUnityActivity.logEvent("level", "{\"lvl\":3,\"big\":10000000000,\"score\":1.5,\"vip\":true}");
        // Unlike the Facebook path, unparsable JSON logs no event, so only one name is recorded.
        FirebaseUnityActivity.logEvent("broken", "{not json");
        assertEquals(1, analytics.eventNames.size());
        Bundle level = analytics.eventParameters.get(0);
        assertEquals(3, level.get("lvl"));
        assertEquals(10000000000L, level.get("big"));
        assertEquals(1.5, level.get("score"));
        assertEquals("true", level.get("vip"));
    }

    @Test
    public void crashlyticsRecordsFramesMessagesAndKeys() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.exceptions.clear();
        FirebaseUnityActivity.setCrashlyticsUserId("u1");
        FirebaseUnityActivity.logMessage("hello");
        // The frame with an empty class is skipped, leaving one frame:
        // "Player.Update(Player.cs:42)". Input that is not JSON is recorded as the `JSONException`
        // itself.
        FirebaseUnityActivity.logException("[{\"class\":\"Player\",\"method\":\"Update\",\"file\":\"Player.cs\",\"line\":42},"
                + "{\"class\":\"\",\"method\":\"Skip\",\"file\":\"Skip.cs\",\"line\":1}]");
        FirebaseUnityActivity.logException("not json");
        // `Map.equals` compares the boxed types, so each typed setter must keep its own type; 2L
        // stored as an int would fail the check.
        FirebaseUnityActivity.setCustomKeyInt("i", 1);
        FirebaseUnityActivity.setCustomKeyLong("l", 2L);
        FirebaseUnityActivity.setCustomKeyFloat("f", 0.5f);
        FirebaseUnityActivity.setCustomKeyDouble("d", 0.25);
        FirebaseUnityActivity.setCustomKeyString("s", "v");
        FirebaseUnityActivity.setCustomKeyBool("b", true);

        assertEquals("u1", crashlytics.userId);
        assertTrue(crashlytics.logs.contains("hello"));
        StackTraceElement[] frames = crashlytics.exceptions.get(0).getStackTrace();
        assertEquals(1, frames.length);
        assertEquals("Player.Update(Player.cs:42)", frames[0].toString());
        assertTrue(crashlytics.exceptions.get(1) instanceof JSONException);
        assertEquals(Map.of("i", 1, "l", 2L, "f", 0.5f, "d", 0.25, "s", "v", "b", true), crashlytics.customKeys);
    }

    @Test
    public void messagingServiceKeepsNewTokensAndMarksConfigStale() {
        // A new token is stored under a "[MessagingService] " prefix, separate from the activity's
        // `__iid_token` key.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onNewToken("fresh");
        assertEquals("fresh", playerPrefs().getString("[MessagingService] __iid_token", null));

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
        // Only `CONFIG_STATE`=`STALE` sets `CONFIG_STALE` to true in the default preferences.
        // Other data leaves the key absent.
        service.onMessageReceived(new RemoteMessage(Map.of("other", "1")));
        assertFalse(defaults.contains("CONFIG_STALE"));
        service.onMessageReceived(new RemoteMessage(Map.of("CONFIG_STATE", "STALE")));
        assertTrue(defaults.getBoolean("CONFIG_STALE", false));
    }
}
