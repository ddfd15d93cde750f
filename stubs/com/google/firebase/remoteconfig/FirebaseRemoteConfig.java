// Stand-in for Firebase Remote Config: serverValues is what the Remote Config server holds for
// this app (set by a test's own call); fetchAndActivate makes those the active values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public final Map<String, String> serverValues = new HashMap<>();
    public FirebaseRemoteConfigSettings configSettings;

    private final Map<String, String> activeValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
        return Task.forResult(null);
    }

    /**
     * Its result tells whether the active values changed.
     */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !activeValues.equals(serverValues);
        activeValues.clear();
        activeValues.putAll(serverValues);
        return Task.forResult(changed);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(activeValues.get(key));
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }
}
