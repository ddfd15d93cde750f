/*
 * Connects calls from Unity scripts to the billing Store and sends the results back to Unity. The
 * static methods forward product, player and purchase calls to Store's shared instance. Results
 * reach Unity as UnitySendMessage calls on the object named by gameObject. onCreate must run
 * before init, because init uses the activity and applicationId that onCreate captures. init
 * registers the purchase callbacks and binds Play's billing service, keeping its binder in
 * Store.mService while connected, and onDestroy unbinds it.
 */
package com.ixlerel.android.iap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.ixlerel.UnityActivityListener;
import com.ixlerel.android.billing.BuyCallback;
import com.ixlerel.android.billing.QueryProductCallback;
import com.ixlerel.android.billing.Store;
import com.ixlerel.android.model.Configure;
import com.unity3d.player.UnityPlayer;

public class IapUnityActivity extends UnityActivityListener {
	
	public static String TAG = "LCP_IAP";
	public static Context context;

	/**
	 * Receiver name for every UnitySendMessage in this class; setGameObject changes the target of
	 * all callbacks sent after it.
	 */
	public static String gameObject = "LCP";

	public static Activity activity;
	public static String packageName;
	public static String applicationId;
	public static Resources resources;
	private static IapUnityActivity unityActivity;

	public static IapUnityActivity getInstance(){

		if(unityActivity == null){

			unityActivity = new IapUnityActivity();
		}

		return unityActivity;
	}

	/**
	 * Parses the JSON into a Configure and installs it as the shared instance, so later
	 * Configure.getInstance calls see it. Fields absent from the JSON keep their declared
	 * defaults, because Gson builds the object through Configure's no-argument constructor.
	 */
	public static void configure(String json) {

		Gson gson = new Gson();
		Configure.setInstance(gson.fromJson(json, Configure.class));

		gson.toJson(Configure.getInstance());
	}

	public static void setGameObject(String name) {

		gameObject = name;
	}

	@Override
	public void onCreate(Bundle save){
		super.onCreate(save);

		Log.d(TAG, "onCreate");

		// The statics are filled from Unity's current activity rather than from this listener, so
		// the static methods called from Unity can use them.
		activity = UnityPlayer.currentActivity;
		context = activity.getApplicationContext();
		resources = activity.getResources();
		packageName = activity.getPackageName();
		// getIdentifier returns 0 when the package has no "application_id" string, and then an
		// empty string is used.
		int id = resources.getIdentifier("application_id", "string", packageName);
		applicationId = id == 0 ? "" : resources.getString(id);

		Store.getInstance().setApplicationId(applicationId);
	}

	@Override
	public void onDestroy() {

		Log.d(TAG, "onDestroy");

		super.onDestroy();
		if (mServiceConn != null) {
			activity.unbindService(mServiceConn);
		}
	}

	public static void setPlayerToken(String playerToken){

		Store.getInstance().setPlayerToken(playerToken);
	}

	public static void setPlayerId(String playerId){

		Store.getInstance().setPlayerId(playerId);
	}

	public static void setUserId(String userId){

		Store.getInstance().setUserId(userId);
	}

	public static void init(){

		Store.getInstance().setApplicationId(applicationId);
		// Each purchase outcome maps to its own Unity message carrying the product id; onProcess
		// has no id and sends an empty string.
		Store.getInstance().init(UnityPlayer.currentActivity, new BuyCallback() {

			@Override
			public void onSuccess(String productId){

				Log.d(TAG, "Store onSuccess " + productId);
				UnityPlayer.UnitySendMessage(gameObject, "OnBuyProductSuccess", productId);
			}

			@Override
			public void onFailed(String productId){

				Log.d(TAG, "Store onFailed " + productId);
				UnityPlayer.UnitySendMessage(gameObject, "OnBuyProductFailed", productId);
			}

			@Override
			public void onCancel(String productId){

				Log.d(TAG, "Store onCancel " + productId);
				UnityPlayer.UnitySendMessage(gameObject, "OnBuyProductCancel", productId);
			}

			@Override
			public void onProcess(){

				Log.d(TAG, "Store onProcess");
				UnityPlayer.UnitySendMessage(gameObject, "OnBuyProductProcess", "");
			}
		});

		// Store.transaction reads owned purchases through Play's billing service.
		serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Store.mService is set back to null on disconnect, so Store holds no binder until the
		// service connects again.
		mServiceConn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				Store.getInstance().mService = IInAppBillingService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

				Store.getInstance().mService = null;
			}
		};
		// Binding is asynchronous, so Store.mService stays null until onServiceConnected runs;
		// BIND_AUTO_CREATE starts the service if needed.
		activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public static void buy(String productId){

		Store.getInstance().buy(productId);
	}

	public static void transaction() {

		Store.getInstance().transaction();
	}

	public static String restore(){

		return Store.getInstance().restore();
	}

	public static void addProduct(String productId){

		Store.getInstance().addProduct(productId);
	}

	public static String getProduct(String productId){

		return Store.getInstance().getProduct(productId);
	}

	public static void queryProduct(){

		// The completion message carries an empty string, so Unity has to fetch product details
		// through separate calls such as getProduct.
		Store.getInstance().queryProduct(new QueryProductCallback() {

			@Override
			public void onComplete() {

				UnityPlayer.UnitySendMessage(gameObject, "OnQueryProduct", "");
			}
		});
	}

	/**
	 * Stays null until init runs, which lets onDestroy skip unbinding when init was never called.
	 */
	public static ServiceConnection mServiceConn;

	public static Intent serviceIntent;
}
