/*
 * Handles Firebase Cloud Messaging callbacks in a service that runs apart from the Unity activity.
 * A refreshed token is stored in the same player-prefs file FirebaseUnityActivity writes, but
 * under the key "[MessagingService] __iid_token", and only once that class's context is set and
 * while a live Unity activity exists. A data message carrying a CONFIG_STATE key sets the
 * CONFIG_STALE flag in the default shared preferences; the remaining callbacks only log.
 */
package com.ixlerel.android.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

public class MessagingService extends FirebaseMessagingService {

    public static final String TAG = "LCP_FIREBASE";
    @Override
    public void onNewToken(String token) {
        Log.d(TAG , "Refreshed token: " + token);

        // Tokens refreshed before FirebaseUnityActivity has set its context are logged but not
        // stored.
        if(FirebaseUnityActivity.context == null){
            return;
        }

        if(UnityPlayer.currentActivity != null && !UnityPlayer.currentActivity.isFinishing()){
            try {
                if (FirebaseUnityActivity.context != null) {
                    SharedPreferences sharedPref = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName() + ".v2.playerprefs",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    editor.putString("[MessagingService] __iid_token", token);
                    editor.commit();
                    Log.d(TAG, "[MessagingService] IID_TOKEN Commit " + token);
                }
            } catch (Exception e) {
                Log.d(TAG, "[MessagingService] IID_TOKEN Exception " + e.getMessage());
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if(UnityPlayer.currentActivity != null && !UnityPlayer.currentActivity.isFinishing()){
            Log.d(TAG, "onMessageReceived " + message.getData());
            if (message.getData().containsKey("CONFIG_STATE")) {
                // Only the key's presence matters, not its value; apply writes the flag
                // asynchronously.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity).edit();
                editor.putBoolean("CONFIG_STALE", true).apply();
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "onDeletedMessages");
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        Log.d(TAG, "onSendError " + msgId + " " + e.getMessage());
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.d(TAG, "onMessageSent " + msgId);
    }
}
