/*
 * Tests the dashboard shown after login against the stub server. Each test first edits the one
 * employer that employer() creates on demand: tiles() rewrites its dashboard list, and tile()
 * returns one feature map to change before sign-in. This order matters because the tiles come with
 * the login reply. home() signs in and declines the tour question. tap() finds a tile by its label
 * among the six place_holder slots. goHome() waits for outstanding replies before returning to the
 * dashboard. Intents are read from the shadow application's started-activity queue, which home()
 * drains first so each check sees only this visit's intents.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;

import server.AuthArea;
import server.IdCardArea;
import server.MessagesArea;
import server.StubServer;
import showcase.ShowcaseView;
import util.AppPreferences;
import util.FileStorage;

/**
 * The dashboard after login: the tiles of the login reply, the screen or intent of each tile, the
 * app tour, logout, the upload of the device's ID cards and the unread badge.
 */
public class DashboardTest extends AppTest {

    private static final String EMAIL = "pat@acme.example";
    private static final String PAGE = StubServer.base() + "pages/";

    /**
     * Created on first use by employer() and shared by every helper within one test, so all edits
     * reach the same employer.
     */
    private AuthArea.Employer employer;

    /**
     * Adds employer "E1" only once per test instance; later calls return the cached one.
     */
    private AuthArea.Employer employer() {
        if (employer == null) {
            employer = server.area(AuthArea.class).addEmployer("E1", "Acme");
        }
        return employer;
    }

    /** The employer's dashboard becomes these tiles, named "Tile key", in this order. */
    private void tiles(String... keys) {
        // Clears the list, then adds the keys in order. The order number is i + 1, so keys[0]
        // fills slot 1. For example, tiles("a", "b") gives "Tile a" with order "1" and "Tile b"
        // with order "2". Each feature links to PAGE plus its key.
        employer().dashboard.clear();
        for (int i = 0; i < keys.length; i++) {
            employer().dashboard.add(AuthArea.feature(keys[i], "Tile " + keys[i], String.valueOf(i + 1), PAGE + keys[i]));
        }
    }

    /**
     * Returns the live feature map, so a put() here changes what the next sign-in sends.
     */
    private Map<String, Object> tile(String key) {
        return employer().feature(employer().dashboard, key);
    }

    /** Signs in and answers the app tour's question with "Not now". */
    private BaseActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue of intents left by earlier taps. Without this, a later nextStarted()
        // could return an intent from a previous round.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // intents of earlier taps
        }
        BaseActivity home = (BaseActivity) signIn(EMAIL, "1234");
        // Null when no tour question is showing, and then there is nothing to dismiss.
        Dialog welcome = welcome();
        if (welcome != null) {
            welcome.findViewById(R.id.btn_negative).performClick();
        }
        return home;
    }

    /** The app tour's question, if it is on screen. */
    private static Dialog welcome() {
        // Runs 300 ms of main-looper time so a dialog posted with a delay is already up before the
        // search.
        idle(300);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The tour question is told apart from other shown dialogs by being visible and having
            // a btn_negative view.
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_negative) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View tileView(BaseActivity home, int slot, String part) {
        // Looks up the id by name at run time: slot 3 with part "tv" resolves place_holder_3_tv.
        return home.findViewById(home.getResources().getIdentifier("place_holder_" + slot + "_" + part, "id",
                home.getPackageName()));
    }

    private static List<String> tileNames(BaseActivity home) {
        List<String> names = new ArrayList<>();
        // Reads the labels of slots 1 to 6, so the list always has six entries in slot order.
        for (int slot = 1; slot <= 6; slot++) {
            names.add(((TextView) tileView(home, slot, "tv")).getText().toString());
        }
        return names;
    }

    private static void tap(BaseActivity home, String name) {
        // indexOf gives -1 for a missing name, so slot becomes 0 and the assertion below fails
        // with the name.
        int slot = tileNames(home).indexOf(name) + 1;
        assertTrue("no tile " + name, slot > 0);
        tileView(home, slot, "rl").performClick();
        // idle(0) runs the tasks the click posted without moving the clock.
        idle(0);
    }

    private static void goHome(BaseActivity home) {
        // Waits until every request the screen sent has been answered. Only then does it tap the
        // toolbar's right icon to return to the dashboard.
        waitUntil("the screen's replies", AppTest::requestsAnswered);
        home.findViewById(R.id.toolbar_right_icon).performClick();
        idle(0);
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The tour bubble over the screen, once there is one. */
    private static ShowcaseView bubble(BaseActivity home) {
        ViewGroup content = home.findViewById(android.R.id.content);
        // A one-element array lets the lambda store its match. If several bubbles are children,
        // the last one found wins.
        ShowcaseView[] found = new ShowcaseView[1];
        waitUntil("a tour bubble", () -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i) instanceof ShowcaseView) {
                    found[0] = (ShowcaseView) content.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the bubble's close icon (the last view of its header). */
    private static void skip(ShowcaseView bubble) {
        // The header is the first child of the bubble's first child.
        ViewGroup header = (ViewGroup) ((ViewGroup) bubble.getChildAt(0)).getChildAt(0);
        header.getChildAt(header.getChildCount() - 1).performClick();
        idle(0);
    }

    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 16×10 RGB image encoded as JPEG by ImageIO. It serves as both the banner body
        // and the ID card files.
        ImageIO.write(new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static void cardImage(File folder, String name) throws IOException {
        java.nio.file.Files.write(new File(folder, name).toPath(), jpeg());
    }

    @Test
    public void dashboardShowsTheServersTilesInOrderWithItsColourAndBanner() throws IOException {
        byte[] banner = jpeg();
        // Serves the banner bytes at the URL that becomes the employer's headerLogo.
        server.route("GET", "files/banner.jpg", r -> new StubServer.Reply(200, new StubServer.Bytes("image/jpeg", banner)));
        employer().headerColor = "#336699";
        employer().headerLogo = StubServer.base() + "files/banner.jpg";
        // Reverses the list and adds a seventh feature with order 7. The six names expected below
        // still come out in one fixed order, and the seventh is not among them.
        Collections.reverse(employer().dashboard);
        employer().dashboard.add(AuthArea.feature("about_us", "About us", "7", PAGE + "about-us"));

        BaseActivity home = home();

        assertEquals(Arrays.asList("ID cards", "Find a doctor", "Talk to a doctor", "Family members", "Wellness",
                "Benefits card"), tileNames(home));
        assertEquals(Color.parseColor("#336699"),
                ((ColorDrawable) home.findViewById(R.id.container_body).getBackground()).getColor());
        ImageView logo = home.findViewById(R.id.app_logo);
        waitUntil("the banner", () -> logo.getVisibility() == View.VISIBLE);
        // Once the banner has loaded, the logo no longer comes from the bundled R.drawable.logo
        // resource.
        assertNotEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachTileKeyOpensItsScreenOrIntent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each entry pairs a tile key with either the fragment class it opens or the URL of the
        // ACTION_VIEW intent it starts.
        Object[][] walk = {
                {"dynamic_idcard", FindPriceFragment.class}, {"your_id_card", IdCardEmptyFragment.class},
                {"your_id_card_2", IdCardEmptyFragment.class}, {"invite_family", InviteFamilyFragment.class},
                {"plan_info", PlanInfoFragment.class}, {"talk_to_a_doctor", TalkToDoctorFragment.class},
                {"ultipro", VisitWebsiteFragment.class}, {"company_policies", VisitWebsiteFragment.class},
                {"company_updates", VisitWebsiteFragment.class}, {"training", VisitWebsiteFragment.class},
                {"employee_toolkit", VisitWebsiteFragment.class}, {"manager_toolkit", VisitWebsiteFragment.class},
                {"covid_toolkit", VisitWebsiteFragment.class}, {"visit_website", VisitWebsiteFragment.class},
                {"bswift", VisitWebsiteFragment.class}, {"benefits_counselor", VisitWebsiteFragment.class},
                {"benefit_tips", VisitWebsiteFragment.class}, {"alex_hsa", VisitWebsiteFragment.class},
                {"chatbot", VisitWebsiteFragment.class}, {"rx_pricing", RxPricingFragment.class},
                {"rx", RxFragment.class}, {"terms_privacy", TermsPrivacyFragment.class},
                {"about_us", AboutFragment.class}, {"cdhp_coach", CoachWebFragment.class},
                {"medical_research", MedicalResearchFragment.class}, {"call_a_conceirge", CallConciergeFragment.class},
                {"healthcare_101", HealthCareFragment.class}, {"wellness", WellnessFragment.class},
                {"emergency_services", EmergencyFragment.class}, {"employee_benefits_handbook", PAGE + "employee_benefits_handbook"},
                {"find_a_doctor", FindDoctorFragment.class}, {"find_an_optician", FindOpticianFragment.class},
                {"find_a_dentist", DentistFragment.class}, {"contact_us", ContactUsFragment.class},
                {"pokitdok", PokitdocWebFragment.class}, {"call_for_help", CallForHelpFragment.class},
                {"oehub", NotificationListFragment.class}, {"find_price", FindPriceFragment.class},
                {"benefits_card", BenefitsCardFragment.class}, {"save_dollar", ToolsFragment.class},
                {"discovery_benefits", DiscoveryBenefitsFragment.class}, {"setting_geofencing", GeofencingSettingsFragment.class},
        };
        // The dashboard has six slots, so keys go in rounds of six. The walk must stay a multiple
        // of six long (here 42 entries, seven rounds), or walk[first + i] runs past its end.
        for (int first = 0; first < walk.length; first += 6) {
            String[] keys = new String[6];
            for (int i = 0; i < 6; i++) {
                keys[i] = (String) walk[first + i][0];
            }
            tiles(keys);
            // Signs in again each round, because the new tiles reach the app only through the
            // login reply.
            BaseActivity home = home();
            for (int i = first; i < first + 6; i++) {
                String key = (String) walk[i][0];
                Object expected = walk[i][1];
                tap(home, "Tile " + key);
                // A class entry waits for that fragment and goes home again. A string entry
                // expects an ACTION_VIEW intent for that URL; here only employee_benefits_handbook
                // is such an entry, with its PAGE link.
                if (expected instanceof Class) {
                    waitUntil(key + " to open " + expected, () -> BaseActivity.currentFragment.getClass() == expected);
                    goHome(home);
                } else {
                    Intent intent = nextStarted();
                    assertEquals(key, Intent.ACTION_VIEW, intent.getAction());
                    assertEquals(key, expected, intent.getDataString());
                }
            }
        }
    }

    @Test
    public void inactiveTilesShowTheirMessage() {
        tiles("plan_info", "dynamic_idcard", "call_for_help", "wellness", "oehub", "benefits_card");
        for (String key : new String[]{"plan_info", "dynamic_idcard", "call_for_help"}) {
            // Status "0" marks a tile inactive. Three of the six are marked.
            tile(key).put("status", "0");
        }
        BaseActivity home = home();
        for (String key : new String[]{"plan_info", "dynamic_idcard"}) {
            tap(home, "Tile " + key);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Tile " + key + " is not part of your plan.", message(shown));
            // The positive button closes the message and leaves the dashboard on top.
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(BaseActivity.currentFragment instanceof DashboardFragment);
        }
        // An inactive call-for-help tile does nothing at all.
        tap(home, "Tile call_for_help");
        // The latest dialog is still the one dismissed in the loop above. It not showing means
        // this tap opened no new dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(BaseActivity.currentFragment instanceof DashboardFragment);
    }

    @Test
    public void emailAndPhoneReferencesFireTheMailAndDialIntents() {
        // Each row holds the tile key, the reference put on the feature, and the expected action
        // and data. Bare addresses become mailto: with ACTION_SENDTO. "(800) 555-0199" becomes
        // tel:8005550199 with ACTION_DIAL. sms: opens with ACTION_VIEW.
        String[][] walk = {
                {"visit_website", "hr@acme.example", Intent.ACTION_SENDTO, "mailto:hr@acme.example"},
                {"company_policies", "mailto:policy@acme.example", Intent.ACTION_SENDTO, "mailto:policy@acme.example"},
                {"training", "tel:18005550100", Intent.ACTION_DIAL, "tel:18005550100"},
                {"covid_toolkit", "(800) 555-0199", Intent.ACTION_DIAL, "tel:8005550199"},
                {"manager_toolkit", "sms:18005550123", Intent.ACTION_VIEW, "sms:18005550123"},
                {"bswift", "benefits@acme.example", Intent.ACTION_SENDTO, "mailto:benefits@acme.example"},
        };
        tiles(walk[0][0], walk[1][0], walk[2][0], walk[3][0], walk[4][0], walk[5][0]);
        for (String[] row : walk) {
            tile(row[0]).put("reference", row[1]);
        }
        BaseActivity home = home();
        for (String[] row : walk) {
            tap(home, "Tile " + row[0]);
            Intent intent = nextStarted();
            assertEquals(row[0], row[2], intent.getAction());
            assertEquals(row[0], row[3], intent.getDataString());
        }
        // All six taps only started intents, so no screen replaced the dashboard.
        assertTrue(BaseActivity.currentFragment instanceof DashboardFragment);
    }

    @Test
    public void tourShowsOnceThenHandsOnToTheBottomBarsTour() {
        BaseActivity home = (BaseActivity) signIn(EMAIL, "1234");
        Dialog welcome = welcome();
        assertEquals("App tour", ((TextView) welcome.findViewById(R.id.title_tv)).getText().toString());
        // The positive button starts the tour instead of declining it.
        welcome.findViewById(R.id.btn_positive).performClick();

        // One step for each tile with a tour, in tile order (Find a doctor has none).
        List<String> steps = new ArrayList<>();
        // Five steps. Each is read and then closed through the bubble's close icon before the next
        // one appears.
        for (int i = 0; i < 5; i++) {
            ShowcaseView step = bubble(home);
            steps.add(texts(step).get(0));
            skip(step);
        }
        assertEquals(Arrays.asList("ID cards", "Talk to a doctor", "Family members", "Wellness", "Benefits card"), steps);
        String user = String.valueOf(server.user(EMAIL).id);
        // The shown flag is stored under the user's server id followed by
        // DASHBOARD_APP_TOUR_SHOWN, so it is kept per user.
        assertTrue(AppPreferences.getInstance().getBoolean(user + "DASHBOARD_APP_TOUR_SHOWN", false));
        ShowcaseView bottomBar = bubble(home);
        assertEquals("Home", texts(bottomBar).get(0));
        bottomBar.dismiss();

        // The next visit asks nothing and goes straight on with the bottom bar's tour.
        BaseActivity again = (BaseActivity) signIn(EMAIL, "1234");
        assertNull(welcome());
        assertEquals("Home", texts(bubble(again)).get(0));
    }

    @Test
    public void logoutTileEndsTheSessionAndOpensSignIn() {
        // Replaces the sixth feature with the Logout key and an empty link.
        employer().dashboard.set(5, AuthArea.feature("Logout", "Log out", "6", ""));
        BaseActivity home = home();
        assertEquals(1, server.sessions.size());

        tap(home, "Log out");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.logout_confirm), message(confirm));
        // Cancelling keeps the single server session alive.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(1, server.sessions.size());

        tap(home, "Log out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The sign-in screen opens with FLAG_ACTIVITY_CLEAR_TASK set. The stored login status must
        // read false even with a default of true, so false was written.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitUntil("the session to end", () -> server.sessions.isEmpty());
        assertFalse(AppPreferences.getInstance().getBoolean("APP_LOGIN_STATUS", true));
    }

    @Test
    public void idCardTileUploadsTheDeviceCardsBeforeOpeningTheList() throws IOException {
        BaseActivity home = home();
        // Two dental images (front and back) and one vision image (front only) in the app's card
        // folders.
        cardImage(FileStorage.getDentalCardDirectory(), "Dental-front.jpg");
        cardImage(FileStorage.getDentalCardDirectory(), "Dental-back.jpg");
        cardImage(FileStorage.getVisionCardDirectory(), "Vision-front.jpg");
        // Read once and checked after each tap below, so it is the server's own list for the user,
        // which grows as uploads arrive.
        List<IdCardArea.Card> cards = server.area(IdCardArea.class).cards(server.user(EMAIL));

        // Without storage permission the app asks for it; a refusal says why it is needed.
        tap(home, "ID cards");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Both entries refused. The sync_message_text toast explains why the permission is needed,
        // and nothing is uploaded.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle(0);
        assertEquals(home.getString(R.string.sync_message_text), lastToast());
        assertTrue(cards.isEmpty());

        // Granted: the dental cards (44), then the vision card (45), then the list (41).
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        tap(home, "ID cards");
        waitUntil("the card list", () -> BaseActivity.currentFragment instanceof IdCardListFragment);
        // The two dental images make one card, with its back set. The vision front alone makes a
        // second card, with a null back.
        assertEquals(2, cards.size());
        assertEquals(Arrays.asList("Dental Card", "Dental"), Arrays.asList(cards.get(0).name, cards.get(0).planType));
        assertNotNull(cards.get(0).back);
        assertEquals(Arrays.asList("Vision Card", "Vision"), Arrays.asList(cards.get(1).name, cards.get(1).planType));
        assertNull(cards.get(1).back);
        assertEquals(home.getString(R.string.sync_message_text_2), lastToast());

        // Synced once: the tile opens the list and sends nothing again.
        goHome(home);
        tap(home, "ID cards");
        waitUntil("the card list again", () -> BaseActivity.currentFragment instanceof IdCardListFragment);
        // Still two cards, so a second tap opens the list without uploading again.
        assertEquals(2, cards.size());
    }

    @Test
    public void cardUploadAfterTheSessionEndedAsksToSignInAgain() throws IOException {
        BaseActivity home = home();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        cardImage(FileStorage.getDentalCardDirectory(), "Dental-front.jpg");
        // Opens a new session for the same user on the server. The app's own session is then no
        // longer the current one when the upload starts.
        server.openSession(server.user(EMAIL));

        tap(home, "ID cards");
        waitUntil("the sign-in-again message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && home.getString(R.string.multi_login_alert).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        // Nothing is uploaded, the dashboard stays on top, and the positive button opens the
        // sign-in screen.
        assertTrue(server.area(IdCardArea.class).cards(server.user(EMAIL)).isEmpty());
        assertTrue(BaseActivity.currentFragment instanceof DashboardFragment);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newMessagesKeepTheUnreadBadgeCurrent() {
        tiles("oehub", "plan_info", "wellness", "invite_family", "benefits_card", "contact_us");
        StubServer.User user = server.area(AuthArea.class).addRegisteredUser(EMAIL, "Pat", "Lee", employer(), "1234");
        server.area(MessagesArea.class).add(user, "Welcome", "Hello", "");
        server.area(MessagesArea.class).add(user, "Open enrolment", "Starts Monday", "");
        BaseActivity home = home();
        TextView badge = home.findViewById(R.id.badge_1);
        // The two stored messages give a badge of "2" right after sign-in.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // A new message: its count is stored and the app's broadcast goes out.
        for (int[] count : new int[][]{{3, 3}, {150, 99}}) {
            AppPreferences.getInstance().putInt("unread_count", count[0]);
            LocalBroadcastManager.getInstance(home).sendBroadcast(
                    new Intent("com.recode.broadcast.NOTIFICATION_RECEIVED").putExtra("title", "Plan change"));
            idle(0);
            assertEquals(String.valueOf(count[1]), badge.getText().toString());
        }
    }
}
