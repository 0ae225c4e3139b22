// Stand-in for Play services' connection result (only handed to failure listeners).
package com.google.android.gms.common;

public class ConnectionResult {
}
