package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import com.google.firebase.a.d;
import com.google.firebase.a_2;
import com.google.firebase.b_2;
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
    private com.google.firebase.a.b<a_2> handler;

    private static String last() {
        List<String> logs = ShadowLog.getLogsForTag("AppMeasurement").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        return logs.get(logs.size() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectorJob() {
        Context context = RuntimeEnvironment.getApplication();
        d subscriber = new d() {
            @Override
            public <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> h) {
                assertEquals(a_2.class, type);
                handler = (com.google.firebase.a.b<a_2>) h;
            }
        };
        a connector = b.a(new b_2("[DEFAULT]", false), context, subscriber);
        assertEquals("start Bundle[{dataCollectionDefaultEnabled=false}]", last());
        assertSame(connector, b.a(new b_2("other", true), context, subscriber));
        handler.a(new com.google.firebase.a.a<>(new a_2(true)));
        assertEquals("measurementEnabled true", last());

        Bundle params = new Bundle();
        params.putString("campaign", "spring");
        connector.a("fiam", "campaign_open", params);
        assertEquals("event fiam campaign_open Bundle[{campaign=spring}]", last());
        connector.a("app", "campaign_open", params);
        connector.a("fiam", "firebase_open", params);
        connector.a("fiam", "9open", null);
        assertEquals("event fiam campaign_open Bundle[{campaign=spring}]", last());
        connector.a("fcm", "level", (Object) 3);
        assertEquals("userProperty fcm level=3", last());
        connector.a("fcm", "a_very_long_user_property", (Object) 3);
        assertEquals("userProperty fcm level=3", last());

        a.b listener = new a.b() { };
        assertNotNull(connector.a("fiam", listener));
        assertNull(connector.a("fiam", listener));
        assertNotNull(connector.a("crash", listener));
        assertNull(connector.a("fdl", listener));
    }
}
