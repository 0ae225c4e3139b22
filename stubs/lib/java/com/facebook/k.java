// Plain stand-in for the Facebook SDK's initialiser: writes the call to the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class k {
    public static void a(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
