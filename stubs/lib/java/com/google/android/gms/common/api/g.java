// Stand-in for Play services' pending result: the callback gets the result on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class g<R> {
    private final R result;

    public g(R result) {
        this.result = result;
    }

    /** Set the result callback. */
    public void a(final j<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
    }
}
