package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import com.recode.mybenefitplace.R;

import server.AuthArea;
import server.Cipher;
import server.StubServer;
import util.AppUtils;

/** PIN and fingerprint login (issue 3, jobs 3 and 4), from the splash with a stored email and PIN. */
public class LoginTest extends SignInBase {

    private static final String EMAIL = "pat@acme.com";

    @Test
    public void theRightPinOpensTheDashboardAndABenefitsCardLicenceTheCard() {
        StubServer.User pat = register("full_strive");
        LoginActivity login = loginFromSplash();
        type(login, R.id.password, "1234");
        assertEquals(BaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(pat, server.sessions.get(prefs().getString("authToken", "")));
        assertEquals(String.valueOf(pat.id), prefs().getString("USER_ID", ""));
        assertEquals("Pat", prefs().getString("first_name", ""));
        assertTrue(cache.CacheStore.getInstance().get("dashboard_icons_key").contains("find_a_doctor"));

        server.area(AuthArea.class).employerOf(EMAIL).license = "benefits_card";
        login = loginFromSplash();
        type(login, R.id.password, "1234");
        assertEquals(YourBenefitsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongPinShowsTheServersMessageAndTheThirdLocksTheEmail() {
        register("full_strive");
        LoginActivity login = loginFromSplash();
        AlertDialog alert = dialogAfter(() -> type(login, R.id.password, "1111"));
        assertEquals("The PIN is not correct. 2 attempt(s) left.", shadowOf(alert).getMessage().toString());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());
        press(dialogAfter(() -> type(login, R.id.password, "2222")), DialogInterface.BUTTON_POSITIVE);

        alert = dialogAfter(() -> type(login, R.id.password, "3333"));
        assertTrue(prefs().getBoolean("DISABLE_" + EMAIL, false));
        assertTrue(server.area(AuthArea.class).isLocked(EMAIL));
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("Email", EMAIL)).setup().get();
        assertFalse(again.findViewById(R.id.password).isEnabled());
        assertEquals(again.getString(R.string.user_login_text_14, EMAIL),
                ((TextView) again.findViewById(R.id.userText1)).getText().toString());
    }

    @Test
    public void aPinToRenewGoesThroughTheEmailedCodeToANewPin() {
        StubServer.User pat = register("full_strive");
        server.area(AuthArea.class).requirePinRenewal(EMAIL);
        LoginActivity login = loginFromSplash();
        type(login, R.id.password, "1234");

        ForgotPasswordActivity forgot = launch(nextStarted());
        waitUntil("the code", () -> server.area(AuthArea.class).code(EMAIL) != null && forgot.findViewById(R.id.otp).isShown());
        type(forgot, R.id.otp, server.area(AuthArea.class).code(EMAIL));
        SignUpNewActivity newPin = launch(nextStarted());
        assertTrue(newPin.findViewById(R.id.create_pin_layout).isShown());
        type(newPin, R.id.new_pin, "5678");
        type(newPin, R.id.confirm_new_pin, "5678");

        assertEquals(BaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("5678", Cipher.decrypt(pat.encodedPin));
        assertEquals(pat, server.sessions.get(prefs().getString("authToken", "")));
    }

    @Test
    public void theFingerprintLogsInWithTheStoredPin() {
        StubServer.User pat = register("full_strive");
        AppUtils.setFingerprintEnabled(EMAIL, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE))
                .setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        LoginActivity login = loginFromSplash();
        assertTrue(login.findViewById(R.id.finger_print_image).isShown());
        assertEquals(login.getString(R.string.user_login_text_6), ((TextView) login.findViewById(R.id.userText1)).getText());

        click(login, R.id.finger_print_image);
        waitUntil("the prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(BaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        settle();
        assertNull("one login only", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(pat, server.sessions.get(prefs().getString("authToken", "")));
    }

    /** The user of a new employer with this licence and the PIN 1234, stored on the device as the last login left it. */
    private StubServer.User register(String licence) {
        AuthArea auth = server.area(AuthArea.class);
        AuthArea.Employer employer = auth.addEmployer("E1", "Acme");
        employer.license = licence;
        return auth.addRegisteredUser(EMAIL, "Pat", "Lee", employer, "1234");
    }

    private static LoginActivity loginFromSplash() {
        prefs().putString("EMAIL_ID", EMAIL);
        prefs().putString("serverPin", AppUtils.encryptPin("1234"));
        Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        return launch(nextStarted());
    }
}
