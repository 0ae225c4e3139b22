/*
 * Starts the entry points a host triggers under Robolectric: MainActivity launched with or without
 * a deep-link URI, MyFirebaseMessagingService started with a message intent, and an
 * INSTALL_REFERRER broadcast. Results are read from toasts, from posted notifications and from the
 * FirebaseAnalytics log lines that analytics() joins one per line. Each helper idles the main
 * looper after starting the work, so posted tasks have run before the assertions.
 */
package com.welrevex.uc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welrevex.uc.activities.MainActivity;
import com.welrevex.uc.host.AppStart;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs that a host starts: app invite deep links, push messages, the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class HostedEntryPointsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets up the hosts, builds MainActivity with the given data URI (null for none), then idles
     * the looper so deep-link handling completes.
     */
    private void launch(Uri data) {
        AppStart.hosts();
        Intent intent = new Intent(app, MainActivity.class).setData(data);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
    }

    private static String analytics() {
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            s.append(item.msg).append('\n');
        }
        return s.toString();
    }

    @Test
    public void deepLinkIsShown() {
        launch(Uri.parse("https://example.com/invite?c=42"));
        assertTrue(ShadowToast.showedToast("DeepLink: https://example.com/invite?c=42"));
    }

    @Test
    public void noDeepLinkIsLoggedOnly() {
        launch(null);
        assertTrue(analytics().contains("NoDynamicLinkFound"));
        assertFalse(ShadowToast.showedToast("DeepLink: null"));
    }

    @Test
    public void pushWithNotificationPostsOne() throws Exception {
        // Fails with NameNotFoundException, through the throws clause, unless the service is
        // declared in the manifest.
        app.getPackageManager().getServiceInfo(new ComponentName(app, MyFirebaseMessagingService.class), 0);
        Bundle data = new Bundle();
        data.putString("k", "v");
        // A message with only data and no "body" must post nothing; once "body" is added, one
        // notification is posted titled "FCM Message" with the body as its text, opening
        // MainActivity.
        Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "sender").putExtra("data", data);
        // Each start uses its own startId, 1 and then 2, on a freshly built service.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(0, posted.size());

        message.putExtra("body", "Your plan expires soon");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("FCM Message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your plan expires soon", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private void referrer(String value) {
        // Setting the package delivers the broadcast only to this app's receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", value));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void installReferrerSetsUserProperties() {
        // The whole referrer string is stored as uc_referrer, and each utm parameter as uc_utm_
        // followed by its name.
        referrer("utm_source=news&utm_medium=mail&utm_campaign=x");
        String log = analytics();
        assertTrue(log.contains("uc_referrer=utm_source=news&utm_medium=mail&utm_campaign=x"));
        assertTrue(log.contains("uc_utm_source=news"));
        assertTrue(log.contains("uc_utm_medium=mail"));
        assertTrue(log.contains("uc_utm_campaign=x"));
    }

    @Test
    public void referrerParameterWithoutValueKeepsTheOthers() {
        // "utm_medium" has no '=' and "utm_term=" has an empty value; neither may stop parsing, so
        // utm_source is still set.
        referrer("utm_medium&utm_term=&utm_source=news");
        String log = analytics();
        assertTrue(log.contains("uc_referrer=utm_medium&utm_term=&utm_source=news"));
        assertTrue(log.contains("uc_utm_source=news"));
    }
}
