/*
 * Checks the settings screen reached from the employer's side menu. It covers the fingerprint
 * switch and what the login screen then offers, the greyed switch without hardware, the wellness
 * consent kept on the stub server, and the switch that replays the app tour. openSettings signs in
 * once per test and keeps the home activity in a field. It hands back the settings view only after
 * the consent read from the server has settled, so the tests' own switch clicks are not overtaken
 * by that first write.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.AuthArea;
import server.ConsentArea;
import util.AppPreferences;
import util.AppUtils;

/** The settings screen (the setting_geofencing feature): fingerprint, wellness consent, app tour. */
public class SettingsTest extends AppTest {

    private static final String EMAIL = "pat@example.com";
    /**
     * Per-user preference keys, stored with the user id as prefix, that mark each part of the app
     * tour as already shown.
     */
    private static final String[] TOUR_KEYS = {"DASHBOARD_APP_TOUR_SHOWN", "SIDE_MENU_APP_TOUR_SHOWN",
            "BOTTOM_BAR_APP_TOUR_SHOWN", "List_your_id_card_show", "List_invite_family"};

    /**
     * Set by the first openSettings call and reused when a test opens Settings again.
     */
    private Activity home;

    /** Signs in (the employer's side menu has Settings) and opens Settings from the side menu. */
    private View openSettings() {
        if (home == null) {
            AuthArea.Employer employer = server.area(AuthArea.class).addEmployer("E1", "Acme");
            employer.sideMenu.add(AuthArea.feature("setting_geofencing", "Settings", "8", ""));
            home = signIn(EMAIL, "1234");
        }
        // a stale local consent, so that the switch shows when the server's answer has come
        AppPreferences.getInstance().putBoolean("wellnessConsent", true);
        ListView menu = home.findViewById(R.id.side_menu_list);
        int position = 0;
        // The search has no end check, so the side menu must contain the Settings entry.
        while (!"Settings".equals(menu.getAdapter().getItem(position))) {
            position++;
        }
        menu.performItemClick(null, position, position);
        waitUntil("the settings", () -> MessagesTest.current(home) instanceof GeofencingSettingsFragment);
        View settings = MessagesTest.current(home).getView();
        // the consent is read from the server on resume (nothing consented yet); moving the switch
        // to it sends it back once, which must land before the user's own change
        long user = server.user(EMAIL).id;
        // Waits until the switch shows off and the server holds false for this user.
        waitUntil("the consent", () -> !consentSwitch(settings).isChecked()
                && Boolean.FALSE.equals(server.area(ConsentArea.class).consent.get(user)));
        return settings;
    }

    private static SwitchCompat consentSwitch(View settings) {
        return settings.findViewById(R.id.user_consent_btn);
    }

    private static boolean loginOffersFingerprint() {
        // Starts a new login screen for this email and reports whether it shows the fingerprint
        // option.
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("Email", EMAIL));
        return login.findViewById(R.id.fingerprint_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theFingerprintSwitchDecidesWhatLoginOffers() {
        Context app = RuntimeEnvironment.getApplication();
        // Hardware, a secure lock screen and the biometric permission are all provided, so that
        // only the switch changes what login offers.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);

        SwitchCompat fingerprint = openSettings().findViewById(R.id.toggle_btn);
        assertFalse(fingerprint.isChecked());
        fingerprint.performClick();
        assertTrue(AppUtils.isFingerprintEnabled(EMAIL));
        assertTrue(loginOffersFingerprint());

        fingerprint.performClick();
        assertFalse(AppUtils.isFingerprintEnabled(EMAIL));
        assertFalse(loginOffersFingerprint());
    }

    @Test
    public void withoutFingerprintHardwareTheSwitchIsGreyed() {
        // The missing-hardware flag is set before the screen opens, so it is already in place when
        // the switch is set up.
        AppPreferences.getInstance().putBoolean("fingerprint_hw_not_present", true);
        SwitchCompat fingerprint = openSettings().findViewById(R.id.toggle_btn);
        assertFalse(fingerprint.isClickable());
        assertEquals(ContextCompat.getColor(home, R.color.deactivate_color), fingerprint.getCurrentTextColor());
    }

    @Test
    public void theConsentIsKeptOnTheServerAndRevertedWhenRefused() {
        ConsentArea consent = server.area(ConsentArea.class);
        View settings = openSettings();
        long user = server.user(EMAIL).id;

        consentSwitch(settings).performClick();
        waitUntil("the consent saved", () -> Boolean.TRUE.equals(consent.consent.get(user))
                && AppPreferences.getInstance().getBoolean("wellnessConsent", false));
        assertTrue(consentSwitch(settings).isChecked());

        // With the server refusing changes, the click turns the switch off at once. After the
        // failed request it returns to on, and both the server and the local consent stay true.
        consent.refuseChanges = true;
        consentSwitch(settings).performClick();
        assertFalse(consentSwitch(settings).isChecked());
        waitUntil("the switch back", () -> consentSwitch(settings).isChecked());
        assertTrue(consent.consent.get(user));
        assertTrue(AppPreferences.getInstance().getBoolean("wellnessConsent", false));
    }

    @Test
    public void theTourSwitchShowsTheTourAgain() {
        openSettings();
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        // Marks the tour off and every part as shown, as after a finished tour. The idle lets any
        // delayed dialog appear, so it can be told apart from the one the tour brings.
        AppPreferences.getInstance().putBoolean(userId + "APP_TOUR_INFO", false);
        for (String key : TOUR_KEYS) {
            AppPreferences.getInstance().putBoolean(userId + key, true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog before = ShadowDialog.getLatestDialog();

        // Opening Settings again reads these preferences. Turning the tour switch on must return
        // to the dashboard, clear each shown flag and turn the tour on.
        SwitchCompat tour = openSettings().findViewById(R.id.app_tour_btn);
        assertFalse(tour.isChecked());
        tour.performClick();
        waitUntil("the dashboard", () -> MessagesTest.current(home) instanceof DashboardFragment);
        for (String key : TOUR_KEYS) {
            assertFalse(key, AppPreferences.getInstance().getBoolean(userId + key, true));
        }
        assertTrue(AppPreferences.getInstance().getBoolean(userId + "APP_TOUR_INFO", false));
        // After a short idle, a new dialog must be showing with the tour title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertNotSame(before, welcome);
        assertTrue(welcome.isShowing());
        assertTrue(texts(welcome.getWindow().getDecorView()).contains(home.getString(R.string.title_apptour)));
    }
}
