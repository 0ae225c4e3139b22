/*
 * Runs MainActivity against a ServerStandIn started before each test, covering offline retry, the
 * allowed prefixes the server sends, coupon and token activation, trial selection, call requests
 * and contact picking. Tests set MyApplication state first (coupon, token, callback number), call
 * launch(), then wait with until(), which fails the test unless the condition holds within 10
 * seconds. dialog() returns a fragment only while its dialog is showing, so it also serves as a
 * visibility check, and server.lastCall() exposes the JSON of the most recent call request.
 */
package com.welrevex.uc.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevex.uc.MyApplication;
import com.welrevex.uc.Plan;
import com.welrevex.uc.R;
import com.welrevex.uc.activities.MainActivity;
import com.welrevex.uc.host.AppStart;
import com.welrevex.uc.host.ServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * US is a national number and UK is in international form, so the two fall under different
     * allowed prefixes.
     */
    private static final String US = "2015550123", UK = "+44 20 7946 0000";
    private MyApplication app;
    private ServerStandIn server;
    private MainActivity main;

    @Before
    public void hosts() {
        AppStart.hosts();
        server = ServerStandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void until(BooleanSupplier done) {
        assertTrue(AppStart.idle(done, 10000));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(int tag) {
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(tag));
        // A fragment whose dialog is missing or dismissed counts as absent, so callers can wait
        // for a dialog to appear or to close.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private String countryCodes() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("country_codes", "");
    }

    /**
     * Registers coupon C1 with the server, stores it in the app and launches, then waits until the
     * subscription is active.
     */
    private void activate() {
        server.registerCoupon("C1");
        app.setCouponCode("C1");
        launch();
        until(app::hasActiveSubscription);
    }

    @Test
    public void offlineShowsNoNetworkAndRetryGoesOnline() {
        // The server is stopped before launch, so the first request fails and the no-connection
        // dialog appears; a new server and a Retry tap then load the prefix list "1,972".
        server.stop();
        launch();
        until(() -> dialog(R.string.err_no_connection) != null);
        ServerStandIn.start();
        dialog(R.string.err_no_connection).getView().findViewById(R.id.btnRetryConnection).performClick();
        until(() -> countryCodes().equals("1,972"));
        assertEquals(main.getString(R.string.no_plan_active), text(R.id.txtCreditStatusHeader));
    }

    @Test
    public void serverPrefixesReplaceAllowedOnes() {
        // "*" allows any number, including the UK one, until the server's list replaces it.
        app.setCountryCodes(new ArrayList<>(Arrays.asList("*")));
        assertTrue(app.isAllowedNumber(UK));
        launch();
        until(() -> countryCodes().equals("1,972"));
        assertFalse(app.isAllowedNumber(UK));
        assertTrue(app.isAllowedNumber(US));
    }

    @Test
    public void couponTokenIsVerifiedAndAgainAfterTtl() {
        activate();
        String token = app.getAuthToken();
        assertFalse(token.isEmpty());
        // A successful activation clears the stored coupon and shows the plan as Coupon.
        assertEquals("", app.getCouponCode());
        until(() -> text(R.id.txtCreditStatusHeader).equals("Plan: Coupon"));
        assertTrue(text(R.id.txtCreditStatus).startsWith("valid through "));
        // The expiry lies about TTL seconds ahead, within a 10-second tolerance.
        assertEquals(ServerStandIn.TTL, (app.getExpiryDate().getTime() - System.currentTimeMillis()) / 1000.0, 10);
        server.stop();
        // With the server stopped, advancing the clock by TTL seconds triggers a re-verification
        // that fails; the token must survive that failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ServerStandIn.TTL));
        until(() -> ShadowToast.showedToast("uc_event_token_verification_failed"));
        assertEquals(token, app.getAuthToken());
    }

    @Test
    public void refusedCouponShowsActivationFailed() {
        // C2 was never registered, so the server refuses it, the activation-failed dialog shows
        // and the coupon is kept for another attempt.
        app.setCouponCode("C2");
        launch();
        until(() -> dialog(R.string.activation_failed) != null);
        assertEquals("C2", app.getCouponCode());
    }

    @Test
    public void unknownTokenIsClearedAsExpired() {
        // An unknown token is cleared and the purchased item name becomes "Expired".
        app.setAuthToken("stale");
        launch();
        until(() -> "Expired".equals(app.getPurchasedItemName()));
        assertEquals("", app.getAuthToken());
    }

    @Test
    public void callWithoutTokenWaitsForPlansThenTrialActivatesOnce() {
        launch();
        // Without a token, Call first shows a loading dialog, and the plan dialog replaces it once
        // the products arrive.
        main.findViewById(R.id.btnCall).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.loading_plans), shadowOf(loading).getMessage());
        until(() -> dialog(R.string.top_up) != null);
        assertFalse(loading.isShowing());
        ListView plans = dialog(R.string.top_up).getView().findViewById(R.id.listProducts);
        assertEquals("Free Trial", ((Plan) plans.getItemAtPosition(0)).getName());
        // Choosing the trial row activates it and removes the trial from the products, leaving 3;
        // selecting the trial again must fail.
        plans.performItemClick(null, 0, 0);
        until(() -> text(R.id.txtCreditStatusHeader).equals("Plan: Free Trial"));
        assertEquals(3, app.getProducts().size());
        assertFalse(app.getProducts().stream().anyMatch(p -> p.getSku().equals("uc_trial")));
        main.selectPlan(new Plan("uc_trial", 0, "FREE", "Free Trial", ""));
        until(() -> dialog(R.string.activation_failed) != null);
    }

    /**
     * Types the callee, taps Call, waits a fixed 300 ms, then returns the call-progress dialog if
     * it is showing.
     */
    private DialogFragment call(String callee) {
        ((EditText) main.findViewById(R.id.editCallee)).setText(callee);
        main.findViewById(R.id.btnCall).performClick();
        AppStart.idle(() -> false, 300);
        return dialog(R.string.title_call_progress);
    }

    private String status(DialogFragment progress) {
        return ((TextView) progress.getView().findViewById(R.id.txtCallStatus)).getText().toString();
    }

    @Test
    public void callSendsDigitsAndTokenOnlyForAllowedNumbers() throws Exception {
        app.setCallbackNumber(US);
        activate();
        // A US callback with a UK callee gives the callee error, and a UK callback gives the
        // caller error; neither sends a request, so lastCall() stays null.
        assertEquals(main.getString(R.string.err_callee_international), status(call(UK)));
        app.setCallbackNumber(UK);
        assertEquals(main.getString(R.string.err_caller_international), status(call("2125550100")));
        assertNull(server.lastCall());
        app.setCallbackNumber(US);
        // The formatted callee is sent as digits only, 12125550100, with the caller as 12015550123
        // and the current token.
        DialogFragment progress = call("+1 212-555-0100");
        TextView close = progress.getView().findViewById(R.id.btnCloseCallDialog);
        assertEquals(main.getString(R.string.initiating_call), status(progress));
        until(close::isEnabled);
        JSONObject sent = server.lastCall();
        assertEquals("12015550123 12125550100 " + app.getAuthToken(),
                sent.getString("caller") + " " + sent.getString("callee") + " " + sent.getString("auth"));
        Dialog shown = progress.getDialog();
        assertTrue(shown.isShowing());
        // The progress dialog closes by itself once 15 seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(shown.isShowing());
        // The server refuses a stale token with "unknown token", and the close button is enabled
        // so the user can dismiss the dialog.
        app.setAuthToken("stale");
        TextView refusedClose = call("2125550100").getView().findViewById(R.id.btnCloseCallDialog);
        until(() -> ShadowToast.showedToast("unknown token"));
        assertTrue(refusedClose.isEnabled());
    }

    @Test
    public void pickedContactFillsCallee() {
        launch();
        main.findViewById(R.id.btnSelectContact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // The cursor reports a first row and returns the same number for any column, so the column
        // the activity reads does not matter.
        shadowOf(app.getContentResolver()).setCursor(contact, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public String getString(int column) {
                return "+1 212-555-0100";
            }

            public void close() {
            }
        });
        // Returns the picked contact's URI as the result, which the activity resolves through the
        // content resolver into the callee field.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        until(() -> text(R.id.editCallee).equals("+1 212-555-0100"));
    }
}
