/*
 * Tests the billing plug-in IapUnityActivity against PlayStore's static catalogue and owned
 * purchases and a local PaymentServer that records each request as a path, a space and a JSON
 * body. Before each test a new server is started, the plug-in is pointed at it in test mode and
 * initialised, and gem is listed and registered. Purchases run as Play's flow: buy leaves a
 * pending sku, the test completes or cancels it, and the plug-in then calls the server, whose
 * paths and bodies are checked.
 */
package com.ixlerel.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.ixlerel.PluginTest;
import com.ixlerel.android.billing.BuyCallback;
import com.ixlerel.android.billing.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import paymentserver.PaymentServer;

public class IapTest extends PluginTest {

    private PaymentServer server;

    @Before
    public void startServer() throws Exception {
        server = new PaymentServer();
        IapUnityActivity.configure("{\"testMode\":true,\"testUrl\":\"" + server.url() + "\"}");
        IapUnityActivity.setPlayerId("p1");
        IapUnityActivity.setUserId("u1");
        IapUnityActivity.init();
        // gem must be both in the catalogue and registered with the plug-in to get cached details;
        // coin below is registered only.
        PlayStore.addProduct("gem", "Gems", 1990000L, "USD");
        IapUnityActivity.addProduct("gem");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Keeps each request up to its first space: "/v1/purchase {...}" gives "/v1/purchase".
     */
    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (String request : server.requests) {
            paths.add(request.substring(0, request.indexOf(' ')));
        }
        return paths;
    }

    /**
     * Parses the JSON after the first space of the request at index, counting from the first
     * request since setup.
     */
    private JSONObject body(int index) throws Exception {
        String request = server.requests.get(index);
        return new JSONObject(request.substring(request.indexOf(' ') + 1));
    }

    /**
     * buy reaches launchBillingFlow asynchronously, so this waits for the pending sku;
     * completeFlow and cancelFlow use the listener stored there and must not run before it.
     */
    private void buyUntilPending(String productId) throws Exception {
        IapUnityActivity.buy(productId);
        idleUntil(() -> PlayStore.pendingSku != null);
        assertEquals(productId, PlayStore.pendingSku);
    }

    @Test
    public void queryProductCachesDetailsOfKnownProducts() throws Exception {
        IapUnityActivity.addProduct("coin");
        IapUnityActivity.queryProduct();

        assertEquals("", unity("OnQueryProduct"));
        JSONObject gem = new JSONObject(IapUnityActivity.getProduct("gem"));
        // 1990000 micros is 1.99 USD, passed through unchanged from the catalogue.
        assertEquals(1990000L, gem.getLong("priceAmountMicros"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));
        assertEquals("", IapUnityActivity.getProduct("coin"));
        assertEquals("", IapUnityActivity.getProduct("unknown"));
    }

    @Test
    public void buyRunsInvoiceConsumeAndPurchase() throws Exception {
        IapUnityActivity.queryProduct();
        buyUntilPending("gem");
        PlayStore.completeFlow();
        idleUntil(() -> unity("OnBuyProductSuccess") != null);

        assertEquals(List.of("/v1/invoice", "/v1/consume", "/v1/purchase"), paths());
        JSONObject purchase = body(2);
        assertEquals(1990000L, purchase.getLong("price"));
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("100200300", purchase.getString("aid"));
        assertEquals("p1", purchase.getString("pid"));
        assertEquals("u1", purchase.getString("user_id"));
        assertEquals("SUCCESS", new JSONObject(unity("OnBuyProductSuccess")).getString("status"));
    }

    @Test
    public void cancelledFlowReportsCancel() throws Exception {
        buyUntilPending("gem");
        PlayStore.cancelFlow();

        // The cancel reports Play's response code 1 and stops after the invoice.
        assertEquals("1", unity("OnBuyProductCancel"));
        assertEquals(List.of("/v1/invoice"), paths());
    }

    @Test
    public void failedPurchaseReportReportsFailure() throws Exception {
        server.status.put("purchase", "FAILED");
        buyUntilPending("gem");
        PlayStore.completeFlow();
        idleUntil(() -> unity("OnBuyProductFailed") != null);
        assertEquals("gem", unity("OnBuyProductFailed"));

        final List<String> failed = new ArrayList<>();
        // Reuses the consume body, index 1 after invoice, as a successful purchase request; the
        // server is stopped first, and onFailed still receives gem.
        String consumed = body(1).put("status", "SUCCESS").toString();
        server.stop();
        Store.getInstance().purchaseRequest(consumed, new BuyCallback() {
            public void onSuccess(String result) { }
            public void onFailed(String productId) { failed.add(productId); }
            public void onCancel(String responseCode) { }
            public void onProcess() { }
        });
        idleUntil(() -> !failed.isEmpty());
        assertEquals(List.of("gem"), failed);
    }

    @Test
    public void transactionConsumesOwnedRegisteredProductsOnce() throws Exception {
        // Null, empty and repeated ids are registered alongside gem, yet only one consume request
        // follows; other is owned but never registered.
        IapUnityActivity.addProduct(null);
        IapUnityActivity.addProduct("");
        IapUnityActivity.addProduct("gem");
        PlayStore.addPurchase("gem");
        PlayStore.addPurchase("other");
        // Waits until the plug-in holds the bound billing service before transaction runs.
        idleUntil(() -> Store.getInstance().mService != null);

        IapUnityActivity.transaction();
        idleUntil(() -> unity("OnBuyProductSuccess") != null);
        assertEquals(List.of("/v1/consume", "/v1/purchase"), paths());
        assertEquals("gem", body(0).getString("product_id"));

        // After the first transaction restore still lists both owned purchases in the order added,
        // gem first.
        JSONArray restored = new JSONArray(IapUnityActivity.restore());
        assertEquals(2, restored.length());
        assertEquals("gem", restored.getJSONObject(0).getString("productId"));

        // A second transaction leaves only the unregistered other in restore.
        IapUnityActivity.transaction();
        restored = new JSONArray(IapUnityActivity.restore());
        assertEquals(1, restored.length());
        assertEquals("other", restored.getJSONObject(0).getString("productId"));
    }
}
