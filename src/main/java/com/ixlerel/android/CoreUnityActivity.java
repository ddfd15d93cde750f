/*
 * Stores the current Unity activity, its application context, resources and package name in static
 * fields when the activity is created. It then replaces the default application identifier with
 * the "application_id" string resource if one exists. getApplicationId and toastShow read this
 * shared state, so they rely on onCreate having run first.
 */
package com.ixlerel.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixlerel.UnityActivityListener;
import com.unity3d.player.UnityPlayer;

public class CoreUnityActivity extends UnityActivityListener {

    public static String TAG = "LCP_CORE";

    public static Activity activity;

    public static Context context;

    public static Resources resources;
    public static String packageName;
    /**
     * Default that getApplicationId returns until onCreate finds an application_id resource.
     */
    public static String applicationId = "000000000";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        activity = UnityPlayer.currentActivity;
        context = activity.getApplicationContext();

        resources = activity.getResources();
        packageName = activity.getPackageName();

        // getIdentifier returns 0 when no "application_id" string resource exists, and then
        // applicationId keeps its value.
        int id = resources.getIdentifier("application_id", "string", packageName);
        if (id != 0) {
            applicationId = resources.getString(id);
        }

        Log.d(TAG, "onCreate application_id " + applicationId);
    }


    public static String getApplicationId() {
        return applicationId;
    }

    /**
     * Uses the application context saved in onCreate, so it needs onCreate to have run before it
     * is called.
     */
    public static void toastShow(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }



}
