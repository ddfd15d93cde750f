// Stand-in for Google Play Billing: told when the connection to Play is set up or lost.
package com.android.billingclient.api;


public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
