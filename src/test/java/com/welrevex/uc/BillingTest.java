/*
 * Exercises MainActivity's in-app billing flow against the BillingStandIn that AppStart.hosts
 * returns before each test. billing.pay leaves a purchase owned, purchaseResult builds the result
 * intent the activity receives, and owned() lists the purchases still held; a successful
 * activation consumes them, so that list empties. Activation is judged from MyApplication's auth
 * token and a future expiry date, while failures are read from FirebaseAnalytics log lines and
 * from dialogs found by tag.
 */
package com.welrevex.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevex.uc.activities.MainActivity;
import com.welrevex.uc.host.AppStart;
import com.welrevex.uc.host.BillingStandIn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private MyApplication app;
    private BillingStandIn billing;

    @Before
    public void hosts() {
        billing = AppStart.hosts();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<String> owned() {
        // Queries with billing API version 3, type "inapp" and a null continuation token, and
        // returns the item list under INAPP_PURCHASE_ITEM_LIST.
        return billing.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    private boolean logged(String event) {
        // The trailing space in the prefix stops "PurchaseFailed" from also matching a
        // "PurchaseFailedDataEmpty" line.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event " + event + " "));
    }

    private boolean activated() {
        // Needs a non-empty token and an expiry after now; a null expiry short-circuits to false
        // before after() is called.
        return !app.getAuthToken().isEmpty() && app.getExpiryDate() != null && app.getExpiryDate().after(new Date());
    }

    @Test
    public void supportedBillingLoadsProductsAndReRegistersOwnedPurchases() throws Exception {
        // The purchase is owned before launch, so startup must re-register it, activate and
        // consume it.
        billing.pay("uc_year");
        launch();
        // idle may return before all three conditions hold; the separate assertions then show
        // which one failed.
        AppStart.idle(() -> activated() && owned().isEmpty() && !app.getProducts().isEmpty(), 10000);
        assertTrue(activated());
        assertTrue(owned().isEmpty());
        assertFalse(app.getProducts().isEmpty());
    }

    @Test
    public void unsupportedBillingShowsDialogAndHidesBuy() {
        billing.unsupported = true;
        // as in a new process: an earlier test's MainActivity left the static flag set
        ReflectionHelpers.setStaticField(MainActivity.class, "billingSupported", false);
        MainActivity main = launch();
        TextView header = main.findViewById(R.id.txtCreditStatusHeader);
        AppStart.idle(() -> main.getFragmentManager().findFragmentByTag("Billing disabled") != null
                && header.getText().length() > 0, 10000);
        assertNotNull(main.getFragmentManager().findFragmentByTag("Billing disabled"));
        assertEquals(main.getString(R.string.err_billing_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.btnBuyCredits).getVisibility());
        assertTrue(app.getProducts().isEmpty());
    }

    @Test
    public void planDialogListsPlansByPriceWithTrialFirst() {
        MainActivity main = launch();
        AppStart.idle(() -> !app.getProducts().isEmpty(), 10000);
        main.findViewById(R.id.btnBuyCredits).performClick();
        AppStart.idle(() -> main.getFragmentManager().findFragmentByTag(main.getString(R.string.top_up)) != null, 2000);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.top_up));
        ListView list = dialog.getView().findViewById(R.id.listProducts);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.price)).getText());
        }
        // The trial comes first and the paid plans follow by ascending price, and getProducts
        // keeps the same order, since index 1 is the week plan at 1.99.
        assertEquals(List.of("Free Trial FREE", "1 Week $1.99", "1 Month $4.99", "1 Year $39.99"), rows);
        assertEquals(1.99, app.getProducts().get(1).getPrice(), 1e-9);
    }

    @Test
    public void paidPurchaseIsRegisteredActivatedAndConsumed() throws Exception {
        MainActivity main = launch();
        AppStart.idle(() -> !app.getProducts().isEmpty(), 10000);
        Plan month = app.getProducts().stream().filter(p -> p.getSku().equals("uc_month")).findFirst().get();
        main.selectPlan(month);
        // Selecting a plan starts the purchase with request code 2, the code fed back below.
        assertEquals(2, shadowOf(main).getLastIntentSenderRequest().requestCode);
        // Paying first makes the purchase owned when the activity registers it, so it can be
        // consumed afterwards.
        billing.pay("uc_month");
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, billing.purchaseResult("uc_month"));
        AppStart.idle(() -> activated() && owned().isEmpty(), 10000);
        assertTrue(activated());
        assertTrue(owned().isEmpty());
        assertEquals("1 Month", app.getPurchasedItemName());
    }

    @Test
    public void unpaidEmptyOrTamperedPurchasesActivateNothing() throws Exception {
        billing.unsupported = true; // no owned-purchase re-registration runs beside these results
        MainActivity main = launch();
        // This result is for a purchase never paid, which must log PurchaseFailed.
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, billing.purchaseResult("uc_month"));
        assertTrue(logged("PurchaseFailed"));
        // Empty purchase data makes handlePurchaseResult return false and log
        // PurchaseFailedDataEmpty.
        assertFalse(main.handlePurchaseResult(2, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "").putExtra("INAPP_DATA_SIGNATURE", "c2ln")));
        assertTrue(logged("PurchaseFailedDataEmpty"));
        billing.pay("uc_month");
        Intent result = billing.purchaseResult("uc_month");
        String signature = result.getStringExtra("INAPP_DATA_SIGNATURE");
        // Swaps the signature's first character between A and B so it no longer matches; the
        // result is still accepted, but activation fails, the token stays empty and the purchase
        // stays owned.
        result.putExtra("INAPP_DATA_SIGNATURE", (signature.startsWith("A") ? "B" : "A") + signature.substring(1));
        assertTrue(main.handlePurchaseResult(2, Activity.RESULT_OK, result));
        String failed = main.getString(R.string.activation_failed);
        AppStart.idle(() -> main.getFragmentManager().findFragmentByTag(failed) != null, 10000);
        assertNotNull(main.getFragmentManager().findFragmentByTag(failed));
        assertTrue(app.getAuthToken().isEmpty());
        assertEquals(1, owned().size());
    }

    @Test
    public void billingUtilsReadsCodesAndSkipsOnlyRevenueOnMissingField() {
        Bundle bundle = new Bundle();
        // The response code is stored as a long and must still be read back as 7, which is
        // described as ITEM_ALREADY_OWNED.
        bundle.putLong("RESPONSE_CODE", 7);
        assertEquals(7, BillingUtils.getBundleResponseCode(bundle));
        assertEquals(4, BillingUtils.getIntentResponseCode(new Intent().putExtra("RESPONSE_CODE", 4)));
        assertEquals("ITEM_ALREADY_OWNED", BillingUtils.describeResponseCode(7));
        Intent noOrder = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"t\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        // Purchase data without orderId makes getPurchaseField throw, yet handlePurchaseResult
        // still returns true for the same intent.
        assertThrows(JSONException.class, () -> BillingUtils.getPurchaseField(noOrder, "orderId"));
        billing.unsupported = true;
        assertTrue(launch().handlePurchaseResult(2, Activity.RESULT_OK, noOrder));
    }
}
