// Stand-in for Firebase's Subscriber.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);
}
