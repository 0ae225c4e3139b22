/*
 * Drives AnalyticsConnectorImpl under Robolectric and checks each step by reading back what it
 * writes under the log tag "AppMeasurement". The single test gets the connector once through a
 * Subscriber that captures the data-collection handler, then fires that handler, logs events, sets
 * user properties and registers listeners. Because last() reads only the newest message, a call
 * that the connector drops shows up as the previous line staying unchanged.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectorTest {
    /**
     * Filled in by the Subscriber when getInstance subscribes; it stays null unless getInstance
     * subscribes before the handler is fired below.
     */
    private EventHandler<DataCollectionDefaultChange> handler;

    /**
     * Returns the newest "AppMeasurement" message; with no messages logged, size() - 1 is -1 and
     * get throws IndexOutOfBoundsException.
     */
    private static String last() {
        List<String> logs = ShadowLog.getLogsForTag("AppMeasurement").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        return logs.get(logs.size() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectorJob() {
        Context context = RuntimeEnvironment.getApplication();
        Subscriber subscriber = new Subscriber() {
            @Override
            public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> h) {
                assertEquals(DataCollectionDefaultChange.class, type);
                // The unchecked cast holds only because the assertion above pins type to
                // DataCollectionDefaultChange.
                handler = (EventHandler<DataCollectionDefaultChange>) h;
            }
        };
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(new FirebaseApp("[DEFAULT]", false), context, subscriber);
        assertEquals("start Bundle[{dataCollectionDefaultEnabled=false}]", last());
        // A second call with another app and an enabled flag must return the same object, so the
        // first call's false flag stays in effect until the event below changes it.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(new FirebaseApp("other", true), context, subscriber));
        handler.handle(new Event<>(new DataCollectionDefaultChange(true)));
        assertEquals("measurementEnabled true", last());

        Bundle params = new Bundle();
        params.putString("campaign", "spring");
        connector.logEvent("fiam", "campaign_open", params);
        assertEquals("event fiam campaign_open Bundle[{campaign=spring}]", last());
        // This call and the next two must all be dropped: origin "app", the name "firebase_open",
        // and a name starting with a digit with null params; the newest line is still the first
        // event.
        connector.logEvent("app", "campaign_open", params);
        connector.logEvent("fiam", "firebase_open", params);
        connector.logEvent("fiam", "9open", null);
        assertEquals("event fiam campaign_open Bundle[{campaign=spring}]", last());
        connector.setUserProperty("fcm", "level", 3);
        assertEquals("userProperty fcm level=3", last());
        // This property is dropped, so the newest line is still the level=3 entry.
        connector.setUserProperty("fcm", "a_very_long_user_property", 3);
        assertEquals("userProperty fcm level=3", last());

        AnalyticsConnector.AnalyticsConnectorListener listener = new AnalyticsConnector.AnalyticsConnectorListener() { };
        // The first registration for "fiam" returns a handle and a repeat for the same origin
        // returns null; "crash" is accepted and "fdl" is refused.
        assertNotNull(connector.registerAnalyticsConnectorListener("fiam", listener));
        assertNull(connector.registerAnalyticsConnectorListener("fiam", listener));
        assertNotNull(connector.registerAnalyticsConnectorListener("crash", listener));
        assertNull(connector.registerAnalyticsConnectorListener("fdl", listener));
    }
}
