package com.ixlerel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.PlayStore;
import com.facebook.AccessToken;
import com.ixlerel.android.model.Configure;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game's activity as Android would, with the plug-in's shared state and the stand-ins'
 * state cleared, and reads what Unity was sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {

    protected UnityActivity activity;

    @Before
    public void startGame() throws Exception {
        clear("com.ixlerel.android.billing.Store", "store");
        clear("com.ixlerel.android.facebook.AuthFacebook", "authFacebook");
        clear("com.ixlerel.android.gpgs.AuthGpgs", "authGpgs");
        clear("com.google.android.gms.auth.api.signin.GoogleSignIn", "lastSignedInAccount");
        Configure.setInstance(null);
        AccessToken.setCurrentAccessToken(null);
        PlayStore.reset();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "BillingService"), PlayStore.binder());
        ShadowLog.clear();
        activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** What Unity was sent, one "gameObject method message" each. */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The message part of the last thing Unity was sent through method, or null. */
    protected static String unity(String method) {
        String found = null;
        for (String message : unity()) {
            if (message.startsWith("LCP " + method + " ")) {
                found = message.substring(("LCP " + method + " ").length());
            }
        }
        return found;
    }

    /** Lets the main looper deliver answers until condition holds, for at most five seconds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
