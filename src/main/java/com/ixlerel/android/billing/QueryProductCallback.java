/*
 * Callback run once a product query has finished.
 */
package com.ixlerel.android.billing;

public interface QueryProductCallback {

    void onComplete();
}
