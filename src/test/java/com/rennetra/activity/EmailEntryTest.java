package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import com.recode.mybenefitplace.R;

import server.AuthArea;

/** The email screen (issue 3, job 1): where each reply of the email lookup leads, and what it refuses. */
public class EmailEntryTest extends SignInBase {

    @Test
    public void eachKindOfUserGoesOnToItsScreen() {
        AuthArea auth = server.area(AuthArea.class);
        AuthArea.Employer open = auth.addEmployer("E1", "Acme");
        AuthArea.Employer keyed = auth.addEmployer("E2", "Globex");
        keyed.serviceKey = "GLOBEX-7";
        keyed.serviceKeyRequired = true;
        auth.addRegisteredUser("pat@acme.com", "Pat", "Lee", open, "1234");
        auth.addUser("sam@acme.com", "Sam", "Ray", open);
        auth.addUser("kim@globex.com", "Kim", "Ito", keyed);

        Intent next = submit(emailScreen(), "pat@acme.com");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pat@acme.com", next.getStringExtra("Email"));
        assertEquals("Pat", prefs().getString("first_name", ""));

        next = submit(emailScreen(), "sam@acme.com");
        assertEquals(SignUpNewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("SERVICE_KEY", true));
        assertEquals("We sent a code to sam@acme.com", lastToast());
        assertTrue(auth.code("sam@acme.com") != null);

        next = submit(emailScreen(), "kim@globex.com");
        assertEquals(SignUpNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SERVICE_KEY", false));
        assertNull(auth.code("kim@globex.com"));

        UserEmailVerifyActivity screen = emailScreen();
        enter(screen, "nobody@acme.com");
        waitUntil("the server's message", () -> lastToast() != null && lastToast().startsWith("We could not find"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyOrMalformedEmailOrNoConsentIsRefusedOnTheScreen() {
        UserEmailVerifyActivity screen = emailScreen();
        enter(screen, "");
        assertEquals(screen.getString(R.string.email_empty), lastToast());
        enter(screen, "pat@acme");
        assertEquals(screen.getString(R.string.enter_valid_email), lastToast());

        screen.findViewById(R.id.user_consent_cb).performClick();
        AlertDialog alert = dialogAfter(() -> enter(screen, "pat@acme.com"));
        assertEquals(screen.getString(R.string.user_checkbox_required), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(screen.getApplication()).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPinToRenewHasACodeSentToTheEmail() {
        AuthArea auth = server.area(AuthArea.class);
        auth.addRegisteredUser("pat@acme.com", "Pat", "Lee", auth.addEmployer("E1", "Acme"), "1234");
        auth.requirePinRenewal("pat@acme.com");

        ForgotPasswordActivity forgot = launch(submit(emailScreen(), "pat@acme.com"));
        waitUntil("the code", () -> auth.code("pat@acme.com") != null);
        assertEquals("We sent a code to pat@acme.com", lastToast());
        assertTrue(forgot.findViewById(R.id.otp).isShown());
    }

    /** Types the email and taps the arrow; returns the screen it opens. */
    private static Intent submit(UserEmailVerifyActivity screen, String email) {
        enter(screen, email);
        return nextStarted();
    }

    private static void enter(UserEmailVerifyActivity screen, String email) {
        ((android.widget.EditText) screen.findViewById(R.id.user_email)).setText(email);
        click(screen, R.id.user_email_submit);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
