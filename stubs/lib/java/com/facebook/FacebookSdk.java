// Plain stand-in for the Facebook SDK's initialiser: writes the call to the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // Only logs; nothing is initialised.
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
