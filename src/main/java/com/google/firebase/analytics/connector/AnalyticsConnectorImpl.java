/*
 * Gives the app one shared analytics connector and routes calls through it. getInstance creates it
 * lazily from an AppMeasurement built with a one-entry Bundle. getInstance must run first, because
 * the data-collection listener it registers reaches the connector only through the static
 * singleton field. Listener registrations go into the concurrent map a, keyed by origin, and the
 * private a(String) reads that map to refuse a second registration. logEvent and setUserProperty
 * pass through b.a calls in a fixed order and forward to the AppMeasurement only when every call
 * returns true.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.c;
import com.google.firebase.analytics.connector.internal.e;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Implementation of {@link AnalyticsConnector}. */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * The field is volatile so that the unlocked null check in the double-checked locking below
     * sees a fully built instance.
     */
    private static volatile AnalyticsConnector singleton;
    
    /**
     * Maps each origin to the registration object built for it. As a ConcurrentHashMap it needs no
     * extra lock for reads in a(String) and writes in registerAnalyticsConnectorListener, and it
     * rejects null keys and values.
     */
    final Map<String, Object> a;
    /**
     * Receives every forwarded call. It is set once in the constructor, and its measurement flag
     * is later toggled by the listener registered in getInstance.
     */
    private final AppMeasurement c;

    /**
     * The constructor is private, so getInstance is the only way to create an instance; the map
     * starts empty, so no origin is registered yet.
     */
    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    /**
     * Used to get the {@link AnalyticsConnector} singleton.
     *
     * @param app     {@link FirebaseApp} instance.
     * @param context Android {@link Context}.
     * @param subscriber Firebase subscriber.
     * @return the connector singleton
     */
    public static AnalyticsConnector getInstance(
            FirebaseApp app, Context context, Subscriber subscriber) {
        // Each check throws before the lock is taken, so a bad argument leaves the singleton
        // untouched.
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());

        // The second check inside the lock keeps two threads that race here from both creating an
        // instance.
        if (singleton == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (singleton == null) {
                    // Bundle(1) only sizes the bundle for the one key it may hold; for a
                    // non-default app it is passed on empty.
                    Bundle bundle = new Bundle(1);
                    if (app.isDefaultApp()) {
                        // The listener is registered only when app.isDefaultApp() is true. Runnable::run
                        // delivers events on the publishing thread, and the class lock serialises
                        // each toggle with instance creation.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run,
                                event -> {
                                    boolean enabled = event.getPayload().enabled;
                                    synchronized (AnalyticsConnectorImpl.class) {
                                        ((AnalyticsConnectorImpl) AnalyticsConnectorImpl.singleton)
                                                .c.setMeasurementEnabled(enabled);
                                    }
                                });
                        // The same isDataCollectionDefaultEnabled() value is passed to AppMeasurement.a
                        // under this bundle key.
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    final AnalyticsConnector instance = new AnalyticsConnectorImpl(AppMeasurement.a(context, bundle));
                    // Once this is set, later calls return at the first null check without
                    // locking. Their app, context and subscriber are still checked but otherwise
                    // ignored, so the first caller's settings win.
                    AnalyticsConnectorImpl.singleton = instance;
                }
            }
        }

        return singleton;
    }

    /**
     * Used by registerAnalyticsConnectorListener to refuse duplicates. origin must be non-null
     * because isEmpty is called on it first. After a successful "fiam" registration, a("fiam") is
     * true, while a("") is always false.
     */
    private boolean a(String origin) {
        // An origin counts as registered only when it is non-empty and maps to a non-null entry.
        return !origin.isEmpty() && a.containsKey(origin) && a.get(origin) != null;
    }

    @Override
    public AnalyticsConnectorHandle registerAnalyticsConnectorListener(
            String origin, AnalyticsConnectorListener listener) {
        // A null listener throws before any origin check, even for origins that would otherwise
        // just return null.
        Preconditions.checkNotNull(listener);

        // When this returns false, nothing is registered and the map is left unchanged.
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

        // This is the only place the map is written, so an origin that got null is never blocked
        // on a later call.
        if (listenerRegistration != null) {
            this.a.put(origin, listenerRegistration);
            // The returned handle declares no members of its own in this body.
            return new AnalyticsConnectorHandle() {
            };
        }

        return null;
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle is replaced with an empty one, so the validators below always receive a
        // non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Any failed check drops the event silently, with no error raised.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }

        // The checks run in this order: origin alone, then name with bundle, then all three
        // together. A bad origin is therefore rejected before the bundle reaches any check.
        if (!com.google.firebase.analytics.connector.internal.b.a(name, bundle)) {
            return;
        }

        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
            return;
        }

        // The bundle here may be the substituted empty one, so AppMeasurement never gets null from
        // this path.
        c.logEventInternal(origin, name, bundle);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }

        // Values are passed through to c.setUserPropertyInternal only after both the origin and the name pass
        // validation.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            return;
        }

        // value is given to no b.a call, so whatever type or null the caller passes reaches
        // setUserPropertyInternal as it is.
        c.setUserPropertyInternal(origin, name, value);
    }
}
