// Stand-in for FirebaseApp.
package com.google.firebase;

public class b_2 {
    private final String a;
    private final boolean b;

    public b_2(String name, boolean dataCollectionDefaultEnabled) {
        a = name;
        b = dataCollectionDefaultEnabled;
    }

    /** Data collection default enabled. */
    public boolean e() {
        return b;
    }

    /** Is the default app. */
    public boolean f() {
        return "[DEFAULT]".equals(a);
    }
}
