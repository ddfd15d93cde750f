// Stand-in for Google Play's store side: the catalogue, the owned purchases and the one pending
// purchase flow that Play would hold for this app, read by BillingClient and by the billing
// service binder. Nothing is for sale, owned or paid until a test's own call says so.
package com.android.billingclient.api;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static String packageName;
    public static String pendingSku;
    static PurchasesUpdatedListener listener;

    private PlayStore() {
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        pendingSku = null;
        listener = null;
    }

    public static void addProduct(String sku, String title, long priceAmountMicros, String currency) throws JSONException {
        JSONObject json = new JSONObject()
                .put("productId", sku)
                .put("type", BillingClient.SkuType.INAPP)
                .put("title", title)
                .put("price", priceAmountMicros / 1e6 + " " + currency)
                .put("price_amount_micros", priceAmountMicros)
                .put("price_currency_code", currency);
        catalogue.put(sku, new SkuDetails(json.toString()));
    }

    /**
     * A purchase of sku that Play holds as owned and not yet consumed.
     */
    public static Purchase addPurchase(String sku) throws JSONException {
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", UUID.randomUUID().toString());
        Purchase purchase = new Purchase(json.toString(), "");
        owned.add(purchase);
        return purchase;
    }

    public static void completeFlow() throws JSONException {
        Purchase purchase = addPurchase(pendingSku);
        pendingSku = null;
        listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase));
    }

    public static void cancelFlow() {
        pendingSku = null;
        listener.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
    }

    /**
     * The billing service that Play binds: it answers getPurchases with the owned purchases.
     */
    public static IInAppBillingService.Stub binder() {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (Purchase purchase : owned) {
                    skus.add(purchase.getSku());
                    data.add(purchase.getOriginalJson());
                    signatures.add(purchase.getSignature());
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", BillingClient.BillingResponse.OK);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }
        };
    }
}
