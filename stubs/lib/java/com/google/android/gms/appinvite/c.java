// Stand-in for Play services' app invite result.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class c {
    private final Status status;
    private final Intent intent;

    c(Status status, Intent intent) {
        this.status = status;
        this.intent = intent;
    }

    /** Status. */
    public Status a() {
        return status;
    }

    /** Invitation intent. */
    public Intent b() {
        return intent;
    }
}
