// Stand-in for Play services' api client: always connected (the host has Play services), so its failure listener is never called.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.b_2;

public class f {
    /** Connection failure listener. */
    public interface c {
        void a(b_2 result);
    }

    /** Builder. */
    public static class a {
        public a(Context context) {
        }

        /** Auto-manage the client for the activity, reporting failures to the listener. */
        public a a(Activity activity, c listener) {
            return this;
        }

        /** Add an api. */
        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        /** Build. */
        public f b() {
            return new f();
        }
    }
}
