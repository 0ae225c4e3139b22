// Plain stand-in for Facebook's app events logger: writes what it is given to the log.
package com.facebook.a;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class g {
    private static final String TAG = "AppEventsLogger";

    /** Activates app events for the application. */
    public static void a(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    /** A new logger. */
    public static g a(Context context) {
        return new g();
    }

    /** Logs a purchase. */
    public void a(BigDecimal amount, Currency currency) {
        Log.i(TAG, "purchase " + amount + " " + currency);
    }

    public void a(String event, Bundle params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public void a(String event, double value, Bundle params) {
        Log.i(TAG, "event " + event + " " + value + " " + params);
    }
}
