// Stand-in for Firebase's EventHandler.
package com.google.firebase.a;

public interface b<T> {
    void a(a<T> event);
}
