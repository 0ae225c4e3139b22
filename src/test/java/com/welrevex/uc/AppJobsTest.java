/*
 * Covers the app's screens and MyApplication helpers under Robolectric: the start sequence of
 * licence, setup and main screens, settings editing, phone-number rules, callee memory and
 * analytics logging. AppStart.launch opens whichever screen the current app state leads to, and
 * AppStart.follow returns the activity that a given one started. AppStart.idle is used as a wait
 * that reports whether a condition became true within the given milliseconds. Tests change state
 * through MyApplication setters such as acceptEula and setCallbackNumber before launching, so the
 * order of those calls decides which screen appears.
 */
package com.welrevex.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.welrevex.uc.activities.EulaActivity;
import com.welrevex.uc.activities.MainActivity;
import com.welrevex.uc.activities.SettingsActivity;
import com.welrevex.uc.activities.SetupActivity;
import com.welrevex.uc.host.AppStart;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * A ten-digit national US number; toInternationalNumber turns it into 12015550123.
     */
    private static final String US_NUMBER = "2015550123";

    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Meets both start conditions, licence accepted and callback number set, so launch lands on
     * MainActivity, then taps Settings and returns the activity that click started.
     */
    private Activity settings() {
        app().acceptEula();
        app().setCallbackNumber(US_NUMBER);
        Activity main = AppStart.launch(false);
        main.findViewById(R.id.btnSettings).performClick();
        return AppStart.follow(main, false);
    }

    @Test
    public void startShowsLicenceThenSetupThenMain() {
        // Each setter removes one gate: with nothing set the licence shows, after acceptEula the
        // setup screen shows, and after a callback number the main screen shows.
        assertTrue(AppStart.launch(false) instanceof EulaActivity);
        app().acceptEula();
        assertTrue(AppStart.launch(false) instanceof SetupActivity);
        app().setCallbackNumber(US_NUMBER);
        assertTrue(AppStart.launch(false) instanceof MainActivity);
    }

    @Test
    public void licenceNextFollowsTheBoxAndOpensSetup() {
        Activity eula = AppStart.launch(false);
        View next = eula.findViewById(R.id.btnEulaNext);
        View box = eula.findViewById(R.id.chkEulaConfirmed);
        // Next follows the box: the three clicks turn it on, off and on again before Next is
        // pressed.
        assertFalse(next.isEnabled());
        box.performClick();
        assertTrue(next.isEnabled());
        box.performClick();
        assertFalse(next.isEnabled());
        box.performClick();
        next.performClick();
        assertTrue(app().isEulaConfirmed());
        assertTrue(AppStart.follow(eula, false) instanceof SetupActivity);
    }

    @Test
    public void setupStoresTheTypedNumberAndSaveOpensMain() {
        app().acceptEula();
        Activity setup = AppStart.launch(false);
        assertFalse(setup.findViewById(R.id.btnSaveSetup).isEnabled());
        type(setup, R.id.editCallback, US_NUMBER);
        // The number is stored as soon as it is typed, before Save is pressed.
        assertEquals(US_NUMBER, app().getCallbackNumber());
        setup.findViewById(R.id.btnSaveSetup).performClick();
        assertTrue(AppStart.follow(setup, false) instanceof MainActivity);
    }

    @Test
    public void setupFillsTheLineNumberWhenPhoneStateIsGranted() {
        // With READ_PHONE_STATE granted and a line number set on the telephony shadow, setup
        // prefills the field from it and stores the same value.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number("2015550199");
        app().acceptEula();
        Activity setup = AppStart.launch(false);
        assertEquals("2015550199", text(setup, R.id.editCallback));
        assertEquals("2015550199", app().getCallbackNumber());
    }

    @Test
    public void settingsShowsVersionAndCountryAndSaveStoresTheFields() {
        Activity settings = settings();
        assertEquals("UC Callback v1.0", text(settings, R.id.textAppName));
        assertTrue(text(settings, R.id.txtDeviceCountryCode).endsWith("US"));
        View save = settings.findViewById(R.id.btnSaveSettings);
        // An empty callback number disables Save, and any non-empty value enables it again.
        type(settings, R.id.editCallback, "");
        assertFalse(save.isEnabled());
        type(settings, R.id.editCallback, "2015550177");
        assertTrue(save.isEnabled());
        type(settings, R.id.editDeviceCountryCode, "CA");
        type(settings, R.id.editCoupon, "C0UP0N");
        save.performClick();
        assertEquals("2015550177", app().getCallbackNumber());
        assertEquals("CA", app().getDeviceLocaleOverride());
        assertEquals("C0UP0N", app().getCouponCode());
        // Save stores all three fields and finishes the screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsBackWithUnsavedEditsAsks() {
        Activity settings = settings();
        type(settings, R.id.editCoupon, "C0UP0N");
        // The pause and resume run before Back, so the unsaved coupon edit must still count after
        // them for the prompt to appear.
        new Instrumentation().callActivityOnPause(settings);
        new Instrumentation().callActivityOnResume(settings);
        settings.onBackPressed();
        // The negative button keeps the screen open; the positive one discards the edit and
        // finishes, leaving the coupon empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(AppStart.idle(settings::isFinishing, 200));
        settings.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.idle(settings::isFinishing, 200));
        assertEquals("", app().getCouponCode());
    }

    @Test
    public void settingsBoxesLinkAndLicenceActAtOnce() {
        Activity settings = settings();
        settings.findViewById(R.id.cbShowDebugItems).performClick();
        // The condition is never true, so this waits the full 50 ms to let the debug layout become
        // visible.
        AppStart.idle(() -> false, 50);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutDebugSettings).getVisibility());
        assertEquals("http", app().getProtocol());
        settings.findViewById(R.id.cbRememberLastNumber).performClick();
        assertTrue(app().isRememberCalleeNumber());
        settings.findViewById(R.id.texBuyCouponLink).performClick();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The coupon link opens a browser view whose URL ends with the device locale, ?locale=US.
        assertTrue(browser.getDataString().endsWith("?locale=US"));
        settings.findViewById(R.id.btnClearEula).performClick();
        // Clearing the licence sends the next launch back to EulaActivity.
        assertTrue(AppStart.launch(false) instanceof EulaActivity);
    }

    @Test
    public void phoneNumbersFollowCountryPackageAndPrefixes() throws Exception {
        assertEquals("12015550123", app().toInternationalNumber(US_NUMBER));
        try {
            // "12" cannot be parsed as a full number, so NumberParseException must be thrown.
            app().toInternationalNumber("12");
            fail();
        } catch (NumberParseException expected) {
        }
        String uk = "+44 20 7946 0958";
        // The default prefixes allow country code 1 and 972 but not 44, so the UK number is
        // refused.
        assertTrue(app().isAllowedNumber(US_NUMBER));
        assertTrue(app().isAllowedNumber("+972 2 555 0123"));
        assertFalse(app().isAllowedNumber(uk));
        // The allowed list depends on the package name: "com.welrevex.uci" accepts the UK number,
        // while an unknown package refuses even the US one.
        assertTrue(new PhoneNumberChecker("com.welrevex.uci", "US").isAllowedNumber(uk));
        assertFalse(new PhoneNumberChecker("com.example.other", "US").isAllowedNumber(US_NUMBER));
        // setCountryCodes replaces the list and persists it comma-joined under "country_codes";
        // one entry gives "44".
        app().setCountryCodes(new ArrayList<>(Arrays.asList("44")));
        assertTrue(app().isAllowedNumber(uk));
        assertFalse(app().isAllowedNumber(US_NUMBER));
        assertEquals("44", PreferenceManager.getDefaultSharedPreferences(app()).getString("country_codes", ""));
    }

    @Test
    public void leavingMainClearsTheCalleeUnlessRemembered() {
        AppStart.hosts();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        type(main.get(), R.id.editCallee, US_NUMBER);
        // Pausing the main screen clears the callee, unless the remember flag is set, in which
        // case the typed number is kept.
        main.pause();
        assertEquals("", app().getCalleeNumber());
        app().setRememberCalleeNumber(true);
        main.resume();
        type(main.get(), R.id.editCallee, US_NUMBER);
        main.pause();
        assertEquals(US_NUMBER, app().getCalleeNumber());
    }

    @Test
    public void analyticsReachTheStandIns() {
        // Clears the log so only these three calls' output is searched: each funnel event reaches
        // both the FirebaseAnalytics and AppEventsLogger tags, and revenue is logged as a purchase
        // in USD.
        ShadowLog.clear();
        app().logFunnel("PlanSelected", "uc_week");
        app().logRevenue(4.99);
        app().logScreenView("main");
        StringBuilder log = new StringBuilder();
        ShadowLog.getLogs().forEach(item -> log.append(item.tag).append(": ").append(item.msg).append('\n'));
        assertTrue(log.toString().contains("FirebaseAnalytics: event PlanSelected"));
        assertTrue(log.toString().contains("AppEventsLogger: event PlanSelected"));
        assertTrue(log.toString().contains("AppEventsLogger: purchase 4.99 USD"));
        assertTrue(log.toString().contains("screen_name=main"));
    }
}
