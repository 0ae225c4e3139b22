/*
 * Keeps app-wide state for one process. Settings live in default SharedPreferences, while purchase
 * state (expiry date, trial flag, sorted product list) is held only in memory. Analytics go to
 * both Firebase and the Facebook AppEventsLogger, phone number rules are delegated to
 * PhoneNumberChecker, and requests use a tagged Volley queue. Preference setters go through the
 * put*IfChanged helpers, which write only when the stored value differs and then send a local
 * DATA_UPDATED broadcast. analytics, phoneChecker and volleyWrapper are null until onCreate runs,
 * so the logging, number and request methods depend on it.
 */
package com.welrevex.uc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.a.a.l;
import org.apache.commons.lang3.StringUtils;

public class MyApplication extends Application {
    /**
     * Filled from Settings.Secure.ANDROID_ID in onCreate. It keeps its previous value if that
     * lookup throws.
     */
    public static String androidId = "";
    static {
        // Runs once when the class loads, so the night mode setting is in place before any
        // activity is created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }
    private PhoneNumberChecker phoneChecker;
    private AppEventsLogger analytics;

    private void putLongIfChanged(String name, long newValue)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Using Long.MIN_VALUE as the default makes a missing key count as changed for any other
        // value, so the first real write always happens.
        if(isDifferentLong(sharedPref.getLong(name, Long.MIN_VALUE), newValue))
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(name, newValue);
            // commit writes synchronously, so the value is stored before the broadcast goes out.
            editor.commit();
            notifyDataUpdated();
        }
    }
    private void putBooleanIfChanged(String name, boolean newValue)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaulting to the opposite of newValue makes a missing key always count as changed, so
        // the first call stores the value.
        if(isDifferentBoolean(sharedPref.getBoolean(name, !newValue), newValue))
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(name, newValue);
            editor.commit();
            notifyDataUpdated();
        }
    }

    private boolean isDifferentLong(long oldValue, long newValue) {
        return oldValue != newValue;
    }

    private boolean isDifferentBoolean(boolean oldValue, boolean newValue) {
        return oldValue != newValue;
    }

    private void putStringIfChanged(String name, String newValue)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as null here. Storing null over a missing key therefore does
        // nothing, while storing "" writes it.
        if(isDifferentString(sharedPref.getString(name, null), newValue))
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(name, newValue);
            editor.commit();
            notifyDataUpdated();
        }
    }
    private boolean isDifferentString(String oldValue, String newValue) {
        // Covers the same reference and the both-null case. For example, (null, "a") counts as
        // different, while "a" and "a" held in distinct objects do not.
        if (oldValue == newValue) {
            return false;
        } else if (oldValue == null || newValue == null) {
            return true;
        }
        return oldValue.compareTo(newValue) != 0;
    }

    public static Float toFloat(String val) {
        try {
            // Every character other than a digit or '.' is dropped. So "1,234.50" becomes
            // "1234.50", and a comma is never read as a decimal separator.
            val = val.replaceAll("[^\\.0123456789]","");

            // Keep only the last decimal separator
            while(true) {
                int firstSep = val.indexOf(".");
                int lastSep = val.lastIndexOf(".");

                // Stops once at most one '.' is left; when there is none, both indexes are -1.
                // Example: "1.2.3" loses its first '.' to give "12.3".
                if (firstSep >= lastSep) {
                    break;
                }

                val = val.substring(0, firstSep) + val.substring(firstSep + 1);
            }

            return Float.valueOf(val);
        }
        catch(Exception ex)
        {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
            // Empty, null or unparsable input reports the exception and yields 0.0, so callers
            // cannot tell a failure from a real zero.
            return 0.0f;
        }

    }
    private Date expiryDate = null;
    private boolean trialUsed = false;
    /**
     * Starts true and is consumed by consumeFirstRun. setCouponCode resets it according to whether
     * the code is non-empty.
     */
    private boolean couponValid = true;
    private void notifyDataUpdated() {
        Intent intent = new Intent();
        intent.setAction("com.welrevex.uc.actions.DATA_UPDATED");
        // LocalBroadcastManager delivers only to receivers registered with it in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    private RequestQueue requestQueue = null;
    private RequestQueueWrapper volleyWrapper = null;
    /**
     * Gives every added request the same tag, so cancelAll drops only this wrapper's requests.
     * With a null queue, both methods do nothing.
     */
    public class RequestQueueWrapper {
        public RequestQueueWrapper(RequestQueue queue, String tag) {
            this.queue = queue;
            this.tag = tag;
        }
        public void cancelAll() {
            if (this.queue != null) {
                this.queue.cancelAll(this.tag);
            }
        }
        public void addRequest(Request req) {
            if (this.queue != null) {
                req.setTag(this.tag);
                this.queue.add(req);
            }
        }

        private final RequestQueue queue;
        private final String tag;
    }
    public RequestQueueWrapper getVolleyWrapper() {
        return volleyWrapper;
    }
    public String resolveCountryIso(Boolean useDefaultLocale) {
        // Sources are tried in this order: the stored override, then the SIM country (only when
        // useDefaultLocale is false), then the default locale's country. The Boolean argument is
        // unboxed, so it must not be null.
        String countryIso = getDeviceLocaleOverride();
        if(countryIso != null && !countryIso.isEmpty()) {
            logDebug("getISOCodeOverride", countryIso);
            return countryIso;
        }
        String stringUsed = null;
        if(!useDefaultLocale) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Locale.US keeps the uppercasing independent of the device language; for example,
            // "us" becomes "US".
            String countryISOCodeFromSim = tm.getSimCountryIso().toUpperCase(Locale.US);
            if (!countryISOCodeFromSim.isEmpty()) {
                countryIso = countryISOCodeFromSim;
                stringUsed = "getISOCodeFromSim";
            }
        }
        // Still null when the SIM was skipped or reported an empty country.
        if(stringUsed == null) {
            countryIso = Locale.getDefault().getCountry();
            stringUsed = "localeDefault";
        }

        // Logs through logEvent, which uses analytics, so this method needs onCreate to have set
        // analytics first.
        logDebug(stringUsed, countryIso);
        return countryIso;
    }

    private l callback = null;

    public void logRevenue(double value)
    {
        // Sent only to the Facebook logger, always in USD.
        analytics.logPurchase(BigDecimal.valueOf(value), Currency.getInstance("USD"));
    }
    public void recordException(Exception ex)
    {
        try {
            // Any failure while reporting is swallowed, so recording an error never throws to the
            // caller.
            FirebaseCrash.report(ex);
        } catch(Exception e)
        {

        }
    }
    public void logDebug(final String action) {
        this.logDebug(action, "");
    }
    public void logEvent(String event, Bundle bundle)
    {
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
        analytics.logEvent(event, bundle);
    }
    public void logEvent(String event, Bundle bundle, double value)
    {
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
        // The numeric value reaches only the Facebook logger. Firebase gets the bundle alone.
        analytics.logEvent(event, value, bundle);
    }
    public void logUsage(final String action, final String label) {
        this.logEvent("USAGE", action, label);
    }
    public void logEvent(final String category, final String action, final String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        // Firebase receives the action as the event name, along with category, action and label.
        // DEBUG and FLAVOR are added to the same bundle afterwards, so only the Facebook logger
        // sees them.
        FirebaseAnalytics.getInstance(this).logEvent(action, bundle);
        bundle.putBoolean("DEBUG", false);
        bundle.putString("FLAVOR", "domestic");
        analytics.logEvent(action, bundle);
    }
    public void setCountryCodes(ArrayList<String> value) {
        if(value != null && !value.isEmpty()) {
            // Example: ["1", "44"] is stored as "1,44". A null or empty list leaves both the
            // stored string and the checker's prefixes untouched.
            String countryCodeString = StringUtils.join(value, ",");
            if(isDifferentString(countryCodeString, PreferenceManager.getDefaultSharedPreferences(this).getString("country_codes", "")))
                putStringIfChanged("country_codes", countryCodeString);
            // The checker keeps this list object itself, so later changes the caller makes to it
            // change which numbers are allowed.
            phoneChecker.setAllowedPrefixes(value);
        }
    }
    private ArrayList<Plan> products = new ArrayList<>();
    public void setProducts(ArrayList<Plan> products, boolean isTrialAvailable)
    {
        this.products.clear();
        for (Plan plan : products) {
            this.products.add(plan);
        }
        // Sorts by Plan's natural ordering. The trial entry is inserted after sorting, so it sits
        // at index 0.
        Collections.sort(this.products);
        if(isTrialAvailable && !trialUsed) {
            this.products.add(0, new Plan("uc_trial", 0.0, "FREE", "Free Trial", ""));
        }
    }
    public void setExpiryDate(Date newDate)
    {
        // A null date is treated as 0 ms. While no expiry is held yet, the update always runs,
        // even for null.
        long newL = newDate != null ? newDate.getTime() : 0;
        if(expiryDate == null || isDifferentLong(expiryDate.getTime(), newL)) {
            expiryDate = newDate;
            // Stored in whole seconds; for example, 90500 ms becomes 90. The in-memory Date keeps
            // full milliseconds.
            this.putLongIfChanged("auth_exp", newL / 1000);
            notifyDataUpdated();
        }
    }
    public void setCallbackListener(l callback)
    {
        this.callback = callback;
    }
    public void setEulaConfirmed(boolean confirmed)
    {
        putBooleanIfChanged("eula_confirmed", confirmed);
        logUsage("EulaConfirmed", String.valueOf(confirmed));
    }
    public String getProtocol()
    {
        return this.isShowDebugInfo() ? "http" : "https";
    }

    public void logScreenView(String name)
    {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", name);
        FirebaseAnalytics.getInstance(this).logEvent("screenview", bundle);
    }
    public void logDebug(final String action, final String label) {
        this.logEvent("DEBUG", action, label);
    }
    public void setRememberCalleeNumber(boolean value)
    {
        putBooleanIfChanged("remember_callee_number", value);
        logUsage("RememberLastNumber", String.valueOf(value));
    }
    public String getDeviceLocaleOverride()
    {
        // Shares its preference key with setDeviceLocaleOverride. An unset value returns empty,
        // which resolveCountryIso treats as no override.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("", "");
    }
    public void logError(final String message) {
        this.logError(message, "");
    }
    public void logError(final String message, final String details)
    {
        this.logEvent("ERROR", message, details);
    }
    public void logFunnel(final String message, final String details)
    {
        this.logEvent("FUNNEL", message, details);
    }
    public void setShowDebugInfo(boolean value)
    {
        putBooleanIfChanged("show_debug_info", value);
    }
    public void acceptEula()
    {
        this.setEulaConfirmed(true);
    }
    public void setCallbackNumber(String value)
    {
        this.putStringIfChanged("callback", value);
        logUsage("SetCallbackNumber", "");
    }
    public void setCouponCode(String value)
    {
        this.putStringIfChanged("coupon", value);
        this.couponValid = value != null && !value.isEmpty();
    }
    public boolean isEulaConfirmed()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("eula_confirmed", false);
    }
    public void setDeviceLocaleOverride(String value)
    {
        this.putStringIfChanged("", value);
        logUsage("setDeviceLocaleOverride", value);
    }
    public boolean isRememberCalleeNumber()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("remember_callee_number", false);
    }
    public String getCallbackNumber()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("callback", "");
    }
    public void setCalleeNumber(String value)
    {
        // Compares against the value read with its empty default, so setting "" when nothing is
        // stored does nothing. A real change can broadcast DATA_UPDATED twice: once from
        // putStringIfChanged and once below.
        if(isDifferentString(getCalleeNumber(), value))
        {
            putStringIfChanged("callee", value);
            notifyDataUpdated();
        }
    }
    public String getCalleeNumber()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("callee", "");
    }
    public void setAuthToken(String authToken)
    {
        putStringIfChanged("auth", authToken);
    }
    public boolean consumeFirstRun()
    {
        // Returns true at most once, until setCouponCode sets couponValid again.
        boolean firstRun = couponValid;
        couponValid = false;
        return firstRun;
    }
    public String getCouponCode()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("coupon", "");
    }
     public void setPurchasedItemName(String name)
    {
        putStringIfChanged("purchased_item_name", name);
    }
    public boolean isShowDebugInfo()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_debug_info", false);
    }
    public boolean isAllowedNumber(String rawNumber)
    {
        return phoneChecker.isAllowedNumber(rawNumber);
    }
    public void markTrialUsed()
    {
        // Drops the head of the list, which is where setProducts places the trial plan.
        trialUsed = true;
        if(!products.isEmpty())
        {
            products.remove(0);
        }
    }
    public String getAuthToken()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("auth", "");
    }
    public String toInternationalNumber(String rawNumber) throws com.google.i18n.phonenumbers.NumberParseException {
        return phoneChecker.toInternationalNumber(rawNumber);
    }
    public l getCallbackListener() {
        return callback;
    }
    public Date getExpiryDate() {
        return expiryDate;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        analytics = AppEventsLogger.newLogger(this);
        // Must follow the analytics setup above, because resolveCountryIso logs through it. The
        // checker uses the resolved country as its default region.
        phoneChecker = new PhoneNumberChecker(this.getPackageName(), this.resolveCountryIso(false));
        FirebaseAnalytics.getInstance(this).setUserProperty("debug", "release");
        FirebaseAnalytics.getInstance(this).setUserProperty("flavor", "domestic");
        // Requests added through the wrapper all carry the "UC_App" tag, so they can be cancelled
        // together.
        requestQueue = Volley.newRequestQueue(this);
        volleyWrapper = new RequestQueueWrapper(requestQueue, "UC_App");
        try {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception x) {
            FirebaseCrash.report(x);
            x.printStackTrace();
        }
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public List<Plan> getProducts() {
        // Returns the live list, so any changes the caller makes alter the stored products.
        return products;
    }
    public String getPurchasedItemName()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored name wins. Only when none is stored does the fallback depend on
        // number_of_purchases: 0 gives "New User (no plan)", and anything else gives "No plan
        // (expired)".
        return PreferenceManager.getDefaultSharedPreferences(this).getString("purchased_item_name", (sp.getLong("number_of_purchases", 0) == 0) ? "New User (no plan)" : "No plan (expired)");
    }
    public boolean hasActiveSubscription()
    {
        String auth = getAuthToken();
        // expiryDate lives only in memory, so this is false until setExpiryDate has run in this
        // process. It stays true up to and including the exact expiry millisecond.
        if(auth != null && expiryDate != null && !auth.isEmpty()) {
            return (new Date().getTime() <= expiryDate.getTime());
        }
        return false;

    }
    public boolean isCallbackEmpty() {
        return this.getCallbackNumber().isEmpty();
    }
}
