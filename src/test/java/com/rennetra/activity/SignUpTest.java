/*
 * Checks sign-up in SignUpNewActivity against the StubServer. It covers the service key step when
 * the employer requires one, the emailed code, the new PIN entered twice, and the login that ends
 * it. The resend tests advance the main looper by 61 seconds before each press. They seed
 * RESEND_OTP_DISABLE_COUNT and RESEND_OTP_DISABLE_TIME to reach the limit and its expiry. Codes
 * are read from the AuthArea, and other() supplies one that differs.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;

import java.time.Duration;

import com.recode.mybenefitplace.R;

import server.AuthArea;
import server.Cipher;
import server.StubServer;

/** Sign-up: service key, the emailed code, the new PIN twice and the login that follows. */
public class SignUpTest extends SignInBase {

    @Test
    public void aNewUserSignsUpWithTheServiceKeyAndLandsOnTheDashboard() {
        AuthArea auth = server.area(AuthArea.class);
        // Requiring the key makes sign-up start at the key step instead of the code step.
        AuthArea.Employer globex = auth.addEmployer("E2", "Globex");
        globex.serviceKey = "GLOBEX-7";
        globex.serviceKeyRequired = true;
        StubServer.User kim = auth.addUser("kim@globex.com", "Kim", "Ito", globex);
        SignUpNewActivity signUp = launch(submitEmail(kim.email));
        assertTrue(signUp.findViewById(R.id.service_key_layout).isShown());

        // A wrong key is refused with a toast and no code is issued; the test expects the
        // lower-case key to be accepted.
        submitKey(signUp, "WRONG");
        waitUntil("the server's refusal", () -> "The service key is not correct.".equals(lastToast()));
        assertNull(auth.code(kim.email));
        submitKey(signUp, "globex-7");
        waitUntil("the code step", () -> signUp.findViewById(R.id.verify_otp_layout).isShown());
        String code = auth.code(kim.email);
        // other(code) gives a different code, for example 0000 for any code except 0000, which
        // gets 1111.
        type(signUp, R.id.otp, other(code));
        waitUntil("the wrong code message", () -> lastToast().startsWith("The code is not correct"));
        type(signUp, R.id.otp, code);
        waitUntil("the new PIN step", () -> signUp.findViewById(R.id.create_pin_layout).isShown());

        type(signUp, R.id.new_pin, "2468");
        // A mismatched confirmation shows the PIN error and clears the first field, so both PINs
        // are typed again.
        type(signUp, R.id.confirm_new_pin, "2486");
        assertEquals(signUp.getString(R.string.pin_error_text), idleToast());
        assertEquals("", ((EditText) signUp.findViewById(R.id.new_pin)).getText().toString());
        type(signUp, R.id.new_pin, "2468");
        type(signUp, R.id.confirm_new_pin, "2468");

        // Matching PINs store the encrypted PIN, open a session and keep the email in preferences.
        assertEquals(BaseActivity.class.getName(), started());
        assertEquals("2468", Cipher.decrypt(kim.encodedPin));
        assertEquals(kim, server.sessions.get(prefs().getString("authToken", "")));
        assertEquals(kim.email, prefs().getString("EMAIL_ID", ""));
    }

    @Test
    public void resendSendsANewCodeThreeTimesThenStops() {
        AuthArea auth = server.area(AuthArea.class);
        StubServer.User sam = auth.addUser("sam@acme.com", "Sam", "Ray", auth.addEmployer("E1", "Acme"));
        SignUpNewActivity signUp = launch(submitEmail(sam.email));
        assertTrue(signUp.findViewById(R.id.verify_otp_layout).isShown());

        // Four presses: each of the first three issues a new code and disables the button again.
        // The fourth is refused with the limit toast, and the code stays the same.
        for (int i = 1; i <= 4; i++) {
            String before = auth.code(sam.email);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(signUp.findViewById(R.id.resend_otp).isEnabled());
            click(signUp, R.id.resend_otp);
            if (i <= 3) {
                waitUntil("a new code", () -> !before.equals(auth.code(sam.email)));
                assertFalse(signUp.findViewById(R.id.resend_otp).isEnabled());
            } else {
                assertEquals("You have reached the OTP limit.", idleToast());
                assertEquals(before, auth.code(sam.email));
            }
        }
    }

    @Test
    public void twelveHoursAfterTheResendLimitResendSendsACodeAgain() {
        AuthArea auth = server.area(AuthArea.class);
        StubServer.User sam = auth.addUser("sam@acme.com", "Sam", "Ray", auth.addEmployer("E1", "Acme"));
        // A count of 4 with a disable time 13 hours ago is past twelve hours, so resend is
        // expected to issue a code again.
        prefs().putInt("RESEND_OTP_DISABLE_COUNT_" + sam.email, 4);
        prefs().putLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis() - 13 * 3600000L);
        SignUpNewActivity signUp = launch(submitEmail(sam.email));
        String before = auth.code(sam.email);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(signUp, R.id.resend_otp);
        waitUntil("a new code", () -> !before.equals(auth.code(sam.email)));
    }

    /**
     * Types the key into the user_email_signup field and taps the key's submit button.
     */
    private static void submitKey(SignUpNewActivity signUp, String key) {
        ((EditText) signUp.findViewById(R.id.user_email_signup)).setText(key);
        click(signUp, R.id.service_key_submit);
    }
}
