/*
 * Checks PIN and fingerprint login on LoginActivity, reached through the splash with a stored
 * email and PIN, against the StubServer's AuthArea. Each test registers the user and types into
 * OtpView fields. It then checks the started screen, preferences, the server's session map or the
 * cache. Server state steers the app's branches: failed attempts, a PIN renewal flag, an employer
 * licence, and a trimmed dashboard or side menu. fingerprintPrompt prepares the device and raises
 * the BiometricPrompt, which the fingerprint tests then answer through ShadowBiometricPrompt.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import cache.CacheStore;
import com.recode.mybenefitplace.R;

import server.AuthArea;
import server.Cipher;
import server.StubServer;
import util.AppUtils;

/** PIN and fingerprint login, from the splash with a stored email and PIN. */
public class LoginTest extends SignInBase {

    @Test
    public void theRightPinOpensTheDashboardAndABenefitsCardLicenceTheCard() {
        // Typing the fourth digit submits the PIN. The test expects the dashboard, an authToken
        // that the stub maps back to the user, the user id and first name in preferences, and the
        // dashboard icons cached.
        StubServer.User pat = registerPat();
        type(loginFromSplash(), R.id.password, "1234");
        assertEquals(BaseActivity.class.getName(), started());
        assertEquals(pat, server.sessions.get(prefs().getString("authToken", "")));
        assertEquals(String.valueOf(pat.id), prefs().getString("USER_ID", ""));
        assertEquals("Pat", prefs().getString("first_name", ""));
        assertTrue(CacheStore.getInstance().get("dashboard_icons_key").contains("find_a_doctor"));

        // With the employer's licence set to benefits_card, the same login goes to
        // YourBenefitsActivity instead.
        server.area(AuthArea.class).employerOf(EMAIL).license = "benefits_card";
        type(loginFromSplash(), R.id.password, "1234");
        assertEquals(YourBenefitsActivity.class.getName(), started());
    }

    @Test
    public void aWrongPinShowsTheServersMessageAndTheThirdLocksTheEmail() {
        // Failures are counted per email: the first wrong PIN leaves 2 attempts. The third locks
        // the email on the server and locally under DISABLE_ followed by the email.
        registerPat();
        LoginActivity login = loginFromSplash();
        AlertDialog alert = dialogAfter(() -> type(login, R.id.password, "1111"));
        assertEquals("The PIN is not correct. 2 attempt(s) left.", message(alert));
        press(alert, DialogInterface.BUTTON_POSITIVE);
        press(dialogAfter(() -> type(login, R.id.password, "2222")), DialogInterface.BUTTON_POSITIVE);
        // After two failures the screen stays open; only the OK on the lock dialog finishes it.
        assertFalse(login.isFinishing());

        alert = dialogAfter(() -> type(login, R.id.password, "3333"));
        assertTrue(prefs().getBoolean("DISABLE_" + EMAIL, false));
        assertTrue(server.area(AuthArea.class).isLocked(EMAIL));
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());

        // A fresh login screen for the locked email disables the PIN field and shows the locked
        // text built from the email.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("Email", EMAIL)).setup().get();
        assertFalse(again.findViewById(R.id.password).isEnabled());
        assertEquals(again.getString(R.string.user_login_text_14, EMAIL), ((TextView) again.findViewById(R.id.userText1)).getText());
    }

    @Test
    public void aPinToRenewGoesThroughTheEmailedCodeToANewPin() {
        StubServer.User pat = registerPat();
        // With renewal required, a correct PIN leads to ForgotPasswordActivity rather than the
        // dashboard.
        server.area(AuthArea.class).requirePinRenewal(EMAIL);
        type(loginFromSplash(), R.id.password, "1234");

        ForgotPasswordActivity forgot = launch(nextStarted());
        // Waits for both the issued code and the visible OTP field, since either may come first.
        waitUntil("the code", () -> server.area(AuthArea.class).code(EMAIL) != null && forgot.findViewById(R.id.otp).isShown());
        type(forgot, R.id.otp, server.area(AuthArea.class).code(EMAIL));
        // The right code opens the create-PIN step of sign-up, and matching PINs save the new
        // encrypted PIN and log in.
        SignUpNewActivity newPin = launch(nextStarted());
        assertTrue(newPin.findViewById(R.id.create_pin_layout).isShown());
        type(newPin, R.id.new_pin, "5678");
        type(newPin, R.id.confirm_new_pin, "5678");

        assertEquals(BaseActivity.class.getName(), started());
        assertEquals("5678", Cipher.decrypt(pat.encodedPin));
        assertEquals(pat, server.sessions.get(prefs().getString("authToken", "")));
    }

    @Test
    public void theFingerprintLogsInOnceWithTheStoredPin() {
        // A successful authentication logs in with the stored PIN. settle then runs the loopers
        // for a second to show that no second login starts.
        StubServer.User pat = registerPat();
        Application app = fingerprintPrompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(BaseActivity.class.getName(), started());
        settle();
        assertNull("one login only", shadowOf(app).getNextStartedActivity());
        assertEquals(pat, server.sessions.get(prefs().getString("authToken", "")));
    }

    @Test
    public void thePromptsPasswordButtonKeepsTheFingerprintLogin() {
        // The prompt's password button cancels it, but fingerprint login must stay on for this
        // email.
        registerPat();
        fingerprintPrompt();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Use account password");
        settle();
        assertTrue(AppUtils.isFingerprintEnabled(EMAIL));
    }

    @Test
    public void aLoginWithFewDashboardFeaturesOrNoSideMenuStillOpensTheDashboard() {
        registerPat();
        AuthArea.Employer acme = server.area(AuthArea.class).employerOf(EMAIL);
        // Keeping only the first four dashboard entries, and then nulling the side_menu setting,
        // must both still open the dashboard.
        acme.dashboard.subList(4, acme.dashboard.size()).clear();
        type(loginFromSplash(), R.id.password, "1234");
        assertEquals(BaseActivity.class.getName(), started());

        acme.settings.put("side_menu", null);
        type(loginFromSplash(), R.id.password, "1234");
        assertEquals(BaseActivity.class.getName(), started());
    }

    /** Pat's login screen with the fingerprint on, the device ready for it, and its prompt up. */
    private static Application fingerprintPrompt() {
        // Turns fingerprint on for the email and makes the device report the feature, a secure
        // keyguard and the biometric permission. The test expects the login screen to then show
        // the fingerprint text.
        AppUtils.setFingerprintEnabled(EMAIL, true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        LoginActivity login = loginFromSplash();
        assertEquals(login.getString(R.string.user_login_text_6), ((TextView) login.findViewById(R.id.userText1)).getText());

        // Tapping the fingerprint image raises the prompt, which may appear later, hence the wait.
        click(login, R.id.finger_print_image);
        waitUntil("the prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return app;
    }
}
