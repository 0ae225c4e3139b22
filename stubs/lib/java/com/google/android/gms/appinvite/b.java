// Stand-in for Play services' app invite api: the invitation is the launching intent's data URI.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;

public class b {
    /** Get the invitation that launched the activity (autoLaunch unsupported: the app passes false). */
    public g<c> a(f client, Activity activity, boolean autoLaunch) {
        Intent launch = activity.getIntent();
        if (launch == null || launch.getData() == null) {
            return new g<c>(new c(new Status(false), null));
        }
        return new g<c>(new c(new Status(true), new Intent(Intent.ACTION_VIEW, launch.getData())));
    }
}
