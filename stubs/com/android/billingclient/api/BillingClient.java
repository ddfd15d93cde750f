// Stand-in for Google Play Billing's client, in the 1.x shape that Store calls. It answers from
// what PlayStore holds: unpaid until a test's own call adds a product or completes a flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(Builder builder) {
        listener = builder.listener;
        PlayStore.packageName = builder.context.getPackageName();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup finishes at once on the calling thread and the disconnect callback is never called
        // here, unlike the library, which binds Play's billing service and answers later.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (PlayStore.catalogue.containsKey(sku)) {
                details.add(PlayStore.catalogue.get(sku));
            }
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    /**
     * Opens the purchase flow and leaves it pending until PlayStore completes or cancels it.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown in this stub; the flow stays pending in PlayStore, where the
        // library opens Play's purchase dialog.
        if (!PlayStore.catalogue.containsKey(params.getSku())) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        for (Purchase purchase : PlayStore.owned) {
            if (purchase.getSku().equals(params.getSku())) {
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        PlayStore.pendingSku = params.getSku();
        PlayStore.listener = listener;
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(PlayStore.owned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Iterator<Purchase> it = PlayStore.owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
