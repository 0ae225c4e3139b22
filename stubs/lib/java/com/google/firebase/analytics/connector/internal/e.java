// Stand-in for Firebase's crash listener registration.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.a;

public final class e {
    final AppMeasurement a;
    final a.b b;

    public e(AppMeasurement appMeasurement, a.b listener) {
        a = appMeasurement;
        b = listener;
    }
}
