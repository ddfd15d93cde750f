// Stand-in for Firebase Remote Config's value: one value read as the type asked for; a key with
// no value gives "", false or 0.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value == null ? "" : value;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }

    public long asLong() {
        return value == null ? 0L : Long.parseLong(value);
    }

    public double asDouble() {
        return value == null ? 0.0 : Double.parseDouble(value);
    }
}
