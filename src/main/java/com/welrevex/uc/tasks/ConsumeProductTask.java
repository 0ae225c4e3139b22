/*
 * Sends one consumePurchase call on a background thread for the token in tokens[0], then checks
 * the result code on the main thread. A RemoteException is recorded and turned into code 2, which
 * is logged as SERVICE_UNAVAILABLE.
 */
package com.welrevex.uc.tasks;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.welrevex.uc.BillingUtils;
import com.welrevex.uc.MyApplication;
import com.welrevex.uc.activities.MainActivity;

/**
 * Consumes a purchase, given its purchase token, once the server has activated it, so the product
 * can be bought again. The outcome is only logged.
 */
public class ConsumeProductTask extends AsyncTask<String, Void, Integer> {
    private final MyApplication app;
    private final MainActivity activity;

    public ConsumeProductTask(MyApplication app, MainActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... tokens) {
        try {
            // Only the first token is read, and execute must be given at least one or tokens[0]
            // throws.
            return activity.getBillingService().consumePurchase(3, app.getPackageName(), tokens[0]);
        } catch (RemoteException e) {
            app.recordException(e);
            return 2;
        }
    }

    @Override
    protected void onPostExecute(Integer response) {
        if (response == 0) {
            app.logDebug("PurchaseConsumed");
        } else {
            // Any non-zero code is logged by name; for example, 8 logs ITEM_NOT_OWNED.
            app.logError("PurchaseConsumeFailed", BillingUtils.describeResponseCode(response));
        }
    }
}
