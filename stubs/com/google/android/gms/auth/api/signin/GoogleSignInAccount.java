// Stand-in for Google Sign-In's account: the signed-in user, with an id token valid for an hour.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Holds the signed-in user and an id token that expires an hour after the account is built; given
 * name, family name and photo are always null here, where Google Sign-In gives the profile's
 * values.
 */
public class GoogleSignInAccount {

    private static final long TOKEN_LIFETIME_MILLIS = 3600_000L;

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    private final long expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return null;
    }

    public String getFamilyName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
