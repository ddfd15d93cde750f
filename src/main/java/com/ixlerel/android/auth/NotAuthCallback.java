/*
 * Callback given a message when no account is signed in.
 */
package com.ixlerel.android.auth;

public interface NotAuthCallback {

    void onComplete(String message);
}
