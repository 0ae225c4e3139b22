/*
 * Shows the license text from a bundled asset in a full-screen web view and lets the user continue
 * only after ticking a confirmation checkbox. The next button starts disabled and follows the
 * checkbox state. Pressing it records acceptance on the application object. It then opens setup
 * when no callback number is stored, or the main screen otherwise, and finishes itself so back
 * does not return here.
 */
package com.welrevex.uc.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.welrevex.uc.MyApplication;
import com.welrevex.uc.R;

public class EulaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.activity_eula);
        
        final WebView webView = (WebView) findViewById(R.id.webkitEula);
        // Transparent so the layout behind the web view shows through wherever the page draws no
        // background.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On any load error the same bundled page is requested again.
                webView.loadUrl("file:///android_asset/en_eula.html");
            }
        });
        webView.loadUrl("file:///android_asset/en_eula.html");

        final Button button = (Button) findViewById(R.id.btnEulaNext);
        // Disabled until the checkbox below is ticked; that checkbox listener is the only place
        // that enables it.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApplication app = (MyApplication) getApplication();
                app.acceptEula();

                // With an empty callback the user goes to SetupActivity to enter one; otherwise
                // straight to MainActivity.
                Intent intent = new Intent(EulaActivity.this, app.isCallbackEmpty() ? SetupActivity.class : MainActivity.class);
                startActivity(intent);
                EulaActivity.this.finish();
            }
        });

        CheckBox checkBox = (CheckBox) findViewById(R.id.chkEulaConfirmed);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // Unticking disables the button again, so acceptance is only possible while the
                // box stays ticked.
                button.setEnabled(cb.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyApplication)getApplication()).logScreenView("eula");
    }
}
