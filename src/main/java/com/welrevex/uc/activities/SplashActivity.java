/*
 * Shows a full-screen splash for about one second, then opens the first screen that applies: the
 * EULA when it is not confirmed, setup when no callback number is stored, otherwise the main
 * screen. onCreate chooses the target and stores it in a static field. The delay thread reads that
 * field when it wakes.
 */
package com.welrevex.uc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.welrevex.uc.MyApplication;
import com.welrevex.uc.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, so it holds the choice made by the most recent onCreate of any instance.
     */
    private static Class<?> nextActivity;

    private class SplashDelayThread extends Thread {

        @Override
        public void run() {
            try {
                // An interruption ends the wait early; it is recorded and logged, and the
                // navigation below still runs.
                Thread.sleep(1000);
            } catch (Exception e) {
                MyApplication app = (MyApplication) getApplication();
                app.recordException(e);
                Log.w("UC_Splash", e.getMessage());
            }

            // A splash left with back, or recreated, opens nothing; a new one has its own thread.
            if (SplashActivity.this.isFinishing() || SplashActivity.this.isDestroyed()) {
                return;
            }
            Intent intent = new Intent(SplashActivity.this, SplashActivity.nextActivity);
            SplashActivity.this.startActivity(intent);
            SplashActivity.this.finish();
            // Replaces the default animation with a fade for the switch that startActivity and
            // finish just began.
            SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        MyApplication app = (MyApplication) getApplication();
        nextActivity = !app.isEulaConfirmed() ? EulaActivity.class : (app.isCallbackEmpty() ? SetupActivity.class : MainActivity.class);
        SplashDelayThread thread = new SplashDelayThread();
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyApplication)getApplication()).logScreenView("splash");
    }
}
