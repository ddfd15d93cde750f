/*
 * Purchase outcome callback: success, failure, cancel or in progress.
 */
package com.ixlerel.android.billing;

public interface BuyCallback {

    void onSuccess(String result);

    void onFailed(String productId);

    void onCancel(String responseCode);

    void onProcess();
}
