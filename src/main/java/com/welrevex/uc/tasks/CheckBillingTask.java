/*
 * Runs one isBillingSupported query on a background thread through the service held by the
 * activity. Back on the main thread it logs any failure and reports the result as a local
 * broadcast. A RemoteException is recorded and replaced by code 2, so exactly one of the two
 * broadcasts always goes out.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.welrevex.uc.BillingUtils;
import com.welrevex.uc.MyApplication;
import com.welrevex.uc.activities.MainActivity;

/**
 * Asks the billing service whether in-app products (API version 3) can be bought, and broadcasts
 * uc_event_billing_supported or uc_event_billing_not_supported.
 */
public class CheckBillingTask extends AsyncTask<Void, Void, Integer> {
    private final MyApplication app;
    private final MainActivity activity;

    public CheckBillingTask(MyApplication app, MainActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // getBillingService() must return a bound service by the time execute runs; this
            // blocking call is why the query sits in doInBackground.
            return activity.getBillingService().isBillingSupported(3, app.getPackageName(), "inapp");
        } catch (RemoteException e) {
            app.recordException(e);
            // 2 is the index of "SERVICE_UNAVAILABLE" in BillingUtils, so the log line shows that
            // name.
            return 2;
        }
    }

    @Override
    protected void onPostExecute(Integer response) {
        // response is never null here, because doInBackground returns a code on both of its paths.
        if (response != 0) {
            app.logError("BillingNotSupported", BillingUtils.describeResponseCode(response));
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(
                response == 0 ? "uc_event_billing_supported" : "uc_event_billing_not_supported"));
    }
}
