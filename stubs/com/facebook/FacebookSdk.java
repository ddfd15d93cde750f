// Stand-in for the Facebook SDK's settings: it keeps the flags the plug-in sets, and the request
// code that the login screen's result comes back with.
package com.facebook;

public final class FacebookSdk {

    public static boolean autoLogAppEventsEnabled;
    public static boolean advertiserIDCollectionEnabled;
    public static boolean autoInitEnabled;
    public static boolean fullyInitialized;

    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }

    public static int getCallbackRequestCodeOffset() {
        return CALLBACK_REQUEST_CODE_OFFSET;
    }
}
