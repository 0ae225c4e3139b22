// Stand-in for Play services' Preconditions.
package com.google.android.gms.common.internal;

public final class q {

    private q() {
    }

    /** checkNotNull. */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
