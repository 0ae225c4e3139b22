/*
 * Fetches owned in-app purchases from the billing service on a background thread. On the main
 * thread it checks the response code and sends one broadcast per purchase. A RemoteException
 * becomes a null bundle, which onPostExecute treats as code 2.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.welrevex.uc.BillingUtils;
import com.welrevex.uc.MyApplication;
import com.welrevex.uc.activities.MainActivity;

import java.util.ArrayList;

/**
 * Reads the purchases the user owns and broadcasts uc_event_purchases_updated (data, signature)
 * for each, or uc_event_purchases_update_failed.
 */
public class UpdatePurchasesTask extends AsyncTask<Void, Void, Bundle> {
    private final MyApplication app;
    private final MainActivity activity;

    public UpdatePurchasesTask(MyApplication app, MainActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        try {
            return activity.getBillingService().getPurchases(3, app.getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            app.recordException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bundle owned) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // A null bundle maps to 2, so the log shows SERVICE_UNAVAILABLE and the failed action is
        // broadcast.
        int response = owned == null ? 2 : BillingUtils.getBundleResponseCode(owned);
        if (response != 0) {
            app.logError("PurchasesUpdateFailed", BillingUtils.describeResponseCode(response));
            broadcasts.sendBroadcast(new Intent("uc_event_purchases_update_failed"));
            return;
        }
        // The two lists are read as parallel: entry i of data is paired with entry i of
        // signatures.
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // With no purchases the loop sends nothing, so neither the updated nor the failed action
        // is broadcast.
        for (int i = 0; i < data.size(); i++) {
            broadcasts.sendBroadcast(new Intent("uc_event_purchases_updated")
                    .putExtra("data", data.get(i))
                    .putExtra("signature", signatures.get(i)));
        }
    }
}
