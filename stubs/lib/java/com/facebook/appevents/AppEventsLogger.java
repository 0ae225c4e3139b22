// Plain stand-in for Facebook's app events logger: writes what it is given to the log.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Every call only logs; nothing is sent, and newLogger ignores its context.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "purchase " + amount + " " + currency);
    }

    public void logEvent(String event, Bundle params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public void logEvent(String event, double value, Bundle params) {
        Log.i(TAG, "event " + event + " " + value + " " + params);
    }
}
