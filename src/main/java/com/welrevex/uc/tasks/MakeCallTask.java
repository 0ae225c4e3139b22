/*
 * Posts caller, callee and auth as JSON to the call path. A success takes nothing from the answer.
 * failure tries to pull an error string out of the response body and falls back to the plain
 * failed intent.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.welrevex.uc.MyApplication;

import org.json.JSONObject;

/**
 * Asks the server to call caller back and connect callee: uc_event_make_call_succeeded, or
 * uc_event_make_call_failed with the server's error text, if any.
 */
public class MakeCallTask extends ServerTask {
    private final String caller;
    private final String callee;
    private final String auth;

    public MakeCallTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper, String caller, String callee, String auth) {
        super(app, wrapper, "uc_event_make_call_failed");
        this.caller = caller;
        this.callee = callee;
        this.auth = auth;
    }

    public void run() {
        send("/call", json("caller", caller, "callee", callee, "auth", auth));
    }

    @Override
    Intent done(JSONObject answer) {
        return new Intent("uc_event_make_call_succeeded");
    }

    @Override
    Intent failure(VolleyError error) {
        try {
            // For example, a body of {"error":"busy"} adds the extra error=busy. A null
            // networkResponse, a body that is not JSON, or a missing error key all throw and reach
            // the fallback.
            return super.failure(error).putExtra("error", new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("error"));
        } catch (Exception e) {
            return super.failure(error);
        }
    }
}
