/*
 * Unity's player activity for the game. It forwards `onCreate`, `onDestroy` and `onActivityResult`
 * to five listeners, each time in the same list order.
 */
package com.ixlerel;

import android.content.Intent;
import android.os.Bundle;

import com.ixlerel.android.CoreUnityActivity;
import com.ixlerel.android.facebook.FacebookUnityActivity;
import com.ixlerel.android.firebase.FirebaseUnityActivity;
import com.ixlerel.android.gpgs.GpgsUnityActivity;
import com.ixlerel.android.iap.IapUnityActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The game's one activity: Unity's player activity, which hands its lifecycle on to every part of
 * the plug-in.
 */
public class UnityActivity extends UnityPlayerActivity {

    /**
     * The listeners are built once per activity instance. The fixed order of this list is the
     * order in which every hook reaches them.
     */
    private final List<UnityActivityListener> listeners = Arrays.asList(
            new CoreUnityActivity(),
            new IapUnityActivity(),
            new FacebookUnityActivity(),
            new FirebaseUnityActivity(),
            new GpgsUnityActivity());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `super` runs first so the Unity player is set up before any listener runs;
        // `UnityActivityTest` checks `UnityPlayer.currentActivity` after launch.
        super.onCreate(savedInstanceState);

        for (UnityActivityListener listener : listeners) {
            listener.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners tear down while the activity is still alive, before `super.onDestroy`.
        for (UnityActivityListener listener : listeners) {
            listener.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listener gets every result, whatever the request code, so each must ignore codes
        // it did not start.
        super.onActivityResult(requestCode, resultCode, data);

        for (UnityActivityListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
