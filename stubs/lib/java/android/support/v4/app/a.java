// Stand-in for the support library's ActivityCompat part that refreshes the options menu.
package android.support.v4.app;

import android.app.Activity;

public class a {
    public static void a(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
