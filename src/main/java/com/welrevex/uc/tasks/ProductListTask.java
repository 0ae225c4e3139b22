/*
 * Chains two lookups: a GET to the server for the product ids on offer, then, inside done, a
 * getSkuDetails call to the billing service for those ids. Each returned details JSON becomes a
 * Plan, and the list is broadcast together with the server's trial flag. Any failure inside done,
 * including a RemoteException or a non-zero billing code, is thrown and becomes the failed
 * broadcast through ServerTask.onResponse.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.welrevex.uc.BillingUtils;
import com.welrevex.uc.MyApplication;
import com.welrevex.uc.Plan;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the SKUs the server sells and their details from billing: uc_event_product_list_updated
 * (products, trial) or uc_event_product_list_update_failed.
 */
public class ProductListTask extends ServerTask {
    private final IInAppBillingService billingService;

    public ProductListTask(MyApplication app, IInAppBillingService billingService, MyApplication.RequestQueueWrapper wrapper) {
        super(app, wrapper, "uc_event_product_list_update_failed");
        this.billingService = billingService;
    }

    public void run() {
        send("/products?device=" + MyApplication.androidId, null);
    }

    @Override
    Intent done(JSONObject answer) throws Exception {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", CountriesTask.strings(answer.getJSONArray("skus")));
        // The skus list from the server is passed as ITEM_ID_LIST, so only ids the server named
        // are looked up.
        Bundle details = billingService.getSkuDetails(3, app.getPackageName(), "inapp", query);
        int response = BillingUtils.getBundleResponseCode(details);
        if (response != 0) {
            // Throwing here lets onResponse record the error and broadcast the failure; for
            // example, code 3 is recorded as BILLING_UNAVAILABLE.
            throw new IllegalStateException(BillingUtils.describeResponseCode(response));
        }
        ArrayList<Plan> products = new ArrayList<Plan>();
        for (String item : details.getStringArrayList("DETAILS_LIST")) {
            JSONObject sku = new JSONObject(item);
            // The long is divided by the double 1e6, so 990000 micros becomes 0.99.
            products.add(new Plan(sku.getString("productId"), sku.getLong("price_amount_micros") / 1e6,
                sku.getString("price"), sku.getString("title"), sku.getString("description")));
        }
        // Products stay in DETAILS_LIST order; Plan's compareTo allows sorting them by price
        // later.
        return new Intent("uc_event_product_list_updated").putParcelableArrayListExtra("products", products).putExtra("trial", answer.getBoolean("trial"));
    }
}
