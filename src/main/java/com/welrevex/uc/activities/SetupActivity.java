/*
 * Asks for the callback number on first run and prefills it from the device line number when
 * phone-state permission is granted. Every edit of the field is written to the application object
 * at once, so the save button only opens the main screen and finishes. onResume tries to read the
 * number each time the screen resumes, including after the permission prompt closes.
 */
package com.welrevex.uc.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrevex.uc.MyApplication;
import com.welrevex.uc.R;

public class SetupActivity extends AppCompatActivity {
    private EditText phoneField;
    private Button saveButton;
    private MyApplication app;
    /**
     * Starts true so the first read without permission asks for it; cleared after one request so
     * later resumes do not prompt again.
     */
    private boolean permissionRequested = true;

    /**
     * Returns the line number when permission is held, which can itself be null or empty.
     * Otherwise it returns an empty string after asking for permission at most once.
     */
    private String readPhoneNumber() {
        String result = "";

        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

            return tMgr.getLine1Number();
        }
        else {
            if (permissionRequested) {
                permissionRequested = false;
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 123);
            }
            return result;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        app = (MyApplication) getApplication();

        saveButton = (Button) findViewById(R.id.btnSaveSetup);
        phoneField = (EditText) findViewById(R.id.editCallback);

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit persists the current text at once, even when the field has been
                // cleared.
                app.setCallbackNumber(s.toString());
                // Once the user edits, save stays enabled even if the field is emptied.
                saveButton.setEnabled(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupActivity.this, MainActivity.class);
                SetupActivity.this.startActivity(intent);
                SetupActivity.this.finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
        super.onResume();

        String phoneNumber = "";
        try {
            // Any exception from reading leaves the number empty.
            phoneNumber = readPhoneNumber();
        } catch (Exception e) {
            // the number stays empty when it cannot be read
        }

        // A null or empty number disables save until the user types; a found number fills the
        // field and is stored at once.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // setText also fires the text watcher, which stores the same number and enables save
            // as well.
            phoneField.setText(phoneNumber);
            app.setCallbackNumber(phoneNumber);
            saveButton.setEnabled(true);
        }
        else {
            saveButton.setEnabled(false);
        }

        app.logScreenView("setup");
    }
}
