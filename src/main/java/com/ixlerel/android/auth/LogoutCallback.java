/*
 * Callback run once a Google sign-out has completed.
 */
package com.ixlerel.android.auth;

public interface LogoutCallback {

    void onComplete();
}
