/*
 * Edits the stored callback number, country-code override and coupon, plus a debug toggle and a
 * remember-number toggle, all held on the application object. onResume fills empty fields from the
 * stored values, snapshots those values, and registers for a local data-updated broadcast that
 * refreshes the fields again; onPause unregisters it. The save button writes the three text fields
 * back and closes. Back compares the fields with the snapshot and asks before discarding. The two
 * checkboxes persist their value on each click, while the text fields persist only on save.
 */
package com.welrevex.uc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.welrevex.uc.MyApplication;
import com.welrevex.uc.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Set in onCreate; every listener and lifecycle method after that reads it.
     */
    private MyApplication app;
    /**
     * Created once in onCreate and registered only between onResume and onPause, so refreshes
     * arrive only while the screen is in the foreground.
     */
    private BroadcastReceiver dataReceiver;

    /**
     * Stored values captured in onResume; onBackPressed compares the current field text against
     * them to detect unsaved edits.
     */
    private String savedCallback;
    private String savedCountryCode;
    private String savedCoupon;

    /**
     * Copies the three text fields onto the application object as typed, including empty strings;
     * the checkboxes are left alone because they persist on click.
     */
    private void saveSettings() {
        EditText editCallback = (EditText) findViewById(R.id.editCallback);
        EditText editDeviceCountryCode = (EditText) findViewById(R.id.editDeviceCountryCode);
        EditText editCoupon = (EditText) findViewById(R.id.editCoupon);

        app.setCallbackNumber(editCallback.getText().toString());
        app.setDeviceLocaleOverride(editDeviceCountryCode.getText().toString());
        app.setCouponCode(editCoupon.getText().toString());
    }

    /**
     * Re-reads stored state into the views without overwriting user input: text fields are filled
     * only while empty, so a data-updated broadcast arriving mid-edit keeps the typed text.
     */
    private void refreshFields() {
        MyApplication app = (MyApplication) getApplication();

        EditText editCallback = (EditText) findViewById(R.id.editCallback);
        TextView txtDeviceCountryCode = (TextView) findViewById(R.id.txtDeviceCountryCode);
        EditText editDeviceCountryCode = (EditText) findViewById(R.id.editDeviceCountryCode);
        EditText editCoupon = (EditText) findViewById(R.id.editCoupon);
        CheckBox cbShowDebugItems = (CheckBox) findViewById(R.id.cbShowDebugItems);
        LinearLayout layoutDebugSettings = (LinearLayout) findViewById(R.id.layoutDebugSettings);

        // The label is refreshed on every call with the currently resolved country code, unlike
        // the editable fields below.
        TextViewHelper.setTextIfChanged(txtDeviceCountryCode, String.format(getResources().getString(R.string.lbl_current_country_code), app.resolveCountryIso(false)));

        if (editCallback.getText().toString().isEmpty()) {
            TextViewHelper.setTextIfChanged(editCallback, app.getCallbackNumber());
        }

        if (editDeviceCountryCode.getText().toString().isEmpty()) {
            TextViewHelper.setTextIfChanged(editDeviceCountryCode, app.getDeviceLocaleOverride());
        }

        if (editCoupon.getText().toString().isEmpty()) {
            TextViewHelper.setTextIfChanged(editCoupon, app.getCouponCode());
        }

        // The debug section is shown or hidden from the stored flag on each refresh.
        layoutDebugSettings.setVisibility(app.isShowDebugInfo() ? View.VISIBLE : View.GONE);
        // Set only when it differs, so an unchanged state causes no setChecked call.
        if (app.isShowDebugInfo() != cbShowDebugItems.isChecked()) {
            cbShowDebugItems.setChecked(app.isShowDebugInfo());
        }
    }

    /**
     * Builds the heading as the app name followed by the version string formatted with the package
     * version name. If the package lookup fails, the exception is reported to crash reporting and
     * the heading keeps its layout text.
     */
    private void showAppVersion() {
        TextView appName = (TextView) findViewById(R.id.textAppName);
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appName.setText(String.format("%s %s", getResources().getString(R.string.app_name), getResources().getString(R.string.version, pInfo.versionName)));
        }
        catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    /**
     * Compares the fields with the stored values snapshotted in onResume. If any differ, a yes/no
     * prompt appears: Yes leaves without saving, and No keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        EditText callback = (EditText) findViewById(R.id.editCallback);
        EditText deviceCountryCode = (EditText) findViewById(R.id.editDeviceCountryCode);
        EditText coupon = (EditText) findViewById(R.id.editCoupon);

        String sCallback = callback.getText().toString();
        String sDeviceCountryCode = deviceCountryCode.getText().toString();
        String sCoupon = coupon.getText().toString();

        // compareTo returning 0 means the strings are equal, and all three must match to leave
        // without a prompt. Example: a snapshot coupon "" and a field "" match, so back exits
        // directly.
        if (savedCallback.compareTo(sCallback) == 0 &&
            savedCountryCode.compareTo(sDeviceCountryCode) == 0 &&
            savedCoupon.compareTo(sCoupon) == 0) {

            super.onBackPressed();
        }
        else
        {
            // Both buttons share one listener; only the positive button leaves.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // SettingsActivity.super skips this override; calling onBackPressed()
                            // here would run the comparison again and reopen the dialog.
                            SettingsActivity.super.onBackPressed();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.settings_unsaved_changes));
            builder.setPositiveButton(R.string.yes, dialogClickListener);
            builder.setNegativeButton(R.string.no, dialogClickListener);
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        app = (MyApplication) getApplication();
        // Any matching broadcast just re-runs refreshFields; the intent contents are ignored.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFields();
            }
        };

        showAppVersion();

        final CheckBox cbShowDebugItems = (CheckBox) findViewById(R.id.cbShowDebugItems);
        cbShowDebugItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.setShowDebugInfo(cbShowDebugItems.isChecked());
            }
        });

        final CheckBox cbRememberCalleeNumber = (CheckBox) findViewById(R.id.cbRememberLastNumber);
        // The initial state comes from the stored flag; unlike the debug checkbox, refreshFields
        // never re-syncs it.
        cbRememberCalleeNumber.setChecked(app.isRememberCalleeNumber());
        cbRememberCalleeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.setRememberCalleeNumber(cbRememberCalleeNumber.isChecked());
            }
        });

        TextView txtBuyCoupon = (TextView) findViewById(R.id.texBuyCouponLink);
        txtBuyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the purchase page in an external viewer, passing the resolved country code
                // as the locale query parameter.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/plans?locale=" + app.resolveCountryIso(false)));
                startActivity(intent);
            }
        });

        final Button button = (Button) findViewById(R.id.btnSaveSettings);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
                // Finishing after a save skips the unsaved-changes check in onBackPressed.
                SettingsActivity.this.finish();
            }
        });

        final Button btnClearEula = (Button) findViewById(R.id.btnClearEula);
        btnClearEula.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the stored acceptance, so the splash screen routes to the EULA screen on
                // its next run.
                app.setEulaConfirmed(false);
            }
        });

        final EditText editCallback = (EditText) findViewById(R.id.editCallback);
        editCallback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String callback = s.toString();
                // Save is enabled only while the application accepts the typed callback number;
                // the other fields never affect the button.
                boolean validCallback = app.isAllowedNumber(callback);

                button.setEnabled(validCallback);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the reference is dropped here; the receiver was already unregistered in onPause.
        dataReceiver = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empty fields are filled from the stored values. The snapshot below is the stored values,
        // so edits kept across a pause or a recreation still count as unsaved. onBackPressed
        // compares against this snapshot.
        refreshFields();

        savedCallback = app.getCallbackNumber();
        savedCountryCode = app.getDeviceLocaleOverride();
        savedCoupon = app.getCouponCode();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrevex.uc.actions.DATA_UPDATED");
        // Registered after the snapshot, so a refresh triggered by a broadcast cannot run before
        // the snapshot is taken.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, filter);

        app.logScreenView("settings");
    }
}
