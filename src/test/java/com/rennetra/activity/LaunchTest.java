package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import server.AuthArea;
import server.LaunchArea;
import server.MessagesArea;
import server.StubServer;
import util.AppPreferences;

/** The launch (issue 2): SplashActivity's checks and where it goes next, against the stand-in server. */
public class LaunchTest extends SignInBase {

    @Test
    public void nothingStoredGoesToTheEmailScreenAndAStoredPinToLogin() {
        Intent next = splash(new Intent());
        assertEquals(UserEmailVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StubServer.base() + "pages/about-us", prefs().getString("about_us_reference_url", ""));
        assertEquals("support@benefits.example", prefs().getString("contact_us_reference_url", ""));

        prefs().putString("EMAIL_ID", "pat@acme.com");
        prefs().putString("serverPin", util.AppUtils.encryptPin("1234"));
        next = splash(new Intent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pat@acme.com", next.getStringExtra("Email"));
        assertFalse(next.getBooleanExtra("NF", true));
    }

    @Test
    public void aNewerOptionalBuildOffersTheUpdateAndRemindLaterWaitsTheInterval() {
        server.area(LaunchArea.class).buildNumber = 21;
        server.area(LaunchArea.class).versionNumber = "1.1";
        AlertDialog dialog = dialogAfter(() -> buildSplash(new Intent()));
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("1.1"));
        AppPreferences.getInstance().putLong("last_popup_showed_time", 0);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getLong("last_popup_showed_time", 0) > 0);
        assertEquals(UserEmailVerifyActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Within the server's interval (one day) the next launch goes on without the dialog.
        Intent next = splash(new Intent());
        assertEquals(UserEmailVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(dialog, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMandatoryBuildOnlyOffersTheStore() {
        server.area(LaunchArea.class).buildNumber = 22;
        server.area(LaunchArea.class).mandatory = true;
        SplashActivity[] splash = new SplashActivity[1];
        AlertDialog dialog = dialogAfter(() -> splash[0] = buildSplash(new Intent()).get());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals("market://details?id=" + splash[0].getPackageName(), store.getDataString());
        assertTrue(splash[0].isFinishing());
    }

    @Test
    public void withTheServerDownTheRetrySnackbarWaitsAndRetryGoesOn() throws Exception {
        StubServer.stop();
        SplashActivity splash = buildSplash(new Intent()).get();
        TextView[] retry = new TextView[1];
        waitUntil("the retry snackbar", () -> (retry[0] = splash.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action)) != null && retry[0].isShown());
        assertEquals(splash.getString(com.recode.mybenefitplace.R.string.retry_action), retry[0].getText().toString());
        assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());

        server = StubServer.start();
        retry[0].performClick();
        assertEquals(UserEmailVerifyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLaunchFromANotificationSendsTheReadReceipt() {
        AuthArea auth = server.area(AuthArea.class);
        StubServer.User user = auth.addRegisteredUser("pat@acme.com", "Pat", "Lee", auth.addEmployer("E1", "Acme"), "1234");
        Map<String, Object> byFlag = server.area(MessagesArea.class).add(user, "Plan", "Your plan changed", "");
        Map<String, Object> byPush = server.area(MessagesArea.class).add(user, "Card", "Your card is ready", "");

        prefs().putString("push_notification_id", (String) byFlag.get("id"));
        splash(new Intent().putExtra("NF", true));
        waitUntil("the first receipt", () -> Long.valueOf(1).equals(byFlag.get("is_read")));

        prefs().putString("push_notification_id", (String) byPush.get("id"));
        prefs().putString("EMAIL_ID", user.email);
        prefs().putString("serverPin", util.AppUtils.encryptPin("1234"));
        Intent next = splash(new Intent().putExtra("google.message_id", "m-77"));
        waitUntil("the second receipt", () -> Long.valueOf(1).equals(byPush.get("is_read")));
        assertTrue(next.getBooleanExtra("NF", false));
        assertEquals(0, server.area(MessagesArea.class).unread(user));
    }

    private ActivityController<SplashActivity> buildSplash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    private Intent splash(Intent intent) {
        buildSplash(intent);
        return nextStarted();
    }
}
