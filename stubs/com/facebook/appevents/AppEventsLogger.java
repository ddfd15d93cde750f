// Stand-in for the Facebook SDK's AppEventsLogger: it keeps the events and purchases it is given,
// in order, where the SDK would send them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParameters = new ArrayList<>();
    public final List<String> purchases = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void flush() {
        // Nothing waits to be sent: events are kept as they are logged.
    }

    public void logEvent(String eventName, Bundle parameters) {
        eventNames.add(eventName);
        eventParameters.add(parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        purchases.add(purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
