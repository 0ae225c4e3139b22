// Stand-in for Play services' result callback.
package com.google.android.gms.common.api;

public interface j<R> {
    void a(R result);
}
