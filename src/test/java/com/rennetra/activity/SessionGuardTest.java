/*
 * Checks the session guard. When a screen resumes without a network, an offline dialog appears,
 * and its OK button sends each screen somewhere different. A signed-in screen returns to the
 * splash after logout, and the dashboard warns of a lost network. setOnline switches Robolectric's
 * active network between connected Wi-Fi info and none. Pausing and resuming an ActivityController
 * runs the guard's checks. The login state comes from APP_LOGIN_STATUS and from the session that a
 * splash launch ends.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.recode.mybenefitplace.R;

/** The session guard: the offline dialog's routes and warning, and the return to the splash. */
public class SessionGuardTest extends SignInBase {

    @Test
    public void theOfflineDialogSendsEachScreenWhereItsCodeSays() {
        registerPat();
        // An about page opened from the login screen and resumed offline shows the network problem
        // dialog. Without a login status its OK goes to LoginActivity.
        click(loginFromSplash(), R.id.about_us);
        ActivityController<AboutUsNewActivity> page = Robolectric.buildActivity(AboutUsNewActivity.class, nextStarted()).setup();
        setOnline(false);
        AlertDialog offline = dialogAfter(() -> page.pause().resume());
        assertEquals(page.get().getString(R.string.network_problem), message(offline));
        press(offline, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started());

        // With APP_LOGIN_STATUS true, the same OK goes to the dashboard instead.
        prefs().putBoolean("APP_LOGIN_STATUS", true);
        press(dialogAfter(() -> page.pause().resume()), DialogInterface.BUTTON_POSITIVE);
        assertEquals(BaseActivity.class.getName(), started());

        // The splash is built online so its startup runs normally; taken offline, its dialog's OK
        // finishes it.
        setOnline(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        setOnline(false);
        press(dialogAfter(() -> splash.pause().resume()), DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aSignedInScreenReturnsToTheSplashOnceTheUserIsLoggedOut() {
        registerPat();
        type(loginFromSplash(), R.id.password, "1234");
        ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class, nextStarted()).setup();
        // The dashboard is stopped so that its later restart runs the guard after the logout
        // below.
        home.pause().stop();

        // A launch from a notification goes through the splash, which ends the session.
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("NF", true)).setup();
        assertEquals(LoginActivity.class.getName(), started());

        // Restarting after logout starts the splash with FLAG_ACTIVITY_CLEAR_TASK and the email
        // extra, and finishes the dashboard.
        home.restart().start();
        Intent back = nextStarted();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(EMAIL, back.getStringExtra("email"));
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void theDashboardWarnsOfALostNetworkWhenItResumes() {
        registerPat();
        type(loginFromSplash(), R.id.password, "1234");
        ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class, nextStarted()).setup();
        setOnline(false);
        home.pause().resume();
        // The warning is a toast that may appear after the resume, hence the wait.
        waitUntil("the offline warning", () -> home.get().getString(R.string.network_problem).equals(lastToast()));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info reads as offline; connected Wi-Fi info reads as online.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
