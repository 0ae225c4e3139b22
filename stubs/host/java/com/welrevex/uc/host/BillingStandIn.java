// Plain stand-in of the Play Store billing service (API 3, "inapp" only); it answers unpaid until a test pays.
package com.welrevex.uc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Play billing, this stub answers only API 3 and "inapp" (subscriptions get 3), and it
 * signs with an RSA key made fresh for each JVM run rather than the app's own Play key.
 */
public class BillingStandIn extends IInAppBillingService.Stub {
    /** The SKUs this store sells: id, title, price text, price in micros (USD). */
    private static final String[][] CATALOGUE = {
        {"uc_month", "1 Month", "$4.99", "4990000"},
        {"uc_week", "1 Week", "$1.99", "1990000"},
        {"uc_year", "1 Year", "$39.99", "39990000"},
    };
    public static final List<String> SKUS = Arrays.stream(CATALOGUE).map(item -> item[0]).collect(Collectors.toList());
    private static KeyPair keys;

    private final Application app;
    /** purchaseToken -> {sku, purchase data, signature} */
    private final Map<String, String[]> purchases = new LinkedHashMap<>();
    /** Set by a test: isBillingSupported then answers 3 (BILLING_UNAVAILABLE). */
    public volatile boolean unsupported;

    private BillingStandIn(Application app) {
        this.app = app;
    }

    public static BillingStandIn bind(Application app) {
        BillingStandIn service = new BillingStandIn(app);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", BillingStandIn.class.getName()), service);
        return service;
    }

    private static synchronized KeyPair keys() throws GeneralSecurityException {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    public static PublicKey publicKey() {
        try {
            return keys().getPublic();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] item(String sku) {
        for (String[] item : CATALOGUE) {
            if (item[0].equals(sku)) {
                return item;
            }
        }
        return null;
    }

    private static Bundle answer(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** A test's own call: the user paid for sku, so a signed purchase is held. */
    public synchronized void pay(String sku) throws Exception {
        // This purchase data has no developerPayload field, and getBuyIntent drops the payload it
        // is given; Play echoes that payload back.
        JSONObject data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", app.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString());
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys().getPrivate());
        signer.update(data.toString().getBytes(StandardCharsets.UTF_8));
        purchases.put(data.getString("purchaseToken"),
                new String[] {sku, data.toString(), Base64.getEncoder().encodeToString(signer.sign())});
    }

    /** What the buy flow hands back for sku: the held purchase, or USER_CANCELED when unpaid. */
    public synchronized Intent purchaseResult(String sku) {
        for (String[] purchase : purchases.values()) {
            if (purchase[0].equals(sku)) {
                return new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchase[1]).putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
            }
        }
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) && !unsupported ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = answer(isBillingSupported(apiVersion, packageName, type));
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String[] item = item(sku);
                if (item != null) {
                    details.add(new JSONObject().put("productId", sku).put("type", "inapp").put("title", item[1])
                            .put("description", item[1]).put("price", item[2])
                            .put("price_amount_micros", Long.parseLong(item[3])).put("price_currency_code", "USD")
                            .toString());
                }
            }
        } catch (JSONException e) {
            return answer(6);
        }
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        int code = isBillingSupported(apiVersion, packageName, type);
        if (code != 0 || item(sku) == null) {
            return answer(code != 0 ? code : 4);
        }
        Bundle bundle = answer(0);
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = answer(isBillingSupported(apiVersion, packageName, type));
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : purchases.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchases.remove(purchaseToken) != null ? 0 : 8;
    }
}
