// Stand-in for Firebase's AnalyticsConnector interface.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {

    /** Handle of a listener registration. */
    interface AnalyticsConnectorHandle {
    }

    /** Listener for the events of one origin. */
    interface AnalyticsConnectorListener {
    }

    /** Registers the listener of an origin; null when refused. */
    AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener);

    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}
