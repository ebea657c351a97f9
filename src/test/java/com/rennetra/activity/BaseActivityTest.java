/*
 * Drives the home activity reached after signIn through its bottom bar, side menu, dialogs,
 * broadcasts, new intents and guided tour. Assertions read the static fields BaseActivity exposes
 * (currentFragment, currentScreenName, bottomNavigation, pageIndicatorPos), the saved preferences
 * and the server's sessions. The screen's work is spread over request threads, delayed posts and
 * the main looper, so settle, press and waitUntil advance the looper and real time before each
 * check. A test that leaves a screen first waits for requestsAnswered, so a late reply cannot land
 * on the next screen.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import com.recode.mybenefitplace.R;

import app.dashboard.BenefitsCardFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.WellnessFragment;
import app.dashboard.NotificationListFragment;
import server.AuthArea;
import server.BenefitsArea;
import server.StubServer;
import showcase.ShowcaseView;
import util.AppPreferences;
import util.AppUtils;

/** The home shell after a login: its first screen, bottom bar, side menu, prompts and session end. */
public class BaseActivityTest extends AppTest {

    private static final String EMAIL = "pat@acme.example";

    /** Lets the request threads, the timers and the main looper run for a while. */
    static void settle(long millis) {
        // Each 50 ms slice moves the looper's clock and also sleeps for real, so delayed posts
        // fire and pool threads get time to answer. The time is rounded up to whole slices:
        // settle(600) runs 12 slices, settle(30) runs one, settle(0) runs none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static AlertDialog dialog() {
        // The latest dialog recorded since the last ShadowAlertDialog.reset, or null; it may
        // already have been dismissed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text "null", so a comparison fails instead
        // of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void press(AlertDialog dialog, int button) {
        // Idling afterwards runs whatever the button's handler posted before the caller's next
        // assertion.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseActivity home() {
        return (BaseActivity) signIn(EMAIL, "1234");
    }

    private static void tapBottomBar(int id) {
        // Menu item ids match their places on the bar (0 Home, 1 ID cards, 2 Messages, 3
        // Benefits), as the first test asserts; settle(600) lets the fragment switch and its first
        // request start.
        BaseActivity.bottomNavigation.findViewById(id).performClick();
        settle(600);
    }

    @Test
    public void firstScreenBottomBarAndBack() {
        BaseActivity home = home();
        assertTrue(BaseActivity.currentFragment instanceof DashboardFragment);
        assertEquals("DashboardFragment", BaseActivity.currentScreenName);
        Menu menu = BaseActivity.bottomNavigation.getMenu();
        assertEquals("Home", menu.findItem(0).getTitle().toString());
        assertEquals("ID cards", menu.findItem(1).getTitle().toString());
        assertEquals("Messages", menu.findItem(2).getTitle().toString());
        assertEquals("Benefits", menu.findItem(3).getTitle().toString());
        // Item 4 exists but is hidden for this user, so the bar shows four entries.
        assertFalse(menu.findItem(4).isVisible());
        assertEquals(0, BaseActivity.bottomNavigation.getSelectedItemId());

        tapBottomBar(3);
        assertTrue(BaseActivity.currentFragment instanceof BenefitsCardFragment);
        assertEquals("BenefitsCardFragment", BaseActivity.currentScreenName);
        assertEquals(3, BaseActivity.pageIndicatorPos);
        assertEquals(3, BaseActivity.bottomNavigation.getSelectedItemId());
        // The chosen page is also saved to preferences under page_indicator_pos.
        assertEquals(3, AppPreferences.getInstance().getInt("page_indicator_pos", -1));

        // The Benefits card's reply must arrive before leaving, or it would be delivered after the
        // dashboard is back.
        waitUntil("the card's reply", AppTest::requestsAnswered);
        // Back on a bottom-bar page returns to the dashboard and resets the selected index to 0,
        // while the activity stays open.
        home.onBackPressed();
        settle(300);
        assertTrue(BaseActivity.currentFragment instanceof DashboardFragment);
        assertEquals("DashboardFragment", BaseActivity.currentScreenName);
        assertEquals(0, BaseActivity.pageIndicatorPos);
        assertEquals(0, BaseActivity.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void endedSessionBringsMultiLoginDialogAndLogin() {
        BaseActivity home = home();
        // Clearing the sessions leaves the app's saved token unknown to the server, so the request
        // made when Benefits opens ends in the multi-login alert.
        server.sessions.clear();
        tapBottomBar(3);
        String alertText = home.getString(R.string.multi_login_alert);
        waitUntil("the multi-login alert", () -> alertText.equals(message(dialog())));
        AlertDialog alert = dialog();
        press(alert, DialogInterface.BUTTON_POSITIVE);
        // Confirming the alert starts LoginActivity and finishes home; the login screen's texts
        // include the email, so the email goes with it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(texts(launch(next).getWindow().getDecorView()).contains(EMAIL));
    }

    @Test
    public void benefitsCardOnlyUserSeesTheCardOrTheServersMessage() {
        // An employer licensed benefits_only sends its user from login straight to
        // YourBenefitsActivity, so signIn finds no BaseActivity and skips the fingerprint step.
        AuthArea.Employer shop = server.area(AuthArea.class).addEmployer("E2", "Shop");
        shop.license = "benefits_only";
        StubServer.User kim = server.area(AuthArea.class).addRegisteredUser("kim@acme.example", "Kim", "Ray", shop, "4321");
        BenefitsArea benefits = server.area(BenefitsArea.class);
        benefits.setCard(kim, "Shop Inc", "shop", "");
        benefits.addClientLine(kim, "Group", "G-100");
        benefits.addProvider(kim, "Medical", "Blue Plan", "PPO 500", "555-0100", "https://blue.example");
        benefits.addProvider(kim, "Dental", "Smile", "DHMO", "555-0101", "https://smile.example");

        Activity card = signIn("kim@acme.example", "4321");
        assertTrue(card instanceof YourBenefitsActivity);
        RecyclerView list = card.findViewById(R.id.your_benefits_recyclerview);
        // The adapter is set only once the card's reply arrives.
        waitUntil("the card", () -> list.getAdapter() != null);
        String shown = String.join("|", texts(card.findViewById(R.id.container_body)));
        // The joined text is also the failure message, so a mismatch shows what the screen held.
        assertTrue(shown, shown.startsWith("Shop Inc|Group: G-100|Medical|Blue Plan|PPO 500"));
        assertEquals(5, list.getAdapter().getItemCount());

        // With no card on the server, a fresh YourBenefitsActivity shows the server's message in
        // tv_feature_not_active instead of a list.
        benefits.cards.clear();
        Activity empty = launch(new Intent(RuntimeEnvironment.getApplication(), YourBenefitsActivity.class));
        TextView message = empty.findViewById(R.id.tv_feature_not_active);
        waitUntil("the server's message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("No benefits card is available for your plan yet.", message.getText().toString());
    }

    @Test
    public void logoutFromTheSideMenuEndsTheSession() {
        BaseActivity home = home();
        assertEquals(1, server.sessions.size());
        ListView sideMenu = home.findViewById(R.id.side_menu_list);
        // Log out is the side menu's last entry; its position doubles as the item id passed to
        // performItemClick.
        int logout = sideMenu.getCount() - 1;
        assertEquals("Log out", sideMenu.getAdapter().getItem(logout));
        sideMenu.performItemClick(sideMenu, logout, logout);
        settle(200);
        // The session only ends after the confirmation dialog's positive button, and the request
        // runs off the main thread, hence the wait.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the session to end", () -> server.sessions.isEmpty());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK keeps Back from returning to the home screen after logout.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default is true, so a missing key would fail this check; only an explicit false
        // passes.
        assertFalse(AppPreferences.getInstance().getBoolean("APP_LOGIN_STATUS", true));
    }

    @Test
    public void fingerprintIsOfferedOnceAfterTheFirstLogin() {
        // logIn rather than signIn leaves the fingerprint offer for this test; settle(1200) runs
        // past its one-second delay.
        BaseActivity home = (BaseActivity) logIn(EMAIL, "1234");
        settle(1200);
        AlertDialog offer = dialog();
        assertEquals(home.getString(R.string.fingerprint_enable_text), message(offer));
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppUtils.isFingerprintEnabled(EMAIL));

        // Resetting first means a null dialog proves that the second launch, for the same user,
        // made no new offer.
        ShadowAlertDialog.reset();
        launch(new Intent(home, BaseActivity.class));
        settle(1200);
        assertNull(dialog());
    }

    @Test
    public void newMessageAlertsUnlessTheMessagesAreOpen() {
        BaseActivity home = home();
        // The broadcast's title extra becomes the alert's message.
        Intent broadcast = new Intent("com.recode.broadcast.NOTIFICATION_RECEIVED").putExtra("title", "Open enrolment starts");
        LocalBroadcastManager.getInstance(home).sendBroadcast(broadcast);
        settle(200);
        assertEquals("Open enrolment starts", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // Without the reset, the alert already answered above would still be returned as the
        // latest dialog.
        ShadowAlertDialog.reset();
        tapBottomBar(2);
        assertTrue(BaseActivity.currentFragment instanceof NotificationListFragment);
        LocalBroadcastManager.getInstance(home).sendBroadcast(broadcast);
        settle(200);
        // While the messages page is open, the same broadcast must either raise no dialog or leave
        // it hidden.
        assertTrue(dialog() == null || !dialog().isShowing());
    }

    @Test
    public void notificationExtrasOpenTheirScreens() {
        BaseActivity home = home();
        // callActivityOnNewIntent hands the intent to the running activity, as a notification tap
        // would; NW_ACTION switches to the wellness page with the loading view up until its data
        // arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent("NW_ACTION").setClass(home, BaseActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseActivity.currentFragment instanceof WellnessFragment);
        assertEquals(View.VISIBLE, home.loadingView.getVisibility());
        settle(1200);
        assertEquals(View.GONE, home.loadingView.getVisibility());

        // The NF extra opens the messages page and is passed through into the fragment's
        // arguments.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent(home, BaseActivity.class).putExtra("NF", true));
        settle(300);
        assertTrue(BaseActivity.currentFragment instanceof NotificationListFragment);
        assertTrue(BaseActivity.currentFragment.getArguments().getBoolean("NF"));
    }

    @Test
    public void bottomBarTourFollowsTheDashboardTour() {
        // The first user of a fresh server is 1001; the dashboard's own steps are done.
        AppPreferences.getInstance().putBoolean("1001DASHBOARD_APP_TOUR_SHOWN", true);
        BaseActivity home = home();
        ViewGroup content = home.findViewById(android.R.id.content);
        // Bubbles appear one at a time in this order; closing one brings the next, ending with the
        // side menu bubble.
        for (String title : new String[]{"Home", "ID cards", "Messages", "Benefits",
                home.getString(R.string.side_menu_tour_title)}) {
            // Each next bubble is posted after the previous one closes, so it is polled for
            // instead of read at once.
            waitUntil("a bubble for " + title, () -> bubble(content) != null);
            ShowcaseView bubble = bubble(content);
            assertEquals(title, texts(bubble).get(0));
            closeButton(bubble).performClick();
        }
        // Both done-flags are stored under the user-id prefix 1001, as the dashboard flag set
        // above is.
        assertTrue(AppPreferences.getInstance().getBoolean("1001BOTTOM_BAR_APP_TOUR_SHOWN", false));
        assertTrue(AppPreferences.getInstance().getBoolean("1001SIDE_MENU_APP_TOUR_SHOWN", false));
        // After a further settle, no bubble is left over the content.
        settle(700);
        assertNull(bubble(content));
    }

    private static ShowcaseView bubble(ViewGroup content) {
        // Bubbles are added straight into the content frame, so a scan of its direct children
        // finds one, or returns null.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** The bubble's close icon: the last view of its header row. */
    private static View closeButton(ShowcaseView bubble) {
        // This relies on the bubble's layout: the first child holds the header row as its own
        // first child.
        ViewGroup header = (ViewGroup) ((ViewGroup) bubble.getChildAt(0)).getChildAt(0);
        return header.getChildAt(header.getChildCount() - 1);
    }
}
