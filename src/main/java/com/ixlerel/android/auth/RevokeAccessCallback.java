/*
 * Callback run once revoking Google access has completed.
 */
package com.ixlerel.android.auth;

public interface RevokeAccessCallback {

    void onComplete();
}
