// Plain stand-in for Firebase Crash Reporting: writes the reported error to the log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable error) {
        Log.e("FirebaseCrash", "report", error);
    }
}
