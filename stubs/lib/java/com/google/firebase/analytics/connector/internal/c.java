// Stand-in for Firebase's in-app messaging (fiam) listener registration.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.a;

public final class c {
    final AppMeasurement a;
    final a.b b;

    public c(AppMeasurement appMeasurement, a.b listener) {
        a = appMeasurement;
        b = listener;
    }
}
