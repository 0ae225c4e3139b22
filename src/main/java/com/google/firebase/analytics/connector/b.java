package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.a.d;
import com.google.firebase.analytics.connector.internal.c;
import com.google.firebase.analytics.connector.internal.e;
import com.google.firebase.b_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Implementation of {@link a}. */
public class b implements a {
    /**
     * The field is volatile so that the unlocked null check in the double-checked locking below
     * sees a fully built instance.
     */
    private static volatile a b_3;
    
    final Map<String, Object> a;
    private final AppMeasurement c;

    private b(AppMeasurement appMeasurement) {
        q.a(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    /**
     * Used to get the {@link a} singleton.
     *
     * @param app     {@link com.google.firebase.b_2} instance.
     * @param context Android {@link Context}.
     * @param subscriber Firebase subscriber.
     * @return the connector singleton
     */
    public static a a(
            b_2 app, Context context, d subscriber) {
        q.a(app);
        q.a(context);
        q.a(subscriber);
        q.a(context.getApplicationContext());

        // The second check inside the lock keeps two threads that race here from both creating an
        // instance.
        if (b_3 == null) {
            synchronized (com.google.firebase.analytics.connector.b.class) {
                if (b_3 == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.f()) {
                        // The listener is registered only when app.f() is true. Runnable::run
                        // delivers events on the publishing thread, and the class lock serialises
                        // each toggle with instance creation.
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run,
                                event -> {
                                    boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                                    synchronized (com.google.firebase.analytics.connector.b.class) {
                                        ((com.google.firebase.analytics.connector.b) com.google.firebase.analytics.connector.b.b_3)
                                                .c.a(enabled);
                                    }
                                });
                        // The same app.e() value is passed to AppMeasurement.a under this bundle
                        // key.
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.e());
                    }
                    final a instance = new com.google.firebase.analytics.connector.b(AppMeasurement.a(context, bundle));
                    com.google.firebase.analytics.connector.b.b_3 = instance;
                }
            }
        }

        return b_3;
    }

    private boolean a(String origin) {
        // An origin counts as registered only when it is non-empty and maps to a non-null entry.
        return !origin.isEmpty() && a.containsKey(origin) && a.get(origin) != null;
    }

    @Override
    public a.a_2 a(
            String origin, a.b listener) {
        q.a(listener);

        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return null;
        }

        // Only one listener is allowed per origin; a second registration returns null and leaves
        // the first in place.
        if (a(origin)) {
            return null;
        }

        AppMeasurement appMeasurement = this.c;
        Object listenerRegistration = null;

        // Only "fiam" and "crash" produce a registration; any other origin that passes validation
        // still returns null.
        if ("fiam".equals(origin)) {
            listenerRegistration = new c(appMeasurement, listener);
        } else if ("crash".equals(origin)) {
            listenerRegistration = new e(appMeasurement, listener);
        }

        if (listenerRegistration != null) {
            this.a.put(origin, listenerRegistration);
            // The returned handle declares no members of its own in this body.
            return new a.a_2() {
            };
        }

        return null;
    }

    @Override
    public void a(String origin, String name, Bundle bundle) {
        // A null bundle is replaced with an empty one, so the validators below always receive a
        // non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Any failed check drops the event silently, with no error raised.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }

        if (!com.google.firebase.analytics.connector.internal.b.a(name, bundle)) {
            return;
        }

        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
            return;
        }

        c.logEventInternal(origin, name, bundle);
    }

    @Override
    public void a(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }

        // Values are passed through to c.a only after both the origin and the name pass
        // validation.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            return;
        }

        c.a(origin, name, value);
    }
}
