// Stand-in for Firebase's Event.
package com.google.firebase.a;

public final class a<T> {
    private final T a;

    public a(T payload) {
        a = payload;
    }

    public T b() {
        return a;
    }
}
