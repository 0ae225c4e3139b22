// Stand-in for Play services' app invite api: the invitation is the launching intent's data URI.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {
    /** Get the invitation that launched the activity (autoLaunch unsupported: the app passes false). */
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunch) {
        // Ignores client and autoLaunch; any launching intent with a data URI counts, without
        // asking Play services.
        Intent launch = activity.getIntent();
        if (launch == null || launch.getData() == null) {
            return new PendingResult<>(new AppInviteInvitationResult(new Status(false), null));
        }
        return new PendingResult<>(new AppInviteInvitationResult(new Status(true),
                new Intent(Intent.ACTION_VIEW, launch.getData())));
    }
}
