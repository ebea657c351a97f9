/*
 * Signs in a stub-server user whose employer has only the side-menu features a test adds, taps
 * those features in the side menu, and checks what each resulting screen does: the page its
 * WebView loads, the intent it starts, or the alert it shows. Each test adds its features and
 * settings first, then signs in, then opens screens, because open() and loading() read the
 * activity that signIn() stores. Work posted to the main looper is drained by idle(), and results
 * that wait on a server reply are polled with waitUntil. Alerts are counted by message over
 * everything shown so far in the test, so later checks compare against earlier counts.
 */
package app.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;

import server.AuthArea;
import server.StubServer;
import server.WebArea;
import util.AppPreferences;
import util.LoadingDialog;

/**
 * The web-page screens, each opened from the side menu the way the dashboard opens its tile: the
 * page it loads, the intents of its links and buttons, and its server-backed sign-on links.
 */
public class WebScreensTest extends AppTest {

    /**
     * Base of every expected page address, so each assertion compares full URLs built the same way
     * as the references given to the features.
     */
    private static final String PAGE = StubServer.base() + "pages/";

    /**
     * Created by the first feature() call and reused by later calls in the same test; null until
     * then.
     */
    private AuthArea.Employer employer;
    /**
     * Set by signIn(); open(), loading() and the string lookups read it, so they need signIn() to
     * have run.
     */
    private BaseActivity home;

    /** Adds a side-menu feature to the employer (whose side menu starts empty); its active message is "Note: key". */
    private void feature(String key, String reference) {
        // Only the first call registers employer E1; clearing its side menu then leaves only the
        // features this test adds.
        if (employer == null) {
            employer = server.area(AuthArea.class).addEmployer("E1", "Acme");
            employer.sideMenu.clear();
        }
        // The label "Tile " + key is what open() matches against the menu's items.
        Map<String, Object> feature = AuthArea.feature(key, "Tile " + key, "9", reference);
        // The first test counts this text with shown("Note: " + key) to check that each screen
        // shows it once.
        feature.put("active_msg", "Note: " + key);
        employer.sideMenu.add(feature);
    }

    private void signIn() {
        // The same address is what tests pass to server.user when they set per-user sign-on
        // replies.
        home = (BaseActivity) signIn("pat@acme.example", "1234");
    }

    /** Taps the feature in the side menu and returns the screen it opens. */
    private Fragment open(String key) {
        // Every row whose label matches is clicked, so a label listed twice would be clicked
        // twice.
        ListView menu = home.findViewById(R.id.side_menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (("Tile " + key).equals(menu.getItemAtPosition(i))) {
                // The position is passed as both position and id; no view is given.
                menu.performItemClick(null, i, i);
            }
        }
        // Drains the main looper so the click's fragment change has happened before
        // currentFragment is read.
        idle();
        return BaseActivity.currentFragment;
    }

    private static void click(Fragment screen, int id) {
        // Needs the screen's view to exist; an id missing from that view gives a null view and a
        // NullPointerException.
        screen.requireView().findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks that are due on the main looper now; tasks posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loaded(Fragment screen) {
        WebView webView = screen.requireView().findViewById(R.id.wv_base_webview);
        // Robolectric records the last URL handed to the WebView; null when nothing was loaded.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static int shown(String message) {
        int count = 0;
        // Counts every alert shown so far in the test, including ones already dismissed, so the
        // counts only grow.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so an alert without a message never
            // matches and never throws.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                count++;
            }
        }
        return count;
    }

    /** Whether the loading dialog is up over the home screen. */
    private boolean loading() {
        // Reads LoadingDialog's private static DIALOGS map by reflection, looking up the dialog
        // kept for the home activity; no entry counts as not loading.
        Dialog dialog = ReflectionHelpers.<Map<?, Dialog>>getStaticField(LoadingDialog.class, "DIALOGS").get(home);
        return dialog != null && dialog.isShowing();
    }

    private static Intent nextIntent() {
        // Each call takes the next intent off Robolectric's record of started activities, so two
        // calls return two intents in start order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each row holds the key, the feature's reference, the expected screen class, the expected
     * page or tel: data, and from index 4 on the button ids tapped after opening.
     */
    @Test
    public void eachScreenLoadsItsPageOrStartsItsIntent() {
        // key, reference, screen, the page it loads (or the data of the intent it starts), buttons tapped on the way
        Object[][] walk = {
                {"about_us", PAGE + "about", AboutFragment.class, PAGE + "about"},
                {"cdhp_coach", PAGE + "coach", CoachWebFragment.class, PAGE + "coach"},
                {"find_a_dentist", PAGE + "dentist", DentistFragment.class, PAGE + "dentist"},
                {"find_a_doctor", PAGE + "doctor", FindDoctorFragment.class, PAGE + "doctor"},
                {"find_an_optician", PAGE + "optician", FindOpticianFragment.class, PAGE + "optician"},
                {"medical_research", PAGE + "research", MedicalResearchFragment.class, PAGE + "research"},
                {"rx_pricing", PAGE + "rx-pricing", RxPricingFragment.class, PAGE + "rx-pricing"},
                {"healthcare_101", PAGE + "hc101", HealthCareFragment.class, PAGE + "hc101"},
                {"find_price", PAGE + "prices", FindPriceFragment.class, PAGE + "prices"},
                {"visit_website", PAGE + "site", VisitWebsiteFragment.class, PAGE + "site"},
                {"chatbot", PAGE + "chat", VisitWebsiteFragment.class, PAGE + "chat"},
                {"discovery_benefits", "", DiscoveryBenefitsFragment.class, PAGE + "discovery-benefits"},
                {"pokitdok", "", PokitdocWebFragment.class, PAGE + "pokitdok"},
                {"terms_privacy", "", TermsOfUseFragment.class, PAGE + "terms", R.id.first_choice_btn},
                {"terms_privacy", "", PrivacyPolicyFragment.class, PAGE + "privacy-policy", R.id.second_choice_btn},
                {"rx", "", RxFragment.ShopLocallyFragment.class, PAGE + "rx-shop", R.id.first_choice_btn},
                {"rx", "", RxFragment.TrialFragment.class, PAGE + "rx-trial", R.id.second_choice_btn},
                {"save_dollar", "", BestDoctorsFragment.class, "tel:18005550101", R.id.best_doc_btn, R.id.phone_btn_best},
                {"save_dollar", "", TandemCareFragment.class, "tel:18005550102", R.id.tandem_care_btn, R.id.phone_btn_best},
                {"talk_to_a_doctor", "800-555-0199", TalkToDoctorFragment.class, "tel:8005550199", R.id.phone_call_doctor},
        };
        for (Object[] row : walk) {
            // terms_privacy, rx and save_dollar each have two rows; this check adds each key's
            // tile only once. On the first row employer is null, so the lookup is skipped.
            if (employer == null || employer.feature(employer.sideMenu, (String) row[0]) == null) {
                feature((String) row[0], (String) row[1]);
            }
        }
        // The two rx screens get their addresses from these employer settings, which is why the rx
        // rows have an empty reference.
        employer.settings.put("rx_shop_locally_url", PAGE + "rx-shop");
        employer.settings.put("rx_90days_trial_url", PAGE + "rx-trial");
        // Sign-in comes after every feature and setting is in place.
        signIn();

        for (Object[] row : walk) {
            String key = (String) row[0];
            // Taken before opening, because a key with two rows opens its tile twice and the
            // message count keeps growing.
            int before = shown("Note: " + key);
            Fragment screen = open(key);
            // After each tap currentFragment is read again, since a button can replace the screen.
            // For save_dollar, best_doc_btn opens BestDoctorsFragment and phone_btn_best is then
            // tapped on that screen.
            for (int i = 4; i < row.length; i++) {
                click(screen, (Integer) row[i]);
                screen = BaseActivity.currentFragment;
            }
            assertEquals(key, row[2], screen.getClass());
            String expected = (String) row[3];
            // Phone rows check the next started intent. For talk_to_a_doctor the reference
            // 800-555-0199 is expected as tel:8005550199, without dashes.
            if (expected.startsWith("tel:")) {
                assertEquals(key, expected, nextIntent().getDataString());
            } else {
                // An effectively final copy for the lambda, because screen is reassigned in the
                // loop.
                Fragment web = screen;
                // Polled, because some pages load only after the server replies.
                waitUntil(key + " to load " + expected, () -> expected.equals(loaded(web)));
            }
            // the tools screen does not read tools_active_message
            assertEquals(key + " shows its message once", before + (key.equals("save_dollar") ? 0 : 1), shown("Note: " + key));
        }
    }

    /**
     * The employer-level bswift link from the server is loaded, while ultipro's empty per-user
     * link makes the screen fall back to the tile's own reference.
     */
    @Test
    public void signOnLinkIsTheServersOrElseTheTilesAddress() {
        feature("bswift", PAGE + "bswift-home");
        feature("ultipro", PAGE + "ultipro-home");
        signIn();
        WebArea web = server.area(WebArea.class);
        web.setForEmployer("bswift", "E1", 200, PAGE + "bswift-sso");
        // Status 200 with an empty link is the case that must fall back to the tile's address.
        web.setForUser("ultipro", server.user("pat@acme.example"), 200, "");

        Fragment bswift = open("bswift");
        waitUntil("the bswift link", () -> (PAGE + "bswift-sso").equals(loaded(bswift)));
        Fragment ultipro = open("ultipro");
        waitUntil("the ultipro tile's address", () -> (PAGE + "ultipro-home").equals(loaded(ultipro)));
    }

    @Test
    public void refusedSignOnLinks() {
        feature("pokitdok", "");
        feature("discovery_benefits", "");
        signIn();
        WebArea web = server.area(WebArea.class);
        web.setForUser("pokitdok", server.user("pat@acme.example"), 500, null);
        // The sign-on area is keyed "discovery-benefits" with a hyphen, while the side-menu
        // feature key uses an underscore.
        web.setForUser("discovery-benefits", server.user("pat@acme.example"), 402, null);

        open("pokitdok");
        // A 500 reply shows only the generic error toast.
        waitUntil("the error toast", () -> home.getString(R.string.something_wrong_text).equals(lastToast()));

        // 402: the sign-in again dialog, whose OK opens the login screen
        open("discovery_benefits");
        waitUntil("the 402 dialog", () -> shown(home.getString(R.string.multi_login_text)) == 1);
        // The dialog just counted is the latest one shown, so its positive button is the OK being
        // tested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOnReplyAfterTheUserLeftIsDropped() {
        feature("pokitdok", "");
        signIn();
        // The stub server holds its reply to this request until the latch is counted down, so the
        // user leaves while the request is still open.
        CountDownLatch reply = hold("GET", "api/sso/pokitdok");
        Fragment pokitdok = open("pokitdok");
        // The WebView is kept before going back, because the fragment's view is torn down when the
        // user leaves.
        WebView page = pokitdok.requireView().findViewById(R.id.wv_base_webview);
        home.onBackPressed();
        reply.countDown();
        // Waits until every request has been answered, so the null check below cannot pass merely
        // because the reply has not arrived yet.
        waitUntil("the pokitdok reply", AppTest::requestsAnswered);
        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void visitWebsiteWithoutAFeatureKeyLoadsTheStoredAddress() {
        signIn();
        AppPreferences.getInstance().putString("visit_website_reference", PAGE + "site");
        // Built directly with empty arguments instead of through the side menu, so the screen has
        // no feature key and must fall back to the stored preference.
        VisitWebsiteFragment site = new VisitWebsiteFragment();
        site.setArguments(new Bundle());
        home.loadFragment("visit_website", "Site", "DashboardTile", site, true);
        // Draining the looper is enough here; no server call is needed before the load.
        idle();
        assertEquals(PAGE + "site", loaded(site));
    }

    @Test
    public void emptyAddressIsNotConfigured() {
        feature("find_a_dentist", "");
        feature("ultipro", "");
        feature("find_a_doctor", "");
        signIn();
        server.area(WebArea.class).setForUser("ultipro", server.user("pat@acme.example"), 200, "");
        String notConfigured = home.getString(R.string.service_not_configured);

        // The not-configured count grows through the test: 1 for the dentist screen, 2 after its
        // reload, 3 for ultipro, 4 for find-a-doctor.
        Fragment dentist = open("find_a_dentist");
        assertEquals(1, shown(notConfigured));
        click(dentist, R.id.reload_btn);
        assertEquals(2, shown(notConfigured));
        assertNull(loaded(dentist));

        // no link from the server and no address of the tile: OK leaves the screen
        open("ultipro");
        // The ultipro alert comes only after the sign-on reply, so it is polled.
        waitUntil("the ultipro alert", () -> shown(notConfigured) == 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(BaseActivity.currentFragment instanceof DashboardFragment);

        // the find-a-doctor page says so too, with no loading dialog left over it
        open("find_a_doctor");
        assertEquals(4, shown(notConfigured));
        assertFalse(loading());
    }

    @Test
    public void pdfOpensInTheViewerAndOfficeFilesOutside() {
        feature("find_price", PAGE + "formulary.pdf");
        feature("dynamic_idcard", PAGE + "card.doc");
        signIn();

        // A PDF reference is embedded, fully URL-encoded, as the url parameter of the hosted
        // document viewer.
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(PAGE + "formulary.pdf"),
                loaded(open("find_price")));
        open("dynamic_idcard");
        // A .doc reference does not load in the WebView; the screen starts an ACTION_VIEW intent.
        Intent office = nextIntent();
        assertEquals(Intent.ACTION_VIEW, office.getAction());
        assertEquals("https://m.goodrx.com/search", office.getDataString());
    }

    @Test
    public void mailLinksAndContactUsWriteAnEmail() {
        feature("about_us", PAGE + "about");
        feature("find_a_dentist", PAGE + "dentist");
        feature("contact_us", "");
        signIn();

        // the about page writes the mail itself
        WebView about = open("about_us").requireView().findViewById(R.id.wv_base_webview);
        // true means the WebView does not load the mailto link itself.
        assertTrue(shadowOf(about).getWebViewClient().shouldOverrideUrlLoading(about, "mailto:help@acme.example?subject=Plan"));
        Intent mail = nextIntent();
        // The about screen builds a send intent, taking the recipient from the link's address part
        // and the subject from its query.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"help@acme.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Plan", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // other pages hand the link to the mail app
        WebView dentist = open("find_a_dentist").requireView().findViewById(R.id.wv_base_webview);
        assertTrue(shadowOf(dentist).getWebViewClient().shouldOverrideUrlLoading(dentist, "mailto:help@acme.example"));
        mail = nextIntent();
        // Other pages pass the raw mailto link unchanged in an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@acme.example", mail.getDataString());

        // contact us writes to the address the launch reply gave (the splash screen stores it)
        AppPreferences.getInstance().putString("contact_us_reference_url", "care@acme.example");
        open("contact_us");
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"care@acme.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
