/*
 * Wraps Google Play Billing for in-app products and pairs each purchase step with a call to a game
 * server. Product ids enter skuList through addProduct, and queryProduct caches their details as
 * JSON. buy first posts an invoice and only then launches the Play billing flow. A bought purchase
 * is posted to the server's consume endpoint, consumed with Play only after the server answers
 * SUCCESS, and then reported to the purchase endpoint, whose answer reaches the BuyCallback. The
 * shared instance from getInstance holds the billing client, the caches and the owned-purchase
 * lists, so init must run on it before queryProduct, buy or transaction.
 */
package com.ixlerel.android.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixlerel.android.Util;
import com.ixlerel.android.core.PlatformData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends Activity, the instance comes from getInstance through a plain constructor
 * call, so the Activity passed to init is the one used for the billing flow, HTTP posts and
 * toasts.
 */
public class Store extends Activity {
    public static final String TAG = "LCP";

    /**
     * Shared instance created on the first getInstance call.
     */
    private static Store store;

    private Context currentContext = null;
    /**
     * Activity from init; launchBillingFlow, the HTTP posts and debug toasts use it, and toasts
     * are skipped while it is null.
     */
    private Activity currentActivity = null;
    /**
     * Used only by transaction, which calls it directly and catches only RemoteException, so it
     * must be bound before transaction runs.
     */
    public IInAppBillingService mService;

    /**
     * Product ids registered by addProduct, kept without duplicates; queryProduct asks Play for
     * exactly these, and transaction and purchaseRequest match purchases against them.
     */
    private List<String> skuList = null;
    public String packageName;
    /**
     * Created and connected by init on the UI thread; the query, launch and consume calls all use
     * it, so they need that runnable to have run first.
     */
    private BillingClient mBillingClient;

    /**
     * Maps each sku to its details as a JSON string from skuDetailsToJson; replaced wholesale on
     * each details response that has a list, and read by getProduct.
     */
    private HashMap<String, String> skuDetailListJson;
    private List<SkuDetails> skuDetailsList;
    /**
     * Callback given to init; the purchase listener, buy and transaction report results to it.
     */
    private BuyCallback buyCallback;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * The three owned lists are parallel: index i of each describes the same purchase as
     * transaction fills them, and getOwnedPurchaseDataList reads them by that shared index.
     */
    public ArrayList<String> ownedSkus = new ArrayList<>();
    public ArrayList<String> ownedPurchaseDataList = new ArrayList<>();
    public ArrayList<String> ownedSignatureList = new ArrayList<>();
    private boolean testfailcase = false;
    private String playerToken;

    /**
     * Creates the shared instance on first call and gives it empty product and details
     * collections; later calls return the same object.
     */
    public static Store getInstance() {
        if(store == null) {
            store = new Store();
            
            if(store.skuList == null)
                store.skuList = new ArrayList<>();
            
            if(store.skuDetailListJson == null)
                store.skuDetailListJson = new HashMap<>();   
            
            if(store.skuDetailsList == null)
                store.skuDetailsList = new ArrayList<>();
        }    	
        return store;
    }         

    /**
     * Records the activity and callback, then on the UI thread builds the BillingClient with a
     * purchase-update listener and starts its connection; mBillingClient is assigned only when
     * that runnable runs, so billing calls must wait for it.
     */
    public void init(Activity activity, BuyCallback buyCallback) {
    	currentContext = this;
    	currentActivity = activity;
    	packageName = activity.getPackageName();
    	// Also sets the field on the shared instance, which is the same object when init is called
    	// through getInstance.
    	getInstance().packageName = activity.getPackageName();
        this.buyCallback = buyCallback;
        currentActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
            		
                purchasesUpdatedListener =
                        new PurchasesUpdatedListener() {
                            // Receives results of flows started by launchBillingFlow: OK sends
                            // each purchase through the consume chain, a cancel reports the code,
                            // an already-owned result only logs, and any other code with a
                            // purchase list reports each sku as failed.
                            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                                debugLog("onPurchasesUpdated");
                            	if (responseCode == BillingClient.BillingResponse.OK) {
                                    for (Purchase purchase : purchases) {
                                        consume(purchase, Store.this.buyCallback);
                                    }
                                }
                            	else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                                    debugLog("BillingClient.BillingResponse.USER_CANCELED");
                                    if(Store.this.buyCallback != null) {
                                        // The numeric response code reaches the callback as its
                                        // decimal string.
                                        Store.this.buyCallback.onCancel(String.valueOf(responseCode));
                                    }
                                }
                            	else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                            		for(Purchase purchase : purchases)
                            			Log.d(TAG, "이미 소유중" + purchase.getSku());
                            	}
                                else if(purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        debugLog("OnBuyProductFailed " + purchase.getSku());
                                        if(Store.this.buyCallback != null)
                                            Store.this.buyCallback.onFailed(purchase.getSku());
                                    }
                                }
                            }
                        };

                mBillingClient =
                        BillingClient.newBuilder(currentActivity).setListener(purchasesUpdatedListener).build();
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                        debugLog("BillingClient onBillingSetupFinished\nbillingResponseCode " + billingResponseCode);
                        
                        if(billingResponseCode == BillingClient.BillingResponse.OK)
                        	debugLog("BillingClient.BillingResponse.OK");
                        else if(billingResponseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                            debugLog("BillingClient.BillingResponse.ITEM_ALREADY_OWNED");
                            Log.d(TAG, "이미 소유중 BillingClient.BillingResponse.ITEM_ALREADY_OWNED");
                        }

                        // Runs whatever the setup code was; products added before setup finished
                        // are fetched here with no callback, while products added later need an
                        // explicit queryProduct.
                        if(skuList.size() > 0)
                        	queryProduct(null);
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        // A lost connection is only logged; the client is not restarted here.
                        debugLog("BillingClient onBillingServiceDisconnected");
                    }
                });
            }
        });
    }

    public void setApplicationId(String applicationId) {
        // Every server request body takes its aid from PlatformData, as it takes pid and user id
        // from the two setters below.
        PlatformData.setAid(applicationId);
    }

    public void setPlayerToken(String playerToken) {
        this.playerToken = playerToken;
    }

    public void setPlayerId(String playerId) {
        PlatformData.setPid(playerId);
    }

    public void setUserId(String userId) {
        PlatformData.setUserId(userId);
    }

    /**
     * The owned purchases that the last transaction() read, as a JSON array.
     */
    public String restore() {
        return getOwnedPurchaseDataList();
    }

    /**
     * Ids rejected by Util.isNullOrEmpty are ignored, and a repeated id is kept once.
     */
    public void addProduct(String product_id) {
    	if(Util.isNullOrEmpty(product_id))
    		return;
    	
    	if(skuList == null)
    		skuList = new ArrayList<>();
    	if(skuList.contains(product_id) == false) {
    		debugLog("addProduct " + product_id);
    		skuList.add(product_id);
    	}
    }
    /**
     * Returns the cached details JSON for the id, or an empty string when it has not been fetched;
     * new JSONObject rejects that empty string, which is how purchaseRequest falls back to price
     * 0.
     */
    public String getProduct(String product_id) {
    	if(skuDetailListJson != null) {
	    	if(skuDetailListJson.containsKey(product_id))
	    		return skuDetailListJson.get(product_id);
	    	else
	    		return "";
    	}
    	else
    		return "";
    }

    /**
     * Asks Play for details of every registered id as INAPP products and rebuilds both caches from
     * the answer; the callback runs after the async response whatever its code, or synchronously
     * when no ids are registered.
     */
    public void queryProduct(final QueryProductCallback queryProductCallback) {
    	if(skuList == null)
    		skuList = new ArrayList<>();
    	if(skuDetailListJson == null)
    		skuDetailListJson = new HashMap<>();	
    	if(skuDetailsList == null)
    		skuDetailsList = new ArrayList<>();
    	
        if(skuList.size() > 0) {
        	SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        	params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        	mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        debugLog("BillingClient onSkuDetailsResponse responseCode " + responseCode);
                        // A null list leaves the old caches in place; a non-null list replaces
                        // them, so ids missing from the answer drop out of getProduct.
                        if(skuDetailsList != null) {
                        	// The parameter shadows the field of the same name, hence Store.this
                        	// to reach the field.
                        	Store.this.skuDetailsList = new ArrayList<>();
                        	Store.this.skuDetailListJson = new HashMap<>();
                        	
                            for (SkuDetails skuDetails : skuDetailsList) {
                            	Store.this.skuDetailsList.add(skuDetails);
                                JSONObject jsonObject = skuDetailsToJson(skuDetails);
                                // Writes into the fresh map just assigned above, keyed by sku.
                                skuDetailListJson.put(skuDetails.getSku(), jsonObject.toString());                                
                                debugLog("onSkuDetailsResponse SkuDetails " + jsonObject.toString());
                            }
                       }
                       // Runs after every response, including failed ones, so onComplete does not
                       // mean details were fetched.
                       if(queryProductCallback != null)
                    	   queryProductCallback.onComplete();
                    }
                });           
        }
        else {
            if(queryProductCallback != null)
                queryProductCallback.onComplete();
        }
    }
    
    /**
     * Copies the SkuDetails getters into JSON under matching names; prices appear both as display
     * strings and as micros, so a price of 0.99 has priceAmountMicros 990000. If a put throws, the
     * exception is logged and the partly filled object is returned.
     */
    public JSONObject skuDetailsToJson(SkuDetails details) {
        JSONObject json = new JSONObject();
        try {     	
			json.put("description", details.getDescription());
			json.put("freeTrialPeriod", details.getFreeTrialPeriod());
			json.put("introductoryPrice", details.getIntroductoryPrice());
			json.put("introductoryPriceAmountMicros", details.getIntroductoryPriceAmountMicros());
			json.put("introductoryPriceCycles", details.getIntroductoryPriceCycles());
			json.put("introductoryPricePeriod", details.getIntroductoryPricePeriod());
			json.put("price", details.getPrice()); 
			json.put("priceCurrencyCode", details.getPriceCurrencyCode());
			json.put("sku", details.getSku());
			json.put("subscriptionPeriod", details.getSubscriptionPeriod());
			json.put("title", details.getTitle());
			json.put("type", details.getType());
			json.put("priceAmountMicros",  details.getPriceAmountMicros());
		} catch (Exception e) {
			debugLog("SkuDetailsToJson exception " + e.getMessage());
		}	
	    return json;
	}  
    
    /**
     * First step of settling a purchase: posts it to the server's consume endpoint and, only when
     * the server answers SUCCESS, hands that answer to the string overload; other server answers
     * and HTTP failures end the chain without a callback.
     */
    public void consume(final Purchase purchase, final BuyCallback buyCallback) {
    	consumeRequest(purchase, new InvoiceCallback() {
    		@Override
    		public void onSuccess(String iapResultJson)
    		{
    			consume(iapResultJson, buyCallback);
    		}
    	});
    }
    /**
     * Takes the server's consume answer, which must hold purchase_token and product_id, consumes
     * that token with Play and on OK reports the purchase to the server; any other consume code
     * reports the product as failed. A missing key only prints the JSONException and no callback
     * runs.
     */
    public void consume(final String iapResultJson, final BuyCallback callback) {
    	try {
    		JSONObject iapResult = new JSONObject(iapResultJson);
    		final String purchaseToken = iapResult.getString("purchase_token");
    		final String finalProductId = iapResult.getString("product_id");

			mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(int responseCode, String outToken) {
						if (responseCode == BillingClient.BillingResponse.OK) {
							purchaseRequest(iapResultJson, callback);
						}
                        else if(callback != null)
                            callback.onFailed(finalProductId);
				 	}
			});
	 	} catch (JSONException e) {
			e.printStackTrace();
	 	}
    }
    /**
     * Rebuilds the owned-purchase lists from the billing service, then settles every registered
     * product that Play still lists as purchased; the lists are replaced before the service call,
     * so a failed call leaves them empty or holding only the first page.
     */
    public void transaction() {
        ownedSkus = new ArrayList<String>();
        ownedPurchaseDataList = new ArrayList<String>();
        ownedSignatureList = new ArrayList<String>();

        try {
            // API version 3 query for in-app purchases; a null continuation token asks for the
            // first page.
            Bundle bundle = mService.getPurchases(3, packageName, BillingClient.SkuType.INAPP, null);

            ArrayList<String> skus1 = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> datas1 = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs1 = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
            int response = bundle.getInt("RESPONSE_CODE");
            Log.d(TAG, "mServiceConn response code " + response);

            if (response == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "ownedSkus1 " + ownedSkus.size() + "/" + skus1.size());
                Log.d(TAG, "purchaseDataList1 " + ownedPurchaseDataList.size() + "/" + datas1.size());
                Log.d(TAG, "signatureList1 " + ownedSignatureList.size() + "/" + sigs1.size());
                ownedSkus.addAll(skus1);
                ownedPurchaseDataList.addAll(datas1);
                ownedSignatureList.addAll(sigs1);

                // Only one further page is fetched, even if that page returns its own continuation
                // token.
                if (continuationToken != null) {
                    Bundle bundle2 = mService.getPurchases(3, packageName, BillingClient.SkuType.INAPP, continuationToken);
                    ArrayList<String> skus2 = bundle2.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> datas2 = bundle2.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> sigs2 = bundle2.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    int response2 = bundle2.getInt("RESPONSE_CODE");
                    Log.d(TAG, "mServiceConn response code " + response2);

                    if(response2 == BillingClient.BillingResponse.OK) {
                        Log.d(TAG, "ownedSkus2 " + ownedSkus.size() + "/" + skus2.size());
                        Log.d(TAG, "purchaseDataList2 " + ownedPurchaseDataList.size() + "/" + datas2.size());
                        Log.d(TAG, "signatureList2 " + ownedSignatureList.size() + "/" + sigs2.size());
                        ownedSkus.addAll(skus2);
                        ownedPurchaseDataList.addAll(datas2);
                        ownedSignatureList.addAll(sigs2);
                    }
                }
            }
        } catch (RemoteException e) {
            // Reading stops here; whatever was already appended stays, and the loops below still
            // run.
            Log.d(TAG, "mServiceConn " + e.getMessage());
        }

        // Logs the triples by shared index, which relies on the three lists having equal length.
        for (int i = 0; i < ownedPurchaseDataList.size(); i++) {
            String ownedData = ownedPurchaseDataList.get(i);
            String ownedSign = ownedSignatureList.get(i);
            String ownedSku = ownedSkus.get(i);

            Log.d(TAG, "mServiceConn purchaseData " + ownedData);
            Log.d(TAG, "mServiceConn signature " + ownedSign);
            Log.d(TAG, "mServiceConn sku " + ownedSku);
        }

        // For each registered id, purchases are queried again and every match is consumed; the
        // catch also covers a null purchase list from the query.
        for(String product_id: skuList) {
            Purchase.PurchasesResult purchaseResult  = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            debugLog("transaction "+  product_id + " purchaseResponseCode  " + purchaseResult.getResponseCode());

            try {
                for(Purchase purchase : purchaseResult.getPurchasesList())
                    if(purchase.getSku().compareTo(product_id) == 0) {
                        consume(purchase, buyCallback);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Starts a purchase: the server must first issue an invoice with status SUCCESS, and only then
     * is the Play billing flow launched; the invoice body is only logged, and other server answers
     * or HTTP failures stop here with no callback.
     */
    public void buy(final String productId) {
    	invoiceRequest(productId, new InvoiceCallback() {
            @Override
            public void onSuccess(String invoiceJson) {
                debugLog("invoiceRequest onSuccess " + invoiceJson);

                final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(productId)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                // Returns a code at once; the final purchase result also arrives later through the
                // listener built in init.
                int flowResponseCode = mBillingClient.launchBillingFlow(currentActivity, flowParams);
                System.out.println(productId + " flowResponseCode  " + flowResponseCode);

                // Reads Play's cached purchase list straight after launching, before the user has
                // finished the flow.
                Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                int purchaseResponseCode = purchaseResult.getResponseCode();

                if(flowResponseCode == BillingClient.BillingResponse.OK) {
                    System.out.println(productId + " purchaseResponseCode " + purchaseResponseCode + " size " + purchaseResult.getPurchasesList().size());
                    Purchase retPurchase = null;

                    for(Purchase purchase : purchaseResult.getPurchasesList()) {
                        if (purchase.getSku().compareTo(productId) == 0) {
                            retPurchase = purchase;
                            break;
                        }
                    }

                    // With no matching purchase cached yet, settling is left to the listener,
                    // which consumes on OK.
                    if(retPurchase == null)
                        return;

                    consume(retPurchase, buyCallback);
                }
                else if(flowResponseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                    System.out.println(" purchaseResponseCode " + purchaseResponseCode + " size " + purchaseResult.getPurchasesList().size());
                    for(Purchase purchase : purchaseResult.getPurchasesList()) {
                        if (purchase.getSku().compareTo(productId) == 0) {
                            consume(purchase, buyCallback);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts aid, pid, user id and product id as JSON to the PlatformData url, then the API
     * version, then invoice; the callback gets the whole response JSON only when its status field
     * equals SUCCESS.
     */
    public void invoiceRequest(String product_id, final InvoiceCallback invoiceCallback) {
    	IapProduct iap = new IapProduct();
        
    	iap.aid = PlatformData.getAid();
        iap.pid = PlatformData.getPid();
        iap.user_id = PlatformData.getUserId();

        iap.product_id = product_id;
        iap.store = 1; //구글플레이
        
        try {
        	String jsonInString = new ObjectMapper().writeValueAsString(iap);        
            debugLog("invoiceRequest " + jsonInString);

            AsyncHttpClient client = new AsyncHttpClient();
            StringEntity stringEntity = new StringEntity(jsonInString);
            client.post(currentActivity, PlatformData.getUrl() + "/" + PlatformData.getApiVersionString() + "/invoice", stringEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                	debugLog("HttpClient" + PlatformData.getUrl() + "/" + PlatformData.getApiVersionString() + "/invoice post onSuccess "+ new String(responseBody) + " " + statusCode);
                    String json = new String(responseBody);
                    JSONObject response = null;

                    // Status starts empty, so a body that is not JSON or lacks status fails the
                    // SUCCESS check and the null response is never dereferenced.
                    String status = "";
                    try {
                        response = new JSONObject(json);
                        status = response.getString("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if("SUCCESS".equals(status)) {
                        if(invoiceCallback != null) {
                            invoiceCallback.onSuccess(response.toString());
                        }
                    }
                }

                // HTTP failures do nothing, so the callback never runs for them.
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the Play purchase to the consume endpoint, with its original JSON as receipt and its
     * token; price and currency go out empty here and purchaseRequest supplies them later.
     */
    public void consumeRequest(Purchase purchase, final InvoiceCallback invoiceCallback) {
    	IapProduct iap = new IapProduct();
		iap.aid = PlatformData.getAid();
	    iap.pid = PlatformData.getPid();
	    iap.sid = 0L;
	    iap.user_id = PlatformData.getUserId();
	    iap.bundle_name = purchase.getPackageName();
	    iap.invoice_time = purchase.getPurchaseTime();
	    iap.product_id = purchase.getSku();
	    iap.price = 0L;
	    iap.currency = "";
	    iap.store = 1; //구글플레이
	    iap.order_id = purchase.getOrderId();
	    iap.receipt = purchase.getOriginalJson();
	    iap.purchase_token = purchase.getPurchaseToken();
	
	    try {
	    	String jsonInString = new ObjectMapper().writeValueAsString(iap);
	    	debugLog("consumeRequest " + jsonInString);

	        AsyncHttpClient client = new AsyncHttpClient();
	        StringEntity stringEntity = new StringEntity(jsonInString);
	        client.post(currentActivity, PlatformData.getUrl() + "/" + PlatformData.getApiVersionString() + "/consume", stringEntity, "application/json", new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
	            	debugLog("HttpClient onSuccess " + PlatformData.getUrl() + "/" + PlatformData.getApiVersionString() + "/consume post onSuccess "+ new String(responseBody) + " " + statusCode);
	                String json = new String(responseBody);
	                JSONObject response = null;
	
	                String status = "";
	                try {
	                    response = new JSONObject(json);
	                    status = response.getString("status");
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }	                
	                // The callback receives the full server response, from which consume then
	                // reads purchase_token and product_id.
	                if("SUCCESS".equals(status)) {
	                    if(invoiceCallback != null)
	                        invoiceCallback.onSuccess(response.toString());
	                }
	            }
	            @Override
	            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
	
	            }
	        });
	    } catch (Exception e){
	    	e.printStackTrace();
	    }	
    }
    /**
     * Reports a consumed purchase to the purchase endpoint with price and currency taken from the
     * cached product details; unlike the invoice and consume posts, every HTTP outcome reaches the
     * callback, SUCCESS as onSuccess with the response and anything else as onFailed with the
     * product id.
     */
    public void purchaseRequest(String iapResultJson, final BuyCallback callback) {
    	String order_id = null;
    	String bundle_name = null;
    	String product_id = null;
    	// This local shadows the static singleton field of the same name inside this method.
    	int store = 0;
    	String purchase_token = null;
    	
    	String invoice_time = null; 
    	long price = 0;
    	String currency = "";
    	
    	try {
    		// If a key is missing, the keys read before it keep their values and the rest stay
    		// null or zero.
    		JSONObject iapResult = new JSONObject(iapResultJson);
    		order_id = iapResult.getString("order_id");
	    	bundle_name = iapResult.getString("bundle_name");
	    	product_id = iapResult.getString("product_id");
	    	purchase_token = iapResult.getString("purchase_token");
	    	store = iapResult.getInt("store");
	    	invoice_time = iapResult.getString("invoice_time");    	

	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
    	
    	try {
    		// Price comes from the cached details only for registered ids; otherwise, or when
    		// getProduct returns an empty string that fails to parse, price stays 0 and currency
    		// empty.
    		if(skuList.contains(product_id) == true) {
    			
    			JSONObject productDetails = new JSONObject(getProduct(product_id));
    			// Value in micros, so a 1.99 price arrives as 1990000.
    			price = productDetails.getLong("priceAmountMicros"); //price
				currency = productDetails.getString("priceCurrencyCode");//currency
            }
    	}
    	catch(Exception e) {
    		debugLog("consumeAsync " + e.getMessage());
    	}
    	
        // Unlike the consume request, no receipt or invoice time is set here.
        IapProduct iap = new IapProduct();
	    iap.aid = PlatformData.getAid();
	    iap.pid = PlatformData.getPid();
	    iap.sid = 0L;
	    iap.user_id = PlatformData.getUserId();
	    iap.bundle_name = bundle_name;
	    iap.product_id = product_id;
	    iap.price = price;
	    iap.currency = currency;
	    iap.store = store;
	    iap.order_id = order_id;
	    iap.purchase_token = purchase_token;
	
	    try {
	    	String jsonInString = new ObjectMapper().writeValueAsString(iap);    	
	
	        AsyncHttpClient client = new AsyncHttpClient();
	        StringEntity stringEntity = new StringEntity(jsonInString);
	        client.post(currentActivity, PlatformData.getUrl() + "/" + PlatformData.getApiVersionString() + "/purchase", stringEntity, "application/json", new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
	            	Log.d(TAG, "/" + PlatformData.getApiVersionString() + "/purchase Http Post Success " + new String(responseBody) + " " + statusCode);
	                String json = new String(responseBody);
	                JSONObject response = null;
	
	                String status = "";
	                try {
	                    response = new JSONObject(json);
	                    status = response.getString("status");
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                // A body that is not JSON leaves response null and is reported as a failure.
	                if(response == null) {
	                    if(callback != null)
	                        callback.onFailed(iap.product_id);
                    }
	                else if("SUCCESS".equals(status)) {
	                    if(callback != null)
	                        callback.onSuccess(response.toString());
	                }
	                else {
	                    if(callback != null)
	                        callback.onFailed(iap.product_id);
                    }
	            }
	            @Override
	            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
					Throwable error) {
	            	debugLog("Http Post Fail InvoiceInapppurchase Status Code:" + statusCode);
	        		if(callback != null) {
	                    callback.onFailed(iap.product_id);
	                }
	            }
	        });
	
	    } catch (Exception e){
	        e.printStackTrace();
	    }
    }

    @Deprecated
    public static String purchaseToJson(Purchase purchase) {
        JSONObject json = new JSONObject();

        try {
            json.put("orderId", purchase.getOrderId());
            json.put("packageName", purchase.getPackageName());
            json.put("purchaseTime", purchase.getPurchaseTime());
            json.put("purchaseToken", purchase.getPurchaseToken());
            json.put("signature", purchase.getSignature());
            json.put("sku",  purchase.getSku());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * Logs to Logcat in debug or test mode, and in debug mode also shows a short toast when init
     * has supplied an activity.
     */
    public void debugLog(String s) {
        if(PlatformData.isDebugMode() || PlatformData.isTestMode()) {
            Log.d(TAG, getClass().getSimpleName() + " " + s);
        }
        if(PlatformData.isDebugMode() && currentActivity != null) {
            Toast.makeText(currentActivity , getClass().getSimpleName() + " " + s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses each stored purchase data string into one element of a JSON array, and empty lists
     * give "[]". An entry that fails to parse is left out but still logged with its signature and
     * sku, and reading those by the same index needs the three lists aligned as transaction fills
     * them.
     */
    public String getOwnedPurchaseDataList() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < ownedPurchaseDataList.size(); i++) {
            String purchaseData = ownedPurchaseDataList.get(i);

            try {
                JSONObject jsonObject = new JSONObject(purchaseData);
                jsonArray.put(jsonObject);
            } catch(Exception e) {
                Log.d(TAG, "getOwnedPurchaseDataList exception " + e.getMessage());
            }

            String ownedSign = ownedSignatureList.get(i);
            String ownedSku = ownedSkus.get(i);

            Log.d(TAG, "mServiceConn purchaseData " + purchaseData);
            Log.d(TAG, "mServiceConn signature " + ownedSign);
            Log.d(TAG, "mServiceConn sku " + ownedSku);
        }

        return jsonArray.toString();
    }
}
