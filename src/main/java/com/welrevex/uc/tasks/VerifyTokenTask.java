/*
 * Posts the token as JSON and on success passes on the answer's ttl as a long. failure sends the
 * expired action for HTTP status 401 or 404 and leaves every other error to the default failed
 * action.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.welrevex.uc.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies an auth token: uc_event_token_verification_success (ttl seconds), _expired for an
 * unknown or expired token, _failed for any other error.
 */
public class VerifyTokenTask extends ServerTask {
    private final String token;

    public VerifyTokenTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper, String token) {
        super(app, wrapper, "uc_event_token_verification_failed");
        this.token = token;
    }

    public void run() throws JSONException {
        send("/verify", new JSONObject().put("token", token));
    }

    @Override
    Intent done(JSONObject answer) throws JSONException {
        return new Intent("uc_event_token_verification_success").putExtra("ttl", answer.getLong("ttl"));
    }

    @Override
    Intent failure(VolleyError error) {
        // An error with no network response, such as a failed connection, counts as status 0 and
        // so reports failed, not expired.
        int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        return status == 401 || status == 404 ? new Intent("uc_event_token_verification_expired") : super.failure(error);
    }
}
