// Stand-in for Play services' app invites entry point: the api and the invite api.
package com.google.android.gms.appinvite;

public class a {
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a();
    public static final b b = new b();
}
