/*
 * Shared base for the request tasks. A subclass calls send with a path and an optional JSON body,
 * and Volley calls onResponse or onErrorResponse on this same object. The subclass's done or
 * failure then builds the Intent that goes out. Every request ends in exactly one local broadcast:
 * either done's intent or the failed action given to the constructor. app is package-visible so
 * subclasses can read the package name.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrevex.uc.MyApplication;
import com.welrevex.uc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One JSON request to the server; its outcome is sent only as a local broadcast.
 */
abstract class ServerTask implements Response.Listener<JSONObject>, Response.ErrorListener {
    final MyApplication app;
    private final MyApplication.RequestQueueWrapper wrapper;
    /**
     * The action broadcast on every failure path; onErrorResponse also uses it as the log tag.
     */
    private final String failed;

    ServerTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper, String failed) {
        this.app = app;
        this.wrapper = wrapper;
        this.failed = failed;
    }

    /** The broadcast for a server answer; an exception sends the failure action instead. */
    abstract Intent done(JSONObject answer) throws Exception;

    /** GET when there is no body, POST otherwise. */
    void send(String path, JSONObject body) {
        send(new JsonObjectRequest(body == null ? Request.Method.GET : Request.Method.POST, url(path), body, this, this));
    }

    void send(Request<?> request) {
        wrapper.addRequest(request);
    }

    String url(String path) {
        // path is appended directly after the configured host, so it must start with a slash, as
        // "/status" does.
        return app.getProtocol() + "://" + app.getString(R.string.server_host) + path;
    }

    /**
     * pairs must alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at
     * the last key, and a repeated key keeps its last value. For example, json("device", "x")
     * gives {"device":"x"}.
     */
    static JSONObject json(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new JSONObject(map);
    }

    /**
     * Subclasses override this to add extras or to choose another action based on the VolleyError.
     */
    Intent failure(VolleyError error) {
        return new Intent(failed);
    }

    @Override
    public void onResponse(JSONObject answer) {
        Intent intent;
        try {
            intent = done(answer);
        } catch (Exception e) {
            app.recordException(e);
            intent = new Intent(failed);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error is logged before failure builds the intent.
        app.logError(failed, String.valueOf(error));
        LocalBroadcastManager.getInstance(app).sendBroadcast(failure(error));
    }
}
