/*
 * Receives a broadcast carrying a "referrer" extra and splits it with parseReferrer into key/value
 * pairs. It records the whole string, plus any of five utm_ keys it contains, as Firebase user
 * properties prefixed with "uc_". Any exception in onReceive is caught, and only its stack trace
 * is printed.
 */
package com.welrevex.uc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrerHandler extends BroadcastReceiver {
    public static Map<String, String> parseReferrer(String referrer) {
        // Example: "utm_source=x&utm_term" gives {utm_source=x, utm_term=""}.
        String[] params = referrer.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            // A parameter without "=" or with an empty value, such as "a=", stores "". "a=b=c"
            // stores "b", and a repeated key keeps its last value.
            String[] pair = param.split("=", -1);
            map.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return map;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UC_INSTALL_REFERRER", "CustomReceiver onReceive (context, intent)");

        try {
            String referrer = intent.getStringExtra("referrer");
            // A missing extra leaves referrer null, so this call throws and the catch below
            // handles it. An empty string sets no properties.
            if (!referrer.isEmpty()) {
                Map<String, String> p = parseReferrer(referrer);
                String[] params = new String[]{"utm_campaign", "utm_content", "utm_medium", "utm_source", "utm_term"};
                // The cast requires the application class to be MyApplication. Otherwise the
                // ClassCastException lands in the catch.
                MyApplication app = (MyApplication) context.getApplicationContext();
                FirebaseAnalytics.getInstance(app).setUserProperty("uc_referrer", referrer);
                for (String scope : Arrays.asList(params)) {
                    // Keys absent from the map are skipped. A key that is present with an empty
                    // value still sets an empty property.
                    if (p.get(scope) != null) {
                        FirebaseAnalytics.getInstance(app).setUserProperty("uc_" + scope, p.get(scope));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
