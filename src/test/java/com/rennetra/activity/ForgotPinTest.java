/*
 * Walks the forgot-PIN path: the login screen's resend link opens ForgotPasswordActivity, which
 * has the server email a code; typing that code leads to SignUpNewActivity for a new PIN and then
 * to BaseActivity. Each test reads the issued code from the server's auth area, so it can type the
 * right code or a wrong one, and then checks the stored PIN, the session, the preferences or the
 * screen started. Other checks cover three wrong codes, the resend limit, an empty verify reply
 * and a login reply without a side menu.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.recode.mybenefitplace.R;

import server.AuthArea;
import server.Cipher;
import server.StubServer;

/** Forgot PIN: from the login screen's link through the emailed code to a new PIN. */
public class ForgotPinTest extends SignInBase {

    @Test
    public void theEmailedCodeLetsTheUserSetANewPinAndLogIn() {
        StubServer.User pat = registerPat();
        ForgotPasswordActivity forgot = forgotFromLogin();
        assertEquals("We sent a code to " + EMAIL, lastToast());
        String code = server.area(AuthArea.class).code(EMAIL);
        // A wrong code is answered with the server's message first; the right code still works
        // afterwards.
        type(forgot, R.id.otp, other(code));
        waitUntil("the wrong code message", () -> lastToast().startsWith("The code is not correct"));
        type(forgot, R.id.otp, code);
        SignUpNewActivity newPin = launch(nextStarted());
        // Verifying the code saves the user's id before the new-PIN screen opens.
        assertEquals(String.valueOf(pat.id), prefs().getString("USER_ID", ""));
        assertTrue(newPin.findViewById(R.id.create_pin_layout).isShown());
        type(newPin, R.id.new_pin, "9753");
        type(newPin, R.id.confirm_new_pin, "9753");

        assertEquals(BaseActivity.class.getName(), started());
        // The server stores the PIN encoded; decoding it gives the digits typed.
        assertEquals("9753", Cipher.decrypt(pat.encodedPin));
        // The saved authToken must map to Pat's session on the server.
        assertEquals(pat, server.sessions.get(prefs().getString("authToken", "")));
    }

    @Test
    public void threeWrongCodesGoBackToLogin() {
        registerPat();
        ForgotPasswordActivity forgot = forgotFromLogin();
        String wrong = other(server.area(AuthArea.class).code(EMAIL));
        // The third wrong code sends the user back to login, finishes this screen and clears the
        // code on the server.
        for (int i = 1; i <= 3; i++) {
            type(forgot, R.id.otp, wrong);
        }
        assertEquals(LoginActivity.class.getName(), started());
        assertEquals(forgot.getString(R.string.entered_wrong_otp), lastToast());
        assertTrue(forgot.isFinishing());
        assertNull(server.area(AuthArea.class).code(EMAIL));
    }

    @Test
    public void twelveHoursAfterTheResendLimitResendSendsACodeAgain() {
        registerPat();
        // Four resends and a lock time 13 hours ago (46,800,000 ms) put the lock one hour past its
        // twelve hours, so resend works again.
        prefs().putInt("RESEND_OTP_DISABLE_COUNT_" + EMAIL, 4);
        prefs().putLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis() - 13 * 3600000L);
        click(loginFromSplash(), R.id.resend_otp);
        ForgotPasswordActivity forgot = launch(nextStarted());
        // No code exists yet when the screen opens; the resend tap on it is what the wait below
        // depends on.
        assertNull(server.area(AuthArea.class).code(EMAIL));
        click(forgot, R.id.resend_otp);
        waitUntil("the code", () -> server.area(AuthArea.class).code(EMAIL) != null);
    }

    @Test
    public void aVerifyReplyWithoutABodyLeavesTheCodeScreenOpen() {
        registerPat();
        ForgotPasswordActivity forgot = forgotFromLogin();
        // The verify route answers 200 with an empty body; the finally block puts the auth area's
        // routes back with register.
        server.route("POST", "api/auth/otp/verify", r -> new StubServer.Reply(200, ""));
        try {
            type(forgot, R.id.otp, server.area(AuthArea.class).code(EMAIL));
            settle();
            assertFalse(forgot.isFinishing());
        } finally {
            server.area(AuthArea.class).register(server);
        }
    }

    @Test
    public void aNewPinWhoseLoginHasNoSideMenuStillOpensTheDashboard() {
        registerPat();
        // The employer's side_menu setting is null in the login that follows the new PIN.
        server.area(AuthArea.class).employerOf(EMAIL).settings.put("side_menu", null);
        ForgotPasswordActivity forgot = forgotFromLogin();
        type(forgot, R.id.otp, server.area(AuthArea.class).code(EMAIL));
        SignUpNewActivity newPin = launch(nextStarted());
        type(newPin, R.id.new_pin, "9753");
        type(newPin, R.id.confirm_new_pin, "9753");
        assertEquals(BaseActivity.class.getName(), started());
    }

    /** The forgot-PIN link of the login screen the splash opens, once the code is sent. */
    private static ForgotPasswordActivity forgotFromLogin() {
        click(loginFromSplash(), R.id.resend_otp);
        ForgotPasswordActivity forgot = launch(nextStarted());
        // The code field shows only once the code request has been answered.
        waitUntil("the code field", () -> forgot.findViewById(R.id.otp).isShown());
        return forgot;
    }
}
