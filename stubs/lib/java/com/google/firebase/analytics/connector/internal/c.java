// Stand-in for Firebase's in-app messaging (fiam) listener registration.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class c {
    final AppMeasurement a;
    final AnalyticsConnector.AnalyticsConnectorListener b;

    public c(AppMeasurement appMeasurement, AnalyticsConnector.AnalyticsConnectorListener listener) {
        a = appMeasurement;
        b = listener;
    }
}
