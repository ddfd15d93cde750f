/*
 * Launch checks: the listener chain runs, the core listener reads the application id resource and
 * can show toasts, and a package without that resource leaves the existing id untouched.
 */
package com.ixlerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixlerel.android.CoreUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UnityActivityTest extends PluginTest {

    @Test
    public void launchRunsEveryListenerAndCoreReadsTheApplicationIdAndToasts() {
        // `super.onCreate` in `UnityActivity` is what registers the current activity with
        // `UnityPlayer`.
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("100200300", CoreUnityActivity.getApplicationId());

        CoreUnityActivity.toastShow("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    /** A game whose package holds none of the plug-in's string resources. */
    public static class BareGameActivity extends UnityActivity {
        @Override
        public String getPackageName() {
            return "com.example.bare";
        }
    }

    @Test
    public void launchWithoutApplicationIdResourceKeepsTheDefault() {
        // A sentinel value lets the assertion tell "left alone" from "overwritten".
        // `BareGameActivity`'s package holds no id resource, so it must stay.
        CoreUnityActivity.applicationId = "000000000";
        Robolectric.buildActivity(BareGameActivity.class).setup();
        assertEquals("000000000", CoreUnityActivity.getApplicationId());
    }
}
