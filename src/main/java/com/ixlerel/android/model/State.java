package com.ixlerel.android.model;

/**
 * Who signs in, from which app and device and against which environment; sent Base64-encoded as
 * the "state" beside an id token.
 */
public class State {

    public enum EnvironmentType {
        DEVELOPMENT, STAGING, PRODUCTION
    }

    public enum PlatformType {
        FB, GG
    }

    public String application_id;
    public String device_unique_identifier;
    public EnvironmentType environment;
    public PlatformType platform;
}
