package com.ixlerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixlerel.android.CoreUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UnityActivityTest extends PluginTest {

    @Test
    public void launchRunsEveryListenerAndCoreReadsTheApplicationIdAndToasts() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("100200300", CoreUnityActivity.getApplicationId());

        CoreUnityActivity.toastShow("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
