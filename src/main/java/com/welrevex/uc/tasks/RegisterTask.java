/*
 * Sends the purchase data and signature as a form-encoded POST and expects a JSON answer holding
 * auth and token. It calls send(Request) directly, because send(String, JSONObject) only builds
 * JSON bodies. It still passes itself as both listeners, so the outcome goes through onResponse
 * and onErrorResponse.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrevex.uc.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a signed purchase with the server (URL-encoded data and signature):
 * uc_event_activation_success (auth, token) or uc_event_activation_failed.
 */
public class RegisterTask extends ServerTask {
    private final String data;
    private final String signature;

    public RegisterTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper, String data, String signature) {
        super(app, wrapper, "uc_event_activation_failed");
        this.data = data;
        this.signature = signature;
    }

    public void run() throws UnsupportedEncodingException, JSONException {
        // URLEncoder turns characters such as &, = and + into percent codes, so a + in the
        // signature is not read back as a space.
        String body = "data=" + URLEncoder.encode(data, "UTF-8") + "&signature=" + URLEncoder.encode(signature, "UTF-8");
        // The body goes in as a string, and getBodyContentType is overridden so the body is
        // labelled as a form rather than JSON.
        send(new JsonObjectRequest(Request.Method.POST, url("/register"), body, this, this) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        });
    }

    @Override
    Intent done(JSONObject answer) throws JSONException {
        return new Intent("uc_event_activation_success").putExtra("auth", answer.getString("auth")).putExtra("token", answer.getString("token"));
    }
}
