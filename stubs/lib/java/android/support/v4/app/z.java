// Stand-in for the support library's notification compat: the builder hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class z {
    public static class c {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Title. */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Auto cancel. */
        public c a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Sound. */
        @SuppressWarnings("deprecation")
        public c a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Content intent. */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Build. */
        public Notification a() {
            return builder.build();
        }
    }
}
