/*
 * Callback handed the JSON text of a successful invoice.
 */
package com.ixlerel.android.billing;

public interface InvoiceCallback {

    void onSuccess(String json);
}
