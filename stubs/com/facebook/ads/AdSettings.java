// Stand-in for the Facebook Audience Network's AdSettings: it keeps the data processing options.
package com.facebook.ads;

public final class AdSettings {

    public static String[] dataProcessingOptions;
    public static int country;
    public static int state;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        AdSettings.country = country;
        AdSettings.state = state;
    }
}
