/*
 * Posts the coupon with the device id as JSON. A missing auth key in the answer throws inside
 * done, so ServerTask sends the failed action instead.
 */
package com.welrevex.uc.tasks;

import android.content.Intent;

import com.welrevex.uc.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates a coupon: uc_event_activation_success (auth, coupon) or uc_event_activation_failed.
 */
public class CouponTask extends ServerTask {
    private final String coupon;

    public CouponTask(MyApplication app, MyApplication.RequestQueueWrapper wrapper, String coupon) {
        super(app, wrapper, "uc_event_activation_failed");
        this.coupon = coupon;
    }

    public void run() {
        // json pairs each key with the value after it, giving {"coupon": coupon, "device":
        // androidId}; the non-null body makes the request a POST.
        send("/coupon", json("coupon", coupon, "device", MyApplication.androidId));
    }

    @Override
    Intent done(JSONObject answer) throws JSONException {
        return new Intent("uc_event_activation_success").putExtra("auth", answer.getString("auth")).putExtra("coupon", coupon);
    }
}
