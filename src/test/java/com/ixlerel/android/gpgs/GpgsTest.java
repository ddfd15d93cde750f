/*
 * Drives the Google Play Games plug-in GpgsUnityActivity through its static calls under
 * Robolectric and checks what it reports to Unity through PluginTest's unity helpers. Before each
 * test it is configured and initialised. Most steps start a screen for result, and answer() hands
 * back a chosen result code and Intent, so the screens must be answered in the order they were
 * started. Achievement and leaderboard calls are checked on the static collections of
 * AchievementsClient and LeaderboardsClient.
 */
package com.ixlerel.android.gpgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.ixlerel.PluginTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GpgsTest extends PluginTest {

    /**
     * Result data of a sign-in screen: the id, display name and token here reappear below as the
     * account and game ids, the names and the id_token field.
     */
    private static final Intent ACCOUNT = new Intent()
            .putExtra("id", "g-42").putExtra("email", "ann@example.com")
            .putExtra("displayName", "Ann").putExtra("idToken", "token-42");

    @Before
    public void init() {
        // The device id and environment set here are what the decoded sign-in state is checked for
        // later.
        GpgsUnityActivity.configure("{\"deviceUniqueIdentifier\":\"device-1\",\"environment\":\"STAGING\"}");
        GpgsUnityActivity.init();
    }

    /** Hands the screen that the plug-in started last its result, checking its request code. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the entry it returns, so the next call sees the
        // next screen; with no screen started it gives null and started.requestCode throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /**
     * Parses an OnSignIn message and decodes its Base64 state field into a second JSON object.
     */
    private static JSONObject state(String signIn) throws Exception {
        String state = new JSONObject(signIn).getString("state");
        return new JSONObject(new String(Base64.decode(state, Base64.DEFAULT)));
    }

    @Test
    public void loginFallsBackToTheSignInScreenThenSignsIn() throws Exception {
        // Init alone has already reported NotAuthenticate with an empty message, and with no
        // account the session counts as expired.
        assertEquals("", unity("NotAuthenticate"));
        assertTrue(GpgsUnityActivity.isExpired());
        assertEquals("", GpgsUnityActivity.getGoogleAccountEmail());

        // No account is signed in yet, so login starts the sign-in screen under RC_GET_TOKEN.
        GpgsUnityActivity.login();
        answer(GpgsUnityActivity.RC_GET_TOKEN, Activity.RESULT_OK, ACCOUNT);

        JSONObject signIn = new JSONObject(unity("OnSignIn"));
        assertEquals("token-42", signIn.getString("id_token"));
        // Android's Base64.DEFAULT encoding would add line breaks, so this requires a state
        // encoded without any.
        assertFalse(signIn.getString("state").contains("\n"));
        JSONObject state = state(unity("OnSignIn"));
        assertEquals("100200300", state.getString("application_id"));
        assertEquals("device-1", state.getString("device_unique_identifier"));
        assertEquals("STAGING", state.getString("environment"));
        assertEquals("GG", state.getString("platform"));
        assertTrue(GpgsUnityActivity.isAuthenticated());
        assertFalse(GpgsUnityActivity.isExpired());
        assertEquals("Ann", GpgsUnityActivity.getGoogleAccountName());
        assertEquals("g-42", GpgsUnityActivity.getGoogleAccountId());
        assertEquals("Ann", GpgsUnityActivity.getGooglePlayGameName());
        assertEquals("g-42", GpgsUnityActivity.getGooglePlayGameId());

        // With the account signed in, login starts no screen but sends OnSignIn again, which makes
        // two OnSignIn messages in all.
        GpgsUnityActivity.login();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, unity().stream().filter(m -> m.startsWith("LCP OnSignIn ")).count());
    }

    @Test
    public void failedOrCancelledSignInReportsItsStatus() {
        GpgsUnityActivity.idToken();
        answer(GpgsUnityActivity.RC_GET_TOKEN, Activity.RESULT_CANCELED, null);
        assertEquals("12501", unity("OnFailure"));

        GpgsUnityActivity.authData();
        // The status extra 8 comes back as "8: ", the code followed by a colon and a space.
        answer(GpgsUnityActivity.LC_ACCOUNT_LINK_V2, Activity.RESULT_CANCELED, new Intent().putExtra("status", 8));
        assertEquals("8: ", unity("OnFailureAuthData"));
        assertFalse(GpgsUnityActivity.isAuthenticated());
    }

    @Test
    public void authDataSignsInWithStateOrReportsABadEnvironment() throws Exception {
        GpgsUnityActivity.authData();
        answer(GpgsUnityActivity.LC_ACCOUNT_LINK_V2, Activity.RESULT_OK, ACCOUNT);
        assertEquals("token-42", new JSONObject(unity("OnSignInAuthData")).getString("id_token"));
        assertEquals("GG", state(unity("OnSignInAuthData")).getString("platform"));

        // Reconfiguring after init takes effect on the next authData: an unknown environment ends
        // in OnErrorAuthData naming it.
        GpgsUnityActivity.configure("{\"environment\":\"nowhere\"}");
        GpgsUnityActivity.authData();
        answer(GpgsUnityActivity.LC_ACCOUNT_LINK_V2, Activity.RESULT_OK, ACCOUNT);
        assertTrue(unity("OnErrorAuthData").contains("nowhere"));
    }

    @Test
    public void logoutAndRevokeSignOut() {
        GpgsUnityActivity.login();
        answer(GpgsUnityActivity.RC_GET_TOKEN, Activity.RESULT_OK, ACCOUNT);

        GpgsUnityActivity.logout();
        assertEquals("", unity("OnSignOut"));
        assertFalse(GpgsUnityActivity.isAuthenticated());

        GpgsUnityActivity.revokeAccess();
        assertEquals("", unity("OnRevokeAccess"));
        // After revoking, login starts the sign-in screen again; answer fails if no RC_GET_TOKEN
        // screen was started.
        GpgsUnityActivity.login();
        answer(GpgsUnityActivity.RC_GET_TOKEN, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void achievementsAndLeaderboardsReachPlayGamesAndTheirScreensCanSignOut() {
        GpgsUnityActivity.login();
        answer(GpgsUnityActivity.RC_GET_TOKEN, Activity.RESULT_OK, ACCOUNT);

        // Increments add up per achievement: 2 then 3 gives 5 steps.
        GpgsUnityActivity.achievementIncrease("steps", 2);
        GpgsUnityActivity.achievementIncrease("steps", 3);
        GpgsUnityActivity.achievementUnlock("first");
        GpgsUnityActivity.leaderboardScore("board", 70);
        assertEquals(Integer.valueOf(5), AchievementsClient.steps.get("steps"));
        assertTrue(AchievementsClient.unlocked.contains("first"));
        assertEquals(Long.valueOf(70), LeaderboardsClient.scores.get("board"));

        GpgsUnityActivity.leaderboardShowAll();
        answer(GpgsUnityActivity.RC_LEADERBOARD_UI, Activity.RESULT_OK, null);
        GpgsUnityActivity.leaderboardShow("board");
        // peek leaves the screen queued so answer can still take it next.
        assertEquals("board", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        answer(GpgsUnityActivity.RC_LEADERBOARD_UI, Activity.RESULT_OK, null);
        assertNull(unity("OnSignOut"));

        GpgsUnityActivity.achievementShow();
        // The result code 10001 from the achievements screen makes the plug-in sign out.
        answer(GpgsUnityActivity.RC_ACHIEVEMENT_UI, 10001, null);
        assertEquals("", unity("OnSignOut"));
        assertFalse(GpgsUnityActivity.isAuthenticated());
    }
}
