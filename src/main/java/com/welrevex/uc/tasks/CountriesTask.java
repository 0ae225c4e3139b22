/*
 * Builds a GET request for one package's countries through ServerTask and, on success, turns the
 * codes array of the answer into a string list. strings is also reused by ProductListTask to read
 * its skus array.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;

import com.welrevex.uc.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dial prefixes allowed for a package: uc_event_get_countries_success (codes) or
 * uc_event_get_countries_failed.
 */
public class CountriesTask extends ServerTask {
    private final String packageName;

    public CountriesTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper, String packageName) {
        super(app, wrapper, "uc_event_get_countries_failed");
        this.packageName = packageName;
    }

    public void run() {
        // A null body makes ServerTask.send issue a GET.
        send("/countries?package=" + packageName, null);
    }

    @Override
    Intent done(JSONObject answer) throws JSONException {
        // A missing codes key throws JSONException, and ServerTask.onResponse turns that into the
        // failed broadcast.
        return new Intent("uc_event_get_countries_success").putStringArrayListExtra("codes", strings(answer.getJSONArray("codes")));
    }

    static ArrayList<String> strings(JSONArray array) throws JSONException {
        // An empty array gives an empty list, so a success broadcast can carry no codes at all.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
