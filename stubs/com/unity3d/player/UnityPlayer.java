// Stand-in for Unity's player (the engine that loads this plug-in): it holds the game's activity
// and, where Unity would hand a message to a game object's script, writes one log line.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
