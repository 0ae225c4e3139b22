/*
 * Turns billing-service replies into plain values. The RESPONSE_CODE entry of a Bundle or of an
 * Intent's extras becomes an int, an int becomes a readable name, and one field is read from an
 * Intent's purchase JSON. Both getters share toResponseCode, so Bundle and Intent replies are read
 * the same way.
 */
package com.welrevex.uc;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answers of the in-app billing service (API version 3).
 */
public class BillingUtils {
    /**
     * Indexed by response code, so describeResponseCode(0) gives "OK" and describeResponseCode(7)
     * gives "ITEM_ALREADY_OWNED".
     */
    private static final String[] RESPONSE_NAMES = {"OK", "USER_CANCELED", "SERVICE_UNAVAILABLE",
        "BILLING_UNAVAILABLE", "ITEM_UNAVAILABLE", "DEVELOPER_ERROR", "ERROR", "ITEM_ALREADY_OWNED",
        "ITEM_NOT_OWNED"};

    /**
     * A missing code counts as OK. The service sends an Integer, some versions a Long.
     */
    private static int toResponseCode(Object code) {
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return ((Long) code).intValue();
        }
        // Any other type, such as a String, throws instead of producing a code.
        throw new IllegalArgumentException("Unexpected type for RESPONSE_CODE: " + code.getClass().getName());
    }

    public static int getBundleResponseCode(Bundle bundle) {
        return toResponseCode(bundle.get("RESPONSE_CODE"));
    }

    public static int getIntentResponseCode(Intent intent) {
        // An Intent with no extras is read as if its code were missing.
        return toResponseCode(intent.getExtras() != null ? intent.getExtras().get("RESPONSE_CODE") : null);
    }

    public static String describeResponseCode(int code) {
        if (code >= 0 && code < RESPONSE_NAMES.length) {
            return RESPONSE_NAMES[code];
        }
        // Out-of-range codes still get a name: -1 gives "UNKNOWN_-1" and 9 gives "UNKNOWN_9".
        return "UNKNOWN_" + code;
    }

    /**
     * Reads one field of the purchase data JSON; a missing field throws JSONException.
     */
    public static String getPurchaseField(Intent intent, String field) throws JSONException {
        // The JSON is parsed again on every call, so reading two fields parses it twice.
        return new JSONObject(intent.getStringExtra("INAPP_PURCHASE_DATA")).getString(field);
    }
}
