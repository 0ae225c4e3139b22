// Stand-in for Firebase's DataCollectionDefaultChange event payload.
package com.google.firebase;

public final class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        a = enabled;
    }
}
