package com.rennetra.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.mukesh.OtpView;
import com.recode.mybenefitplace.R;

import server.AuthArea;
import server.StubServer;
import util.AppPreferences;
import util.AppUtils;

/** What the sign-in tests share: a registered user, the way to each screen, its dialogs and inputs. */
abstract class SignInBase extends AppTest {

    static final String EMAIL = "pat@acme.com";

    static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    /** Pat of employer E1 (Acme), PIN 1234. */
    StubServer.User registerPat() {
        AuthArea auth = server.area(AuthArea.class);
        AuthArea.Employer acme = auth.employers.isEmpty() ? auth.addEmployer("E1", "Acme") : auth.employers.get("E1");
        return auth.addRegisteredUser(EMAIL, "Pat", "Lee", acme, "1234");
    }

    /** The screen that the splash opens: the email screen when nothing is stored. */
    static UserEmailVerifyActivity emailScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return launch(nextStarted());
    }

    /** The login screen that the splash opens for Pat's stored email and PIN. */
    static LoginActivity loginFromSplash() {
        prefs().putString("EMAIL_ID", EMAIL);
        prefs().putString("serverPin", AppUtils.encryptPin("1234"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        return launch(nextStarted());
    }

    /** Types the email on the email screen and taps the arrow. */
    static void enterEmail(UserEmailVerifyActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.user_email)).setText(email);
        click(screen, R.id.user_email_submit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that a fresh email screen opens for this email. */
    static Intent submitEmail(String email) {
        enterEmail(emailScreen(), email);
        return nextStarted();
    }

    /** Runs the action and waits for the alert dialog it brings up. */
    static AlertDialog dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AlertDialog[] shown = new AlertDialog[1];
        waitUntil("a dialog", () -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && shown[0] != before && shown[0].isShowing());
        return shown[0];
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses the dialog's button and lets its click run. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the request threads run for a second, for what must not happen. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static String idleToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return lastToast();
    }

    static String started() {
        return nextStarted().getComponent().getClassName();
    }

    /** Types into the screen's OtpView of this id, as the keyboard would. */
    static void type(Activity screen, int id, String digits) {
        ((OtpView) screen.findViewById(id)).setText(digits);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A 4-digit code that is not this one. */
    static String other(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }
}
