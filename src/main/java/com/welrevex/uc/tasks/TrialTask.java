/*
 * Posts only the device id to the trial path. On success it broadcasts the auth from the answer,
 * with a fixed true trial extra.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;

import com.welrevex.uc.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates the free trial of this device: uc_event_activation_success (auth, trial) or
 * uc_event_activation_failed.
 */
public class TrialTask extends ServerTask {
    public TrialTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper) {
        super(app, wrapper, "uc_event_activation_failed");
    }

    public void run() {
        send("/trial", json("device", MyApplication.androidId));
    }

    @Override
    Intent done(JSONObject answer) throws JSONException {
        // The trial extra lets receivers of the shared success action tell this apart from coupon
        // and purchase activations, which carry coupon or token instead.
        return new Intent("uc_event_activation_success").putExtra("auth", answer.getString("auth")).putExtra("trial", true);
    }
}
