/*
 * Wraps Facebook SDK login and app-event logging behind one shared instance that is created
 * lazily. init must run first: it stores the activity, creates the CallbackManager that login and
 * idToken register their callbacks with, and creates the event logger. The host passes activity
 * results to activityResult, which hands them to that CallbackManager so the registered callback
 * fires. While no logger exists, event and purchase logging do nothing.
 */
package com.ixlerel.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

public class AuthFacebook {

    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static AuthFacebook authFacebook;
    //-----------------------------------
    // Properties
    //-----------------------------------
    public static String TAG = "LCP_FACEBOOK";

    public AppEventsLogger appEventsLogger;
    public Activity activity = null;
    public Context context = null;
    public Resources resources = null;
    public String packageName = null;

    /**
     * Created in init. Login outcomes reach the registered callback only when activityResult
     * passes results into it.
     */
    public CallbackManager callbackManager;

    //-----------------------------------
    // Constructor
    //-----------------------------------
    public AuthFacebook() {
    }

    //-----------------------------------
    // Class Methods
    //-----------------------------------
    public static AuthFacebook getInstance() {
        if (authFacebook == null) {
            authFacebook = new AuthFacebook();
        }
        return authFacebook;
    }

    public void init(Activity activity) {
        Log.d(TAG, "AuthFacebook init");
        this.activity = activity;

        context = activity.getApplicationContext();
        resources = activity.getResources();
        packageName = activity.getPackageName();

        // Must exist before login or idToken is called, because both register their callback with
        // this manager.
        callbackManager = CallbackManager.Factory.create();

        if (context != null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
            if (appEventsLogger != null) {
                appEventsLogger.flush();
            }
        }
    }

    public void login(FacebookCallback<LoginResult> cb) {
        // Registers cb on the shared LoginManager, then starts a login that asks only for
        // public_profile. The activity is read from the singleton, so init must already have
        // stored it.
        LoginManager.getInstance().registerCallback(callbackManager, cb);
        LoginManager.getInstance().logInWithReadPermissions(AuthFacebook.getInstance().activity, Arrays.asList("public_profile"));
    }

    public void idToken(FacebookCallback<LoginResult> cb) {
        LoginManager.getInstance().registerCallback(callbackManager, cb);
        LoginManager.getInstance().logInWithReadPermissions(AuthFacebook.getInstance().activity, Arrays.asList("public_profile"));
    }

    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Results that arrive before init has created the manager are ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing until init has created the logger.
     */
    public void logEvent(String eventName, Bundle parameters) {
        if (appEventsLogger != null) {
            appEventsLogger.logEvent(eventName, parameters);
        }
    }

    public void logPurchase(
            String product,
            String title,
            String description,
            String currency,
            String type,
            String packageName,
            String purchaseToken,
            long purchaseTime,
            long price) {
        // Any exception raised while building or sending the purchase is logged, and the purchase
        // is not recorded.
        try {
            Bundle parameters = new Bundle();
            parameters.putString("fb_iap_product_id", product);
            parameters.putString("fb_iap_product_title", title);
            parameters.putString("fb_iap_product_description", description);
            parameters.putString("fb_currency", currency);
            parameters.putString("fb_iap_product_type", type);
            parameters.putLong("fb_iap_purchase_time", purchaseTime);
            parameters.putString("fb_iap_package_name", packageName);
            parameters.putString("fb_iap_purchase_token", purchaseToken);

            // price is given in micro units
            BigDecimal value = BigDecimal.valueOf(price, 6);
            // Currency.getInstance throws IllegalArgumentException for a code it does not know,
            // and the catch below handles it. The value above moves the decimal point six places,
            // so a price of 1990000 becomes 1.990000.
            Currency fb_currency = Currency.getInstance(currency);

            if (appEventsLogger != null) {
                appEventsLogger.logPurchase(value, fb_currency, parameters);
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }
}
