/*
 * Submits emails on UserEmailVerifyActivity against users set up on the server and checks where
 * each lookup reply leads: the started screen and its extras, the toast, the stored first name,
 * and whether the server issued a code. Other checks cover what the screen refuses before any
 * request (empty or malformed email, missing consent) and the PIN-renewal redirect. submitEmail
 * returns the intent of the next started screen; emailScreen and enterEmail keep a screen open so
 * a refusal can be seen on it.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.recode.mybenefitplace.R;

import server.AuthArea;

/** The email screen: where each reply of the email lookup leads, and what it refuses. */
public class EmailEntryTest extends SignInBase {

    @Test
    public void eachKindOfUserGoesOnToItsScreen() {
        AuthArea auth = server.area(AuthArea.class);
        registerPat();
        // Sam is known but not registered, so the lookup leads to sign-up with a code sent and no
        // service-key step.
        auth.addUser("sam@acme.com", "Sam", "Ray", auth.employers.get("E1"));
        AuthArea.Employer keyed = auth.addEmployer("E2", "Globex");
        keyed.serviceKey = "GLOBEX-7";
        // Globex needs a service key and has one, so Kim's sign-up asks for the key and no code is
        // sent yet.
        keyed.serviceKeyRequired = true;
        auth.addUser("kim@globex.com", "Kim", "Ito", keyed);
        // Initech needs a key but has none, which makes its sign-up the closed case refused below.
        auth.addEmployer("E3", "Initech").serviceKeyRequired = true;
        auth.addUser("lee@initech.com", "Lee", "Fox", auth.employers.get("E3"));

        Intent next = submitEmail(EMAIL);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("Email"));
        // A registered user's lookup also saves the first name to preferences.
        assertEquals("Pat", prefs().getString("first_name", ""));

        next = submitEmail("sam@acme.com");
        assertEquals(SignUpNewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("SERVICE_KEY", true));
        assertEquals("We sent a code to sam@acme.com", lastToast());
        assertNotNull(auth.code("sam@acme.com"));

        next = submitEmail("kim@globex.com");
        assertTrue(next.getBooleanExtra("SERVICE_KEY", false));
        assertNull(auth.code("kim@globex.com"));

        // A closed sign-up (202 without a key) and an unknown email: the server's message, no next screen.
        String[][] refused = {{"lee@initech.com", "Sign-up for Initech is not open"}, {"nobody@acme.com", "We could not find"}};
        for (String[] email : refused) {
            UserEmailVerifyActivity screen = emailScreen();
            enterEmail(screen, email[0]);
            // String.valueOf keeps a null toast from throwing while the reply is still pending.
            waitUntil("the server's message", () -> String.valueOf(lastToast()).startsWith(email[1]));
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void anEmptyOrMalformedEmailOrNoConsentIsRefusedOnTheScreen() {
        UserEmailVerifyActivity screen = emailScreen();
        enterEmail(screen, "");
        assertEquals(screen.getString(R.string.email_empty), lastToast());
        // An address with no domain suffix is refused on the screen with its own message, separate
        // from the empty case.
        enterEmail(screen, "pat@acme");
        assertEquals(screen.getString(R.string.enter_valid_email), lastToast());

        click(screen, R.id.user_consent_cb);
        // After the consent box is clicked, even a valid email is stopped by the consent dialog
        // and no activity starts.
        assertEquals(screen.getString(R.string.user_checkbox_required), message(dialogAfter(() -> enterEmail(screen, EMAIL))));
        assertNull(shadowOf(screen.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPinToRenewHasACodeSentToTheEmail() {
        registerPat();
        // Once a PIN renewal is required, the lookup leads to ForgotPasswordActivity, which asks
        // for a code and shows the otp field.
        server.area(AuthArea.class).requirePinRenewal(EMAIL);
        ForgotPasswordActivity forgot = launch(submitEmail(EMAIL));
        waitUntil("the code", () -> server.area(AuthArea.class).code(EMAIL) != null && forgot.findViewById(R.id.otp).isShown());
        assertEquals("We sent a code to " + EMAIL, lastToast());
    }

    @Test
    public void aCapitalisedDomainIsTakenAndThePinRenewalLeavesNoSpinner() {
        registerPat();
        server.area(AuthArea.class).requirePinRenewal(EMAIL);
        Intent next = submitEmail("pat@Acme.com");
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The progress dialog from the lookup must be dismissed once the renewal screen is chosen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
