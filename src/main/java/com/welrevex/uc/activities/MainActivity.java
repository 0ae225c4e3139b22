/*
 * Main calling screen: the user enters or picks a callee number, buys a calling plan through
 * Google Play in-app billing (or starts a trial), and places a call through server tasks. Most
 * work is asynchronous: tasks started from onStart, button clicks and the billing connection
 * report back through LocalBroadcastManager actions, which receivers registered in onCreate turn
 * into updates of the shared MyApplication state and the views. The application object holds the
 * callee number, auth token, products and expiry date that every path reads and writes. The
 * paused, showPlansOnResume and currentDialog fields defer dialog work until the activity is
 * resumed.
 */
package com.welrevex.uc.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welrevex.uc.BillingUtils;
import com.welrevex.uc.MyApplication;
import com.welrevex.uc.Plan;
import com.welrevex.uc.R;
import com.welrevex.uc.dialogs.ActivationErrorDialog;
import com.welrevex.uc.dialogs.BillingDisabledDialog;
import com.welrevex.uc.dialogs.CallProgressDialog;
import com.welrevex.uc.dialogs.NoConnectionDialog;
import com.welrevex.uc.dialogs.PurchaseItemsDialog;
import com.welrevex.uc.tasks.CheckBillingTask;
import com.welrevex.uc.tasks.ConsumeProductTask;
import com.welrevex.uc.tasks.CountriesTask;
import com.welrevex.uc.tasks.CouponTask;
import com.welrevex.uc.tasks.MakeCallTask;
import com.welrevex.uc.tasks.ProductListTask;
import com.welrevex.uc.tasks.RegisterTask;
import com.welrevex.uc.tasks.ServerStatusTask;
import com.welrevex.uc.tasks.TrialTask;
import com.welrevex.uc.tasks.UpdatePurchasesTask;
import com.welrevex.uc.tasks.VerifyTokenTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
                                                               CallProgressDialog.DialogListener {

    /**
     * Application object assigned in onCreate; every receiver, click handler and task reads and
     * writes the callee number, token, products and expiry through it, so it must be set before
     * any of them run.
     */
    private MyApplication app = null;
    protected FragmentManager fragmentManager = null;
    /**
     * Binder proxy for the Play billing service; null until onServiceConnected runs and again
     * after onServiceDisconnected.
     */
    IInAppBillingService billingService;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread; used
     * for credit-status refreshes and the delayed token re-verification, and set to null in
     * onDestroy.
     */
    private Handler handler = null;
    /**
     * Action string to receiver; the same instances are registered in registerReceivers and
     * unregistered in onDestroy, so one key holds at most one receiver.
     */
    private Map<String, BroadcastReceiver> receivers = new HashMap<String, BroadcastReceiver>();
    /**
     * Static, so the value is shared by every instance of this activity in the process; it stays
     * false until the billing-supported broadcast arrives, and while false refreshCreditStatus
     * hides the buy button.
     */
    private static boolean billingSupported = false;
    /**
     * Non-null only while a Buy or Call click is waiting for the product list; the product-list
     * receiver uses that as its signal to dismiss it and open the plan dialog.
     */
    private ProgressDialog progressDialog = null;
    ServiceConnection billingConnection;
    /**
     * Set when the plan dialog is requested while paused, so onResume can open it then.
     */
    private boolean showPlansOnResume = false;
    /**
     * True from onPause until onResume; dialog operations check it before touching fragments.
     */
    private boolean paused = false;
    /**
     * Picks the "activating" header text in refreshCreditStatus when no unexpired plan exists.
     */
    private boolean activating = false;
    /**
     * Restricts token verification and the country fetch to the first servers-online event after
     * onCreate.
     */
    private boolean initialLoad = true;
    /**
     * Most recent call dialog; the make-call result receivers enable its close control and
     * schedule its dismissal.
     */
    private CallProgressDialog callProgress = null;
    /**
     * Dialog whose dismissal was put off because the activity was paused; onResume dismisses it
     * and clears the field.
     */
    private Dialog currentDialog = null;
    /**
     * Plan chosen in selectPlan, read after the purchase result to log revenue and record the item
     * name.
     */
    private Plan selectedPlan = null;
    /**
     * Callee number captured when the plan dialog opens, because onPause may blank the callee
     * while the purchase flow covers this screen; selectPlan restores it.
     */
    private String savedCallee;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Status messages go through the same long toast as errors.
     */
    private void showStatus(String message) {
        showToast(message);
    }

    /**
     * Reads the phone number of the contact returned by the picker and stores it as the callee; a
     * null result is ignored and a SecurityException is recorded and shown as a toast.
     */
    private void handleContactResult(Intent data) {
        if(data == null) {
            return;
        }
        // A missing read-grant flag is only logged; the query still runs and any denial surfaces
        // as the SecurityException caught below.
        if((data.getFlags()&Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) {
            app.logDebug("ReadContactsWithoutGrantReadPermission");
        }
        try {
            Uri contactData = data.getData();
            if (contactData != null) {
                Cursor c = null;
                try {
                    // Read the number of the selected contact
                    c = getContentResolver().query(contactData, new String[] {
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                    }, null, null, null);
                    // An empty cursor makes moveToFirst false, so nothing is stored; column 0 is
                    // NUMBER because of the projection order above.
                    if ((c != null) && c.moveToFirst()) {
                        String number = c.getString(0);
                        app.setCalleeNumber(number);
                    }
                } finally {
                    // The finally block closes the cursor even when getString or setCalleeNumber
                    // throws.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch(SecurityException e) {
            app.recordException(e);
            showToast(getResources().getString(R.string.err_reading_contact));
        }
    }

    /**
     * Binds to the Play Store billing service; once connected, CheckBillingTask runs and its
     * result arrives as the billing-supported or billing-not-supported broadcast handled below.
     */
    private void bindBillingService() {
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the raw binder in the AIDL proxy used by selectPlan and
                // ProductListTask.
                billingService = IInAppBillingService.Stub.asInterface(service);
                new CheckBillingTask(app, MainActivity.this).execute();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                app.logDebug("onServiceDisconnected");
                billingService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit; from Android 5.0 bindService rejects
        // implicit service intents with an IllegalArgumentException.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    private void handleDeepLinks() {
        app.logDebug("handleDynamicLinking");
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and routes
        // connection failures to onConnectionFailed.
        GoogleApiClient apiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(AppInvite.API)
                    .build();

        // The false argument asks getInvitation not to launch the deep link itself; the result is
        // only shown as a toast.
        AppInvite.AppInviteApi.getInvitation(apiClient, this, false)
            .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                @Override
                public void onResult(AppInviteInvitationResult result) {
                    if (result.getStatus().isSuccess()) {
                        Intent intent = result.getInvitationIntent();
                        String deepLink = AppInviteReferral.getDeepLink(intent);
                        showStatus("DeepLink: " + deepLink);
                    } else {
                        app.logError("NoDynamicLinkFound");
                        Log.d("MainActivity", "getInvitation: no deep link found.");
                    }
                }
            }
        );
    }

    /**
     * Sets remote-config defaults so "free_calls" reads false until fetched values exist;
     * developer mode is off.
     */
    private void configureRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);

        Map<String, Object> defaultConfigMap = new HashMap<String, Object>();
        defaultConfigMap.put("free_calls", false);
        FirebaseRemoteConfig.getInstance().setDefaults(defaultConfigMap);
    }

    /**
     * Builds one receiver per broadcast action, then registers them all at the end; the loop at
     * the bottom decides which receivers actually get registered.
     */
    private void registerReceivers() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        receivers.put("com.welrevex.uc.actions.DATA_UPDATED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Refresh phone number
                    EditText editCallee = (EditText) findViewById(R.id.editCallee);
                    editCallee.setText(app.getCalleeNumber());
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when the servers are reachable
        receivers.put("uc_event_servers_online", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // consumeFirstRun is called on every online event, and the coupon code is
                    // checked only when it returns true; a stored coupon is then sent to the
                    // server and the plan name set to the coupon plan.
                    if (app.consumeFirstRun() && !app.getCouponCode().isEmpty()) {
                        // If coupon was received but not applied, do it now
                        app.logDebug("ServerOnlineActivatingCoupon", app.getCouponCode());
                        new CouponTask(app, app.getVolleyWrapper(), app.getCouponCode()).run();
                        app.setPurchasedItemName(getResources().getString(R.string.coupon_plan_name));
                    }
                    if(initialLoad) {
                        String token = app.getAuthToken();
                        // With a stored token its validity is checked, and the
                        // verification-success receiver then sets the expiry and refreshes;
                        // without one the header is refreshed right away to show the no-plan
                        // state.
                        if(!token.isEmpty()) {
                            // If a token is present, verify that is still valid
                            try {
                                new VerifyTokenTask(app, app.getVolleyWrapper(), token).run();
                            } catch (JSONException e) {
                                app.recordException(e);
                                Log.w("UC_Main", e.getMessage());
                            }
                        } else {
                            // Update credit status or inform header
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCreditStatus();
                                }
                            });
                        }

                        // Update the country list
                        new CountriesTask(app, app.getVolleyWrapper(), getPackageName()).run();
                        // Cleared only after both requests start, so a later online event, for
                        // example after a retry, skips this block; an exception before this line
                        // leaves it true for the next event.
                        initialLoad = false;
                    }
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when the servers can't be reached
        receivers.put("uc_event_servers_offline", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logDebug("uc_event_servers_offline");
                    Log.i("UC_Main", getResources().getString(R.string.err_no_connection));
                    NoConnectionDialog dialog = new NoConnectionDialog();
                    // Each offline event shows a new NoConnectionDialog.
                    dialog.show(getSupportFragmentManager(), getResources().getString(R.string.err_no_connection));
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when activation completed successfully
        receivers.put("uc_event_activation_success", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The new auth token is stored first so later calls to getAuthToken, including
                    // the delayed re-verification, use it.
                    String auth = intent.getStringExtra("auth");
                    app.setAuthToken(auth);
                    if(intent.hasExtra("token")) {
                        app.logDebug("uc_event_activation_success", "hasToken");
                        String token = intent.getStringExtra("token");
                        // A "token" extra carries a purchase token; ConsumeProductTask consumes
                        // it, which in Play billing lets the same in-app product be bought again.
                        new ConsumeProductTask(app, MainActivity.this).execute(token);
                    }
                    if(intent.hasExtra("coupon")) {
                        // Only reset coupon after server confirms activation
                        app.logDebug("uc_event_activation_success", "hasCoupon");
                        // The coupon is cleared here, after server confirmation, so a failed
                        // activation leaves it for the next first-run retry.
                        app.setCouponCode(null);
                    }
                    if(intent.hasExtra("trial")) {
                        app.logDebug("uc_event_activation_success", "isTrial");
                        app.markTrialUsed();
                    }
                    // Update information from new token
                    try {
                        // Verifying the new token yields its TTL, which drives the expiry date and
                        // the refresh in the verification-success receiver.
                        new VerifyTokenTask(app, app.getVolleyWrapper(), auth).run();
                    } catch (JSONException e) {
                        app.recordException(e);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when token activation failed
        receivers.put("uc_event_activation_failed", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logDebug("uc_event_activation_failed");
                    ActivationErrorDialog errorDialog = new ActivationErrorDialog();
                    errorDialog.show(fragmentManager, getResources().getString(R.string.activation_failed));
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when token verification has expired
        receivers.put("uc_event_token_verification_expired", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logDebug("uc_event_token_verification_expired");
                    // Clears the token so the Call button sends the user to the plan list, and
                    // marks the plan name as expired.
                    app.setAuthToken(null);
                    app.setPurchasedItemName("Expired");
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when token verification is succesful
        receivers.put("uc_event_token_verification_success", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A missing or zero TTL skips scheduling and refresh. Example: ttl 3600 gives
                    // 3,600,000 ms, so the expiry is set one hour ahead and verification runs
                    // again after that delay.
                    long secondsTTL = intent.getLongExtra("ttl", 0);
                    if(secondsTTL > 0) {
                        // Schedule timed verification
                        Date now = new Date();
                        long msFromNowTillTTL = secondsTTL * 1000;
                        Date expiration = new Date(now.getTime() + msFromNowTillTTL);
                        app.setExpiryDate(expiration);
                        // The runnable reads app.getAuthToken() when it fires, so it verifies
                        // whatever token is stored at that time, not the one just checked.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    new VerifyTokenTask(app, app.getVolleyWrapper(), app.getAuthToken()).run();
                                } catch (JSONException e) {
                                    app.recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        }, msFromNowTillTTL);
                        // Refresh credit status
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshCreditStatus();
                            }
                        });
                    }
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when token verification failed
        receivers.put("uc_event_token_verification_failed", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logError("uc_event_token_verification_failed");
                    showStatus("uc_event_token_verification_failed");
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when the server sends the available products
        receivers.put("uc_event_product_list_updated", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Products and the trial flag are stored together; showTopUpDialog later reads
                    // them through app.getProducts().
                    ArrayList products = intent.getParcelableArrayListExtra("products");
                    boolean isTrial = intent.getBooleanExtra("trial", false);
                    app.setProducts(products, isTrial);

                    // If dialog was waiting on plans
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        showTopUpDialog();
                    }
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when can't load product list from server
        receivers.put("uc_event_product_list_update_failed", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logError("uc_event_product_list_update_failed");
                    showToast(getResources().getString(R.string.err_updating_products));
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when purchases were updated; registers them with the server
        receivers.put("uc_event_purchases_updated", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Purchase data and signature from UpdatePurchasesTask are sent to the server
                    // by RegisterTask, the same registration handlePurchaseResult does for a fresh
                    // purchase.
                    String data = intent.getStringExtra("data");
                    String signature = intent.getStringExtra("signature");
                    try {
                        new RegisterTask(app, app.getVolleyWrapper(), data, signature).run();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        app.recordException(e);
                    } catch (JSONException e) {
                        app.recordException(e);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when purchases could not be updated
        receivers.put("uc_event_purchases_update_failed", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logError("uc_event_purchases_update_failed");
                    showToast(getResources().getString(R.string.err_updating_purchases));
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered if billing service is not supported
        receivers.put("uc_event_billing_not_supported", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logError("uc_event_billing_not_supported");
                    showToast(getResources().getString(R.string.err_billing_disabled));
                    // Resetting the static flag hides the buy button on the next credit-status
                    // refresh.
                    billingSupported = false;
                    new BillingDisabledDialog().show(fragmentManager, "Billing disabled");
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered if billing service is supported
        receivers.put("uc_event_billing_supported", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    billingSupported = true;
                    // The billing service is connected at this point, because CheckBillingTask is
                    // only started from onServiceConnected; product list and owned purchases are
                    // then fetched.
                    new ProductListTask(app, billingService, app.getVolleyWrapper()).run();
                    new UpdatePurchasesTask(app, MainActivity.this).execute();
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered when the connection to the servers should be retried
        receivers.put("uc_event_retry_connection", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logDebug("uc_event_retry_connection");
                    // A retry runs the same server check as onStart, whose result comes back as
                    // the online or offline broadcast.
                    new ServerStatusTask(app, app.getVolleyWrapper()).run();
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered if app data has been updated
        receivers.put("com.welrevex.uc.actions.DATA_UPDATED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Posting to the handler defers the refresh to the main looper's queue, after
                    // the current receiver dispatch returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCreditStatus();
                        }
                    });
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered if country list has been updated
        receivers.put("uc_event_get_countries_success", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Stores the country codes fetched by CountriesTask on the application object.
                    ArrayList<String> codes = intent.getStringArrayListExtra("codes");
                    app.setCountryCodes(codes);
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered if country list could not be updated
        receivers.put("uc_event_get_countries_failed", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logError("uc_event_get_countries_failed");
                    showToast(getResources().getString(R.string.err_updating_country_codes));
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered if make call has failed
        receivers.put("uc_event_make_call_failed", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logDebug("uc_event_make_call_failed");
                    String error = intent.getStringExtra("error");
                    // A failure broadcast without an "error" extra shows the generic
                    // unexpected-error text.
                    if(error == null) {
                        error = getResources().getString(R.string.err_unexpected);
                    }
                    showToast(error);
                    if(callProgress != null) {
                        // Enabling close lets the user leave the call dialog after a failure; a
                        // null callProgress means no call dialog was opened.
                        callProgress.enableClose();
                    }
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Triggered if make call has succeeded
        receivers.put("uc_event_make_call_succeeded", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    app.logDebug("uc_event_make_call_succeeded");
                    if(callProgress != null) {
                        callProgress.enableClose();
                        // Dismiss dialog after complete
                        callProgress.dismissAfter(15000);
                    }
                } catch (Exception e) {
                    app.recordException(e);
                }
            }
        });

        // Register all receivers
        for (Map.Entry<String, BroadcastReceiver> entry : receivers.entrySet()) {
            localBroadcastManager.registerReceiver(entry.getValue(), new IntentFilter(entry.getKey()));
        }
    }

    /**
     * Wires the buttons and the callee field; the call button's enabled state is set separately by
     * updateCallButton.
     */
    private void setupViews() {
        findViewById(R.id.textInternalBuild).setVisibility(View.GONE);

        ((Button)findViewById(R.id.btnSettings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        ((Button)findViewById(R.id.btnSelectContact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK with the phone content type lists only contacts with numbers and
                // returns a phone data row, which is what the NUMBER projection in
                // handleContactResult expects.
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Show user only contacts w/ phone numbers
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Request code 1 is the contact pick, matched by case 1 in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        ((Button)findViewById(R.id.btnBuyCredits)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.logFunnel("BuyButtonPressed", "");
                // With no products loaded yet, an indeterminate progress dialog waits until the
                // product-list receiver dismisses it and opens the plan dialog.
                if(app.getProducts().isEmpty()) {
                    progressDialog = ProgressDialog.show(
                        MainActivity.this, "",
                        getResources().getString(R.string.loading_plans),
                        true);
                } else {
                    showTopUpDialog();
                }
            }
        });

        EditText editCallee = ((EditText) findViewById(R.id.editCallee));
        editCallee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Every edit is written straight to the application object, which is the value the
                // Call button, the plan flow and refreshCreditStatus read.
                app.setCalleeNumber(e.toString());
            }
        });

        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty auth token means no active plan, so the click opens the purchase
                    // flow the same way the Buy button does.
                    if (app.getAuthToken().isEmpty()) {
                        app.logFunnel("CallButtonPressed", "");
                        if (app.getProducts().isEmpty()) {
                            progressDialog = ProgressDialog.show(
                                    MainActivity.this, "",
                                    getResources().getString(R.string.loading_plans),
                                    true);
                        } else {
                            showTopUpDialog();
                        }
                    } else {
                        // The dialog is shown before validation so its status line can carry the
                        // rejection messages.
                        callProgress = new CallProgressDialog();
                        callProgress.show(
                            getSupportFragmentManager(),
                            getResources().getString(R.string.title_call_progress));
                        boolean makeCall = true;
                        // Verify that both phone numbers are local
                        if(!app.isAllowedNumber(app.getCalleeNumber())) {
                            callProgress.setStatus(getResources().getString(R.string.err_callee_international));
                            app.logDebug("Callee is international");
                            callProgress.enableClose();
                            makeCall = false;
                        }
                        if(!app.isAllowedNumber(app.getCallbackNumber())) {
                            callProgress.setStatus(getResources().getString(R.string.err_caller_international));
                            app.logDebug("Caller is international");
                            callProgress.enableClose();
                            makeCall = false;
                        }
                        if(makeCall) {
                            callProgress.setStatus(getResources().getString(R.string.initiating_call));
                            // Both numbers are converted to international format; the result
                            // arrives as the make-call succeeded or failed broadcast.
                            new MakeCallTask(
                                app, app.getVolleyWrapper(),
                                app.toInternationalNumber(app.getCallbackNumber()),
                                app.toInternationalNumber(app.getCalleeNumber()),
                                app.getAuthToken()
                            ).run();
                        }
                    }
                } catch(com.google.i18n.phonenumbers.NumberParseException e) {
                    app.recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    //Present list of credit plans
    private void showTopUpDialog() {
        // Showing a fragment dialog after onSaveInstanceState throws IllegalStateException, so
        // while paused the request is kept in showPlansOnResume and replayed in onResume.
        if(!paused) {
            showPlansOnResume = false;

            // The callee is saved before the purchase flow, which can pause this activity and so
            // blank the callee in onPause.
            savedCallee = app.getCalleeNumber();
            PurchaseItemsDialog dialog = new PurchaseItemsDialog();
            dialog.setItems(app.getProducts());
            dialog.show(fragmentManager, getResources().getString(R.string.top_up));
        } else {
            showPlansOnResume = true;
        }
   }

    /**
     * Called from onResume and refreshCreditStatus to match the Call button's enabled state to the
     * current callee number.
     */
    private void updateCallButton() {
        View callButton = findViewById(R.id.btnCall);
        try {
            // toInternationalNumber serves as the validity test: the button is enabled only when the callee
            // formats without throwing.
            app.toInternationalNumber(app.getCalleeNumber());
            callButton.setEnabled(true);
        } catch(com.google.i18n.phonenumbers.NumberParseException e) {
            callButton.setEnabled(false);
        }
    }

    /**
     * Skips setText when the text already matches: for the callee field, setText would run the
     * TextWatcher again and reset the cursor. Example: a view showing "555" given "555" is left
     * alone, and null is written as "".
     */
    protected void setTextById(int id, String text) {
        TextView view = (TextView)findViewById(id);
        if(text != null) {
            if(view.getText().toString().compareTo(text) == 0) {
                // Match, no need to update
                return;
            }
        } else {
            text = "";
        }
        view.setText(text);
    }

    @Override
    public void prepareDismiss(Dialog dialog) {
        currentDialog = dialog;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)  {
        Log.w("MainActivity", "onConnectionFailed");
        NoConnectionDialog dialog = new NoConnectionDialog();
        dialog.show(getSupportFragmentManager(), getResources().getString(R.string.err_no_connection));
    }

    /**
     * Starts acquisition of the chosen plan: the trial SKU is activated through TrialTask, any
     * other SKU through a Play purchase whose result returns to onActivityResult with request code
     * 2.
     */
    public void selectPlan(Plan plan) {
        selectedPlan = plan;
        app.logFunnel("PlanSelected", plan.getSku());

        // Update caller info
        if(savedCallee != null && !savedCallee.isEmpty()) {
            app.setCalleeNumber(savedCallee);
            savedCallee = null;
        }

        Bundle params;
        // compareTo returning 0 means the SKU equals "uc_trial"; the server activates the trial
        // and the activation receiver marks it used.
        if(plan.getSku().compareTo("uc_trial")==0) {
            app.logFunnel("TrialPurchaseConfirmed", "");
            app.logEvent("usedTrailPlan", null);
            new TrialTask(app, app.getVolleyWrapper()).run();
            app.setPurchasedItemName(getResources().getString(R.string.free_trial));
        } else {
            try {
                // Version 3 of the in-app billing API, product type "inapp", no developer payload.
                Bundle buyIntentBundle = billingService.getBuyIntent(3,
                    getPackageName(), plan.getSku(), "inapp", null);
                final int purchaseResult = BillingUtils.getBundleResponseCode(buyIntentBundle);
                // Response code 0 is the billing API's OK; any other code aborts and is logged by
                // its description.
                if (purchaseResult == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Starting purchase
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                        2, new Intent(), 0, 0, 0);
                    app.logFunnel("PurchaseStarted", String.valueOf(plan.getPrice()));
                    // Track purchase event
                    params = new Bundle();
                    params.putString("Currency", "USD");
                    params.putString("Value", Double.toString(plan.getPrice()));
                    app.logEvent("begin_checkout", params);
                } else {
                    app.logFunnel("PurchaseAborted", BillingUtils.describeResponseCode(purchaseResult));
                }
            } catch (RemoteException e) {
                app.recordException(e);
                e.printStackTrace();
            } catch(IntentSender.SendIntentException e) {
                app.recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the purchase succeeded with non-empty data and signature and server
     * registration started without an exception; every other path logs and returns false.
     * onActivityResult calls it only with RESULT_OK, so the else branch there means a non-zero
     * response code.
     */
    public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        String purchaseData, dataSignature;
        int responseCode = BillingUtils.getIntentResponseCode(data);
        purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (resultCode == RESULT_OK && responseCode == 0) {
            // Empty data or signature stops before any revenue logging or registration.
            if(purchaseData == null || purchaseData.isEmpty()) {
                app.logError("PurchaseFailedDataEmpty", BillingUtils.describeResponseCode(responseCode));
                return false;
            }
            if(dataSignature == null || dataSignature.isEmpty()) {
                app.logError("PurchaseFailedSignatureEmpty", BillingUtils.describeResponseCode(responseCode));
                return false;
            }
            // Track e-commerce purchase event
            try {
                // getPurchaseField throws JSONException for unparsable purchase data; that skips
                // only the revenue event, not registration.
                String orderId = BillingUtils.getPurchaseField(data, "orderId");
                // Revenue is logged only with an order ID and a known plan; selectedPlan is null
                // if this activity instance did not run selectPlan.
                if(orderId != null && !orderId.isEmpty() && selectedPlan != null) {
                    app.logRevenue(selectedPlan.getPrice());
                    double revenue = selectedPlan.getPrice();
                    Bundle params = new Bundle();
                    params.putString("Currency", "USD");
                    params.putDouble("Value", revenue);
                    params.putString("OrderId", orderId);
                    app.logEvent("ecommerce_purchase", params, revenue);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
            app.logFunnel("PurchaseCompleted", selectedPlan != null ? selectedPlan.getSku() : "");
            if(selectedPlan != null) {
                app.setPurchasedItemName(selectedPlan.getName());
            }
            // Register purchase with server
            try {
                app.logDebug("ActivateAfterPurchase", "");
                // RegisterTask sends data and signature to the server; activation then arrives as
                // the activation success or failure broadcast.
                new RegisterTask(app, app.getVolleyWrapper(), purchaseData, dataSignature).run();
                return true;
            } catch(UnsupportedEncodingException e) {
                app.recordException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                app.recordException(e);
                e.printStackTrace();
            }
            return false;
        } else {
            app.logFunnel("PurchaseFailed", BillingUtils.describeResponseCode(responseCode));
            app.logError("PurchaseFailed", BillingUtils.describeResponseCode(responseCode));
            return false;
        }
    }

    @Override
    public void forceDismiss(Dialog dialog) {
        try {
            if(!paused) {
                currentDialog = null;
                dialog.dismiss();
            } else {
                currentDialog = dialog;
            }
        } catch(Exception e) {
            app.recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the bound billing proxy, which is null before the connection and after it drops.
     */
    public IInAppBillingService getBillingService() {
        return billingService;
    }


    /**
     * Redraws the callee field, plan header, expiry text and button states from the application
     * object. Example: an expiry one hour from now shows the plan name in the header and "valid
     * thru" with its date and time; a null or past expiry shows the no-plan or activating header
     * instead.
     */
    protected void refreshCreditStatus() {
        try {
            // Refresh phone number
            setTextById(R.id.editCallee, app.getCalleeNumber());
            // Refresh timer
            Date expiration = app.getExpiryDate();
            Date now = new Date();
            // after(now) is false for a past or equal expiry, so an expired plan takes the no-plan
            // branch; txtCreditStatus is left unchanged there.
            if (expiration != null && expiration.after(now)) {
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(app);
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(app);
                String exp = getResources().getString(R.string.valid_thru, dateFormat.format(expiration), timeFormat.format(expiration));
                setTextById(R.id.txtCreditStatusHeader,
                    getResources().getString(R.string.credit_status_header, app.getPurchasedItemName()));
                setTextById(R.id.txtCreditStatus, exp);
            } else {
                String status;
                if (activating) {
                    status = getResources().getString(R.string.activating_your_plan);
                } else {
                    status = getResources().getString(R.string.no_plan_active);
                }
                setTextById(R.id.txtCreditStatusHeader, status);
            }
            // Show the buy button only if billing is supported and the plan can't be renewed
            boolean canRenew = app.hasActiveSubscription();

            View buy = findViewById(R.id.btnBuyCredits);
            View status = findViewById(R.id.txtCreditStatus);

            // Billing unsupported or an active subscription: buy hidden, status shown. Billing
            // supported with no active subscription: buy shown, status hidden.
            if (!billingSupported || canRenew) {
                buy.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
            } else {
                buy.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
            }
            updateCallButton();
            // Asks the framework to rebuild the options menu so it reflects the new state.
            ActivityCompat.invalidateOptionsMenu(this);
        } catch(Exception e) {
            app.recordException(e);
        }
    }

    @Override
    public void onDismissed() {
        currentDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and purchases arrive without RESULT_OK and are ignored; request codes 1
        // and 2 come from the contact picker and startIntentSenderForResult.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case(1):
                    handleContactResult(data);
                    break;
                case(2):
                    handlePurchaseResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Receivers are registered before billing is bound and before onStart's server check, so the
     * broadcasts those start are not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (MyApplication) getApplication();
        fragmentManager = getSupportFragmentManager();
        handler = new Handler();
        // Each new instance repeats the first-load work on its first servers-online event.
        initialLoad = true;

        registerReceivers();
        configureRemoteConfig();
        bindBillingService();
        handleDeepLinks();
        setupViews();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(this);

        // Unregisters the same receiver instances that were registered, then cancels pending
        // Volley requests so their callbacks do not run after destruction.
        for(Map.Entry<String, BroadcastReceiver> entry: receivers.entrySet()) {
            localBroadcastManager.unregisterReceiver(entry.getValue());
        }

        app.getVolleyWrapper().cancelAll();

        // Unbinds only when a service proxy exists.
        if(billingService != null) {
            this.unbindService(billingConnection);
            billingConnection = null;
        }
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Set before super.onPause so dialog requests made during the pause are deferred; the
        // callee is blanked unless the user chose to remember it.
        paused = true;
        if(!app.isRememberCalleeNumber()) {
            app.setCalleeNumber("");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        app.logScreenView("main");
        paused = false;
        // Replays a plan dialog that was requested while paused.
        if(showPlansOnResume) {
            showTopUpDialog();
        }
        // Dismisses a dialog whose dismissal was deferred by forceDismiss or prepareDismiss;
        // failures are recorded.
        if(currentDialog != null) {
            try {
                currentDialog.dismiss();
                currentDialog = null;
            } catch (Exception e) {
                app.recordException(e);
                e.printStackTrace();
            }
        }
        // The callee may have been blanked in onPause, so the Call button state is recomputed.
        updateCallButton();
    }

    @Override
    public void onStart() {
        // Each start checks server reachability; the outcome arrives as the servers online or
        // offline broadcast.
        super.onStart();

        // Check whether the servers are reachable
        new ServerStatusTask(app, app.getVolleyWrapper()).run();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
