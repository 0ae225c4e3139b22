// Stand-in for Firebase's crash listener registration.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class e {
    final AppMeasurement a;
    final AnalyticsConnector.AnalyticsConnectorListener b;

    public e(AppMeasurement appMeasurement, AnalyticsConnector.AnalyticsConnectorListener listener) {
        a = appMeasurement;
        b = listener;
    }
}
