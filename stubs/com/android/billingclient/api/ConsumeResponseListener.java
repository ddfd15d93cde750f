// Stand-in for Google Play Billing: told how a consume ended.
package com.android.billingclient.api;


public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
