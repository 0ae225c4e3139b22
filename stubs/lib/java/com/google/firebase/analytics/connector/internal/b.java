// Stand-in for Firebase's analytics connector checks (published naming rules for origins, events, user properties).
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class b {
    /** Origins of Analytics itself, which a connector may not use. */
    private static final List<String> a = Arrays.asList("app", "auto", "am");
    private static final String[] b = {"firebase_", "google_", "ga_"};

    private b() {
    }

    public static boolean a(String origin) {
        return origin != null && !a.contains(origin);
    }

    /** Event and parameter names: letter first, then letters, digits or '_', up to 40, no reserved prefix. */
    public static boolean a(String name, Bundle params) {
        if (!a(name, 40)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!a(key, 40)) {
                return false;
            }
        }
        return true;
    }

    /** At most 25 parameters, text values up to 100 characters. */
    public static boolean a(String origin, String name, Bundle params) {
        if (params.size() > 25) {
            return false;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String && ((String) value).length() > 100) {
                return false;
            }
        }
        return true;
    }

    /** User property names: as event names, up to 24. */
    public static boolean a(String origin, String name) {
        return a(name, 24);
    }

    private static boolean a(String name, int maxLength) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]*") || name.length() > maxLength) {
            return false;
        }
        for (String prefix : b) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
