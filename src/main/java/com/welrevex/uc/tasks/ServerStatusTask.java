/*
 * Sends a GET to the status path. Any JSON answer counts as online whatever it holds, and only a
 * Volley error reports offline.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;

import com.welrevex.uc.MyApplication;

import org.json.JSONObject;

/**
 * Asks whether the servers are reachable: uc_event_servers_online or uc_event_servers_offline.
 */
public class ServerStatusTask extends ServerTask {
    public ServerStatusTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper) {
        super(app, wrapper, "uc_event_servers_offline");
    }

    public void run() {
        send("/status", null);
    }

    @Override
    Intent done(JSONObject answer) {
        return new Intent("uc_event_servers_online");
    }
}
