// Stand-in for Play services' app invite referral: reads the invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    /** Deep link, or null. */
    public static String getDeepLink(Intent intent) {
        return intent.getData() == null ? null : intent.getData().toString();
    }
}
