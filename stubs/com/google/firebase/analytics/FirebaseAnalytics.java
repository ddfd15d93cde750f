// Stand-in for Firebase Analytics: it keeps the user id, user properties and events it is given,
// where Firebase would send them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One shared instance, made on the first call and kept for the process, collects every call;
 * unlike Firebase, event and property names are stored unchecked and the context is ignored.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public boolean analyticsCollectionEnabled;
    public String userId;
    public final Map<String, String> userProperties = new HashMap<>();
    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParameters = new ArrayList<>();

    private final String appInstanceId = UUID.randomUUID().toString();

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public Task<String> getAppInstanceId() {
        return Task.forResult(appInstanceId);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParameters.add(params);
    }
}
