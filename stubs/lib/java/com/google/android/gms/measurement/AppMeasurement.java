// Stand-in for Google Play services' AppMeasurement: logs what it is given.
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Each method here only writes to the log, while the Play services class records and sends the
 * data to Analytics.
 */
public class AppMeasurement {
    private static final String TAG = "AppMeasurement";

    private AppMeasurement() {
    }

    public static AppMeasurement a(Context context, Bundle bundle) {
        Log.i(TAG, "start " + bundle);
        return new AppMeasurement();
    }

    public void setMeasurementEnabled(boolean enabled) {
        Log.i(TAG, "measurementEnabled " + enabled);
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        Log.i(TAG, "event " + origin + " " + name + " " + params);
    }

    public void setUserPropertyInternal(String origin, String name, Object value) {
        Log.i(TAG, "userProperty " + origin + " " + name + "=" + value);
    }
}
