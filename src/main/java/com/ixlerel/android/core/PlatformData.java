package com.ixlerel.android.core;

import com.ixlerel.android.model.Configure;

/**
 * The ids that go into the payment server's request bodies, set through Store, and the server
 * address and modes taken from the shared Configure.
 */
public class PlatformData {

    private static final String API_VERSION = "v1";

    private static String aid;
    private static String pid;
    private static String userId;

    public static String getAid() {
        return aid;
    }

    public static void setAid(String applicationId) {
        aid = applicationId;
    }

    public static String getPid() {
        return pid;
    }

    public static void setPid(String playerId) {
        pid = playerId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUrl() {
        return Configure.getInstance().getUrl("");
    }

    public static String getApiVersionString() {
        return API_VERSION;
    }

    public static boolean isDebugMode() {
        return Configure.getInstance().debugMode;
    }

    public static boolean isTestMode() {
        return Configure.getInstance().testMode;
    }
}
