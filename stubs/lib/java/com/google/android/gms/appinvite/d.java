// Stand-in for Play services' app invite reference: reads the invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class d {
    /** Deep link, or null. */
    public static String b(Intent intent) {
        return intent.getData() == null ? null : intent.getData().toString();
    }
}
