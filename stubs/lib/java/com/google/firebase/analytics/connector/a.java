// Stand-in for Firebase's AnalyticsConnector interface.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface a {

    /** Handle of a listener registration. */
    interface a_2 {
    }

    /** Listener for the events of one origin. */
    interface b {
    }

    /** Registers the listener of an origin; null when refused. */
    a_2 a(String origin, b listener);

    /** Logs an event. */
    void a(String origin, String name, Bundle params);

    /** Sets a user property. */
    void a(String origin, String name, Object value);
}
