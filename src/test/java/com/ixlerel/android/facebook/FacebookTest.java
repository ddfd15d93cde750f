/*
 * Drives the Facebook listener through launch settings, login, authorization-data requests with
 * their one retry, and event and purchase logging. Each login starts a screen for a result, which
 * `answer` resolves. The test then reads the Unity messages and the event logger's recorded calls.
 */
package com.ixlerel.android.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.ixlerel.PluginTest;
import com.ixlerel.UnityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class FacebookTest extends PluginTest {

    /**
     * JUnit runs `PluginTest.startGame` first, so the activity already exists. `configure` comes
     * before `init` so the sign-in state carries the device and the `PRODUCTION` environment.
     */
    @Before
    public void init() {
        FacebookUnityActivity.configure("{\"deviceUniqueIdentifier\":\"device-1\",\"environment\":\"PRODUCTION\"}");
        FacebookUnityActivity.init();
    }

    /** Hands the login screen that the plug-in started last its result. */
    private void answer(int resultCode, Intent data) {
        // Each call consumes one started intent. The request-code check proves the screen is the
        // Facebook SDK's own login before the result is delivered through
        // `UnityActivity.onActivityResult`.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookSdk.getCallbackRequestCodeOffset(), started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private static Intent token(String token) {
        return new Intent().putExtra("access_token", token);
    }

    private static Intent error(String message, boolean authorization) {
        return new Intent().putExtra("error", message).putExtra("authorization", authorization);
    }

    @Test
    public void startSetsTheSdkAndLimitedDataUseFromThePrivacyPref() {
        // With no privacy preference set, the SDK is fully initialized and no data-processing
        // options are applied.
        assertTrue(FacebookSdk.fullyInitialized && FacebookSdk.autoLogAppEventsEnabled);
        assertArrayEquals(new String[]{}, AdSettings.dataProcessingOptions);

        // The preference lives in Unity's PlayerPrefs file and is read at `onCreate`. It must be
        // committed before the second launch, which then applies "LDU" with country 0.
        activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0)
                .edit().putString("__privacy", "1").commit();
        Robolectric.buildActivity(UnityActivity.class).setup();
        assertArrayEquals(new String[]{"LDU"}, AdSettings.dataProcessingOptions);
        assertEquals(0, AdSettings.country);
        // Parsed as an int from the same resource the core listener reads as "100200300".
        assertEquals(100200300, FacebookUnityActivity.applicationId);
    }

    @Test
    public void loginSendsTokenAndStateOrCancelOrError() throws Exception {
        FacebookUnityActivity.login();
        answer(Activity.RESULT_OK, token("fb-token"));
        // The message is JSON holding `id_token` and a Base64 `state`. The state decodes to JSON
        // shaped like `State`, with platform FB.
        JSONObject signIn = new JSONObject(unity("OnSignInFacebook"));
        assertEquals("fb-token", signIn.getString("id_token"));
        JSONObject state = new JSONObject(new String(Base64.decode(signIn.getString("state"), Base64.DEFAULT)));
        assertEquals("FB", state.getString("platform"));
        assertEquals("PRODUCTION", state.getString("environment"));
        assertEquals("100200300", state.getString("application_id"));

        FacebookUnityActivity.login();
        // A cancel sends an empty message. An error whose authorization flag is false is reported
        // with its text.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("", unity("OnCancelFacebook"));

        FacebookUnityActivity.login();
        answer(Activity.RESULT_OK, error("denied", false));
        assertEquals("denied", unity("OnErrorFacebook"));

        // Logout clears the current access token and sends an empty sign-out message.
        FacebookUnityActivity.logout();
        assertEquals("", unity("OnSignOutFacebook"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void authDataRetriesOnceAfterAnAuthorizationError() throws Exception {
        FacebookUnityActivity.authData();
        answer(Activity.RESULT_OK, token("first"));
        assertEquals("first", new JSONObject(unity("OnSignInAuthDataFacebook")).getString("id_token"));

        FacebookUnityActivity.authData();
        // The first authorization error clears the token and starts login again, and the next
        // `answer` consumes that retry. A second authorization error starts nothing further and
        // sends no error message.
        answer(Activity.RESULT_OK, error("expired", true));
        assertNull(AccessToken.getCurrentAccessToken());
        answer(Activity.RESULT_OK, error("expired again", true));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(unity("OnErrorAuthDataFacebook"));

        FacebookUnityActivity.authData();
        // An error that is not about authorization is reported at once, without a retry.
        answer(Activity.RESULT_OK, error("broken", false));
        assertEquals("broken", unity("OnErrorAuthDataFacebook"));
        FacebookUnityActivity.authData();
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("", unity("OnCancelAuthDataFacebook"));
    }

    @Test
    public void logEventMapsJsonTypesAndLogPurchaseNeedsAnIsoCurrency() {
        // JSON types map across: 3 stays an int; 10000000000 exceeds the int range, so it becomes
        // a long; 1.5 becomes a double; true becomes the string "true". Unparsable JSON still logs
        // the event, with an empty bundle.
        FacebookUnityActivity.logEvent("level", "{\"lvl\":3,\"big\":10000000000,\"score\":1.5,\"vip\":true}");
        FacebookUnityActivity.logEvent("broken", "{not json");
        AppEventsLogger logger = AuthFacebook.getInstance().appEventsLogger;
        assertEquals(List.of("level", "broken"), logger.eventNames);
        Bundle level = logger.eventParameters.get(0);
        assertEquals(3, level.get("lvl"));
        assertEquals(10000000000L, level.get("big"));
        assertEquals(1.5, level.get("score"));
        assertEquals("true", level.get("vip"));
        assertTrue(logger.eventParameters.get(1).isEmpty());

        // The assertion shows 1990000 logged as "1.990000 USD". "dollars" is not a currency code,
        // so that purchase is dropped.
        FacebookUnityActivity.logPurchase("gem", "Gems", "", "USD", "pkg", "tok", 1L, 1990000L);
        FacebookUnityActivity.logPurchase("gem", "Gems", "", "dollars", "pkg", "tok", 1L, 1990000L);
        assertEquals(List.of("1.990000 USD"), logger.purchases);
    }
}
