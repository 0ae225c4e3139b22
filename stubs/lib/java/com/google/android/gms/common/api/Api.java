// Stand-in for a Play services api that a client is built with.
package com.google.android.gms.common.api;

public class Api {
}
