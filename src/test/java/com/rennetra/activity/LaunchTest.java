/*
 * Drives SplashActivity under Robolectric against the StubServer and checks where each launch
 * goes. Stored preferences choose between the email screen and LoginActivity, LaunchArea's build
 * number and mandatory flag choose the update dialogs, a stopped server brings up the retry
 * snackbar, and a notification launch sends a read receipt. Each test sets server or preference
 * state first, then builds the splash and reads the next started intent through the SignInBase
 * helpers; splash() wraps that pair. The two tests that replace a route or stop the server
 * re-register the area or start the server again before they end.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import server.Json;
import server.LaunchArea;
import server.MessagesArea;
import server.StubServer;
import util.AppUtils;

/** The launch: SplashActivity's checks and where it goes next. */
public class LaunchTest extends SignInBase {

    /**
     * Class name compared with the component of the intent that the splash starts when no email
     * and PIN are stored.
     */
    private static final String EMAIL_SCREEN = UserEmailVerifyActivity.class.getName();

    @Test
    public void nothingStoredGoesToTheEmailScreenAndAStoredPinToLogin() {
        // With empty preferences the splash goes to the email screen. It also stores the about-us
        // and contact references from the server, which PreLoginTest's link checks read back.
        assertEquals(EMAIL_SCREEN, splash(new Intent()).getComponent().getClassName());
        assertEquals(StubServer.base() + "pages/about-us", prefs().getString("about_us_reference_url", ""));
        assertEquals("support@benefits.example", prefs().getString("contact_us_reference_url", ""));

        // Storing both the email and an encrypted PIN switches the target to LoginActivity. The NF
        // extra must be present and false, because a missing extra would return the default of
        // true and fail.
        prefs().putString("EMAIL_ID", EMAIL);
        prefs().putString("serverPin", AppUtils.encryptPin("1234"));
        Intent next = splash(new Intent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("Email"));
        assertFalse(next.getBooleanExtra("NF", true));
    }

    @Test
    public void aNewerOptionalBuildOffersTheUpdateAndRemindLaterWaitsTheInterval() {
        // A server build of 21 is above the installed build code, which the next test raises to
        // 21, so the optional update dialog appears and its message ends with the server's
        // version.
        server.area(LaunchArea.class).buildNumber = 21;
        server.area(LaunchArea.class).versionNumber = "1.1";
        AlertDialog dialog = dialogAfter(() -> Robolectric.buildActivity(SplashActivity.class).setup());
        assertTrue(message(dialog).endsWith("1.1"));
        // Zeroing the stored time first means the check below proves that remind-later wrote a
        // fresh timestamp.
        prefs().putLong("last_popup_showed_time", 0);
        // The negative button records the time and lets the splash continue to the email screen.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getLong("last_popup_showed_time", 0) > 0);
        assertEquals(EMAIL_SCREEN, started());

        // Within the server's interval (one day) the next launch goes on without the dialog.
        assertEquals(EMAIL_SCREEN, splash(new Intent()).getComponent().getClassName());
        // The latest dialog is still the first one, so the second launch raised none.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theInstalledBuildIsComparedAndAMissingIntervalStillOffersTheUpdate() {
        // Raising the installed versionCode to the server's 21 makes the builds equal, so the
        // splash continues with no dialog at all.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 21;
        server.area(LaunchArea.class).buildNumber = 21;
        assertEquals(EMAIL_SCREEN, splash(new Intent()).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The replaced version route sends build 22 with no reminder interval field, and the test
        // expects the update dialog anyway.
        server.route("GET", "api/app/version", r -> StubServer.Reply.ok("status_code", 200L, "result",
                Json.map("android_version_number", "1.2", "android_build_number", 22L, "android_build_mandatory", false)));
        try {
            AlertDialog dialog = dialogAfter(() -> Robolectric.buildActivity(SplashActivity.class).setup());
            assertTrue(message(dialog).endsWith("1.2"));
        } finally {
            // Re-registering the area puts back its default version route for later tests, even
            // when the assertion above fails.
            server.area(LaunchArea.class).register(server);
        }
    }

    @Test
    public void aMandatoryBuildOnlyOffersTheStore() {
        // For a mandatory build 22 the dialog's negative button is hidden, so the update cannot be
        // deferred.
        server.area(LaunchArea.class).buildNumber = 22;
        server.area(LaunchArea.class).mandatory = true;
        // The one-element array lets the lambda passed to dialogAfter hand back the activity it
        // builds.
        SplashActivity[] splash = new SplashActivity[1];
        AlertDialog dialog = dialogAfter(() -> splash[0] = Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the market URI for this package and finishes the splash.
        assertEquals("market://details?id=" + splash[0].getPackageName(), nextStarted().getDataString());
        assertTrue(splash[0].isFinishing());
    }

    @Test
    public void withTheServerDownTheRetrySnackbarWaitsAndRetryGoesOn() throws Exception {
        // With the server stopped the splash's startup request fails and shows the retry snackbar,
        // which is polled for because it appears later.
        StubServer.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView[] retry = new TextView[1];
        waitUntil("the retry snackbar", () -> (retry[0] = splash.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action)) != null && retry[0].isShown());
        // The action carries the app's retry label, and nothing is started while the snackbar
        // waits.
        assertEquals(splash.getString(com.recode.mybenefitplace.R.string.retry_action), retry[0].getText().toString());
        assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());

        // The new server is assigned back to the shared field before the click, so the retry
        // reaches it and continues to the email screen.
        server = StubServer.start();
        retry[0].performClick();
        assertEquals(EMAIL_SCREEN, started());
    }

    @Test
    public void aLaunchFromANotificationSendsTheReadReceipt() {
        // Two messages for the same user, one marked read by each launch path: the NF extra and
        // the google.message_id extra.
        StubServer.User pat = registerPat();
        Map<String, Object> byFlag = server.area(MessagesArea.class).add(pat, "Plan", "Your plan changed", "");
        Map<String, Object> byPush = server.area(MessagesArea.class).add(pat, "Card", "Your card is ready", "");

        // The splash reads the message id from push_notification_id and the receipt arrives later,
        // so the test waits for the stub to store is_read as the Long 1.
        prefs().putString("push_notification_id", (String) byFlag.get("id"));
        splash(new Intent().putExtra("NF", true));
        waitUntil("the first receipt", () -> Long.valueOf(1).equals(byFlag.get("is_read")));

        // For the second path an email and PIN are stored too. The receipt clears the last unread
        // message, and the intent to LoginActivity carries NF as true.
        prefs().putString("push_notification_id", (String) byPush.get("id"));
        prefs().putString("EMAIL_ID", EMAIL);
        prefs().putString("serverPin", AppUtils.encryptPin("1234"));
        Intent next = splash(new Intent().putExtra("google.message_id", "m-77"));
        waitUntil("the second receipt", () -> server.area(MessagesArea.class).unread(pat) == 0);
        assertTrue(next.getBooleanExtra("NF", false));
    }

    /**
     * Runs the splash's full setup lifecycle, then returns the intent it started.
     */
    private static Intent splash(Intent intent) {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return nextStarted();
    }
}
