/*
 * Plays the game's side against the plug-in. Static calls go through purchasing, Facebook events,
 * Firebase Remote Config and messaging, and Play Games sign-in, and after each step `print` echoes
 * what Unity received. One local payment server backs the purchase and is stopped at the end.
 */
package com.ixlerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.ixlerel.android.CoreUnityActivity;
import com.ixlerel.android.facebook.FacebookUnityActivity;
import com.ixlerel.android.firebase.FirebaseUnityActivity;
import com.ixlerel.android.gpgs.GpgsUnityActivity;
import com.ixlerel.android.iap.IapUnityActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import paymentserver.PaymentServer;

/**
 * Does Unity's part: the game's activity is launched (PluginTest), then the plug-in's static
 * methods are called the way the game's scripts would, and everything Unity is sent is printed.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
public class UnityHostExample extends PluginTest {

    /**
     * Counts the Unity messages already echoed, so each `print` shows only the messages that
     * arrived since the previous `print`.
     */
    private int printed;

    /**
     * `unity()` rebuilds the whole list from the log on every call. The loop resumes at `printed`
     * and runs to the current size, so nothing is echoed twice.
     */
    private void print(String call, Object returned) {
        System.out.println("> " + call + (returned == null ? "" : " -> " + returned));
        for (; printed < unity().size(); printed++) {
            System.out.println("  Unity: " + unity().get(printed));
        }
    }

    @Test
    public void play() throws Exception {
        // Its `url()` becomes `testUrl` below, so the purchase requests land here.
        PaymentServer server = new PaymentServer();
        print("CoreUnityActivity.getApplicationId()", CoreUnityActivity.getApplicationId());

        // The keys match `Configure`'s fields. With `testMode` true, `Configure.getUrl` builds
        // every address on `testUrl` instead of the service address.
        IapUnityActivity.configure("{\"testMode\":true,\"testUrl\":\"" + server.url()
                + "\",\"environment\":\"STAGING\",\"deviceUniqueIdentifier\":\"device-1\"}");
        IapUnityActivity.setPlayerId("player-7");
        IapUnityActivity.setUserId("user-7");
        IapUnityActivity.init();
        // Puts `gem_pack` into Play's catalog so the query below has a product to find.
        PlayStore.addProduct("gem_pack", "Gem pack", 1990000L, "USD");
        IapUnityActivity.addProduct("gem_pack");
        IapUnityActivity.queryProduct();
        print("IapUnityActivity.queryProduct()", null);
        print("IapUnityActivity.getProduct(\"gem_pack\")", IapUnityActivity.getProduct("gem_pack"));
        IapUnityActivity.buy("gem_pack");
        // The purchase flow opens asynchronously. `completeFlow` is only called once Play holds a
        // pending SKU.
        idleUntil(() -> PlayStore.pendingSku != null);
        PlayStore.completeFlow();
        // The success message comes after further main-looper work, so the test waits for it
        // before printing.
        idleUntil(() -> unity("OnBuyProductSuccess") != null);
        print("IapUnityActivity.buy(\"gem_pack\"), paid on Play", null);
        server.requests.forEach(request -> System.out.println("  payment server got: " + request));

        FacebookUnityActivity.init();
        FacebookUnityActivity.logEvent("level_up", "{\"level\":3}");
        print("FacebookUnityActivity.logEvent(\"level_up\", {\"level\":3})", null);

        // Seeded before activation so the fetch has a value to activate.
        FirebaseRemoteConfig.getInstance().serverValues.put("welcome", "Hello from Remote Config");
        FirebaseUnityActivity.remoteConfigActivate();
        print("FirebaseUnityActivity.remoteConfigActivate()", null);
        print("FirebaseUnityActivity.getRemoteString(\"welcome\")", FirebaseUnityActivity.getRemoteString("welcome"));
        FirebaseUnityActivity.messagingServiceActivate();
        print("FirebaseUnityActivity.messagingServiceActivate()", null);
        FirebaseUnityActivity.logEvent("level_up", "{\"level\":3}");

        GpgsUnityActivity.init();
        print("GpgsUnityActivity.init()", null);
        GpgsUnityActivity.login();
        // `login` starts the sign-in screen for a result. Answering it with `RESULT_OK` and
        // account extras routes through `UnityActivity.onActivityResult` to the GPGS listener.
        ShadowActivity.IntentForResult signInScreen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signInScreen.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-42").putExtra("displayName", "Ann").putExtra("idToken", "google-id-token"));
        print("GpgsUnityActivity.login(), signed in on the sign-in screen", null);
        print("GpgsUnityActivity.getGoogleAccountName()", GpgsUnityActivity.getGoogleAccountName());
        // Stops the server created at the top of the test.
        server.stop();
    }
}
