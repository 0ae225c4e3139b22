// The host's launcher stand-in: starts the app under Robolectric as Android's launcher would,
// with the server and billing stand-ins running, and prints each screen it reaches.
package com.welrevex.uc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Unlike Android's launcher, it builds each explicitly started activity itself with setup() and
 * leaves the screen before it as it was: that screen gets no onPause or onStop and never receives
 * an activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** How long a screen may take to move on by itself before it counts as waiting for the user. */
    private static final long SETTLE_MS = 1500;

    /** The start command: mvn -q test -Dtest=AppStart */
    @Test
    public void start() {
        launch(true);
    }

    /** Starts the server stand-in and binds the billing stand-in for this application. */
    public static BillingStandIn hosts() {
        ServerStandIn.start();
        return BillingStandIn.bind(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until done answers true or ms have passed; answers done's last word. */
    public static boolean idle(BooleanSupplier done, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Launches the app's launcher activity and follows it to the first screen that waits for the user. */
    public static Activity launch(boolean print) {
        hosts();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(Robolectric.buildActivity(activityClass(launcher), launcher).setup().get(), print);
    }

    /** From a screen, follows each activity it starts until one stays (waits for the user). */
    public static Activity follow(Activity activity, boolean print) {
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            Intent next = null;
            long deadline = System.currentTimeMillis() + SETTLE_MS;
            while (next == null && System.currentTimeMillis() < deadline) {
                idle(() -> false, 20);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (print) {
                print(activity);
            }
            // An intent with no component ends the walk here, where Android would resolve it to a
            // matching activity.
            if (next == null || next.getComponent() == null) {
                return activity;
            }
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the activity's name, its visible texts, the dialogs showing and the last toast. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts of the visible text views below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
