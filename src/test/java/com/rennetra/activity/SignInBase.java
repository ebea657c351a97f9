package com.rennetra.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.mukesh.OtpView;

import util.AppPreferences;

/** What the sign-in tests share: the stored settings, the screens' dialogs and inputs. */
abstract class SignInBase extends AppTest {

    static AppPreferences prefs() {
        return AppPreferences.getInstance();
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

    /** Launches the splash with nothing stored and returns the email screen it opens. */
    static UserEmailVerifyActivity emailScreen() {
        Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        return launch(nextStarted());
    }

    /** Types into the screen's OtpView of this id, as the keyboard would. */
    static void type(Activity screen, int id, String digits) {
        ((OtpView) screen.findViewById(id)).setText(digits);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }
}
