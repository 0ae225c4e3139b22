// Stand-in for Play services' app invites entry point: the api and the invite api.
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public class AppInvite {
    public static final Api API = new Api();
    public static final AppInviteApi AppInviteApi = new AppInviteApi();
}
