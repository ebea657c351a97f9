/*
 * Exercises the message hub end to end against the stub server: listing messages, opening one,
 * marking it read, refreshing, and a pushed message reaching the open app and its notification.
 * Most tests seed the server's MessagesArea through openHub, which signs in and switches the
 * bottom navigation to Messages. They then work the fragment in the main container through current
 * and tap. Read state is checked on the server's message maps through message. The unread count is
 * checked both in the stored preference that storedUnread reads and in the badge at bottom
 * navigation index 2. The push test instead drives the receiving service directly and follows its
 * notification through the splash and login screens.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.mukesh.OtpView;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.SplashActivity;
import com.rennetra.services.PushMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.MessagesArea;
import server.StubServer;
import util.AppPreferences;

/** The message hub: the list from the server, opening a message, a pushed message and its notification. */
public class MessagesTest extends AppTest {

    private static final String EMAIL = "pat@example.com";

    /**
     * Both are set by openHub or by the push test, and message reads through both, so they must be
     * set before it is used.
     */
    private MessagesArea messages;
    private StubServer.User pat;

    /** Signs in, puts the messages (title, address pairs) on the server and opens the hub. */
    private Activity openHub(String... titleAndUrl) {
        Activity home = signIn(EMAIL, "1234");
        messages = server.area(MessagesArea.class);
        pat = server.user(EMAIL);
        // Arguments come in pairs, so an odd count fails on the missing address. Each body is the
        // title with About prepended, so Office closed gets the body About Office closed.
        for (int i = 0; i < titleAndUrl.length; i += 2) {
            messages.add(pat, titleAndUrl[i], "About " + titleAndUrl[i], titleAndUrl[i + 1]);
        }
        // The hub is reached through the bottom navigation item titled Messages, found by title
        // rather than by position.
        for (int i = 0; i < BaseActivity.bottomNavigation.getMenu().size(); i++) {
            MenuItem item = BaseActivity.bottomNavigation.getMenu().getItem(i);
            if ("Messages".contentEquals(item.getTitle())) {
                BaseActivity.bottomNavigation.findViewById(item.getItemId()).performClick();
            }
        }
        // Waits for three things: the list fragment, the first seeded title (skipped when nothing
        // was seeded), and all server requests answered, so later counts are settled.
        waitUntil("the list", () -> current(home) instanceof NotificationListFragment
                && (titleAndUrl.length == 0 || texts(current(home).getView()).contains(titleAndUrl[0])) && requestsAnswered());
        return home;
    }

    /**
     * Static and package visible because other tests use it to find the current screen.
     */
    static Fragment current(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Taps the row of the list that shows this title, or its view of this id. */
    private static void tap(Activity home, String title, int id) {
        // A row is a touchable view holding more than one text, one of them the title. The first
        // such row wins. Id 0 clicks the row itself; any other id clicks that child view.
        for (View row : current(home).getView().getTouchables()) {
            if (texts(row).size() > 1 && texts(row).contains(title)) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The first of the user's server messages with this title. get throws if none matches.
     */
    private Map<String, Object> message(String title) {
        return messages.messages.get(pat.id).stream().filter(m -> title.equals(m.get("title"))).findFirst().get();
    }

    /**
     * A result of -1 means the app never stored a count.
     */
    private static int storedUnread() {
        return AppPreferences.getInstance().getInt("unread_count", -1);
    }

    @Test
    public void messagesOnTheServerAreListed() {
        Activity home = openHub("Open enrolment", "", "Office closed", "");
        assertTrue(texts(current(home).getView()).containsAll(List.of("About Open enrolment", "Office closed")));
        // Both seeded messages start unread, so the stored count and the Messages badge both read
        // 2.
        assertEquals(2, storedUnread());
        assertEquals(2, BaseActivity.bottomNavigation.getBadge(2).getNumber());
    }

    @Test
    public void theListLeavesNoCursorOpen() {
        // Collects StrictMode reports of leaked SQLite objects. Runnable::run delivers each report
        // on the thread that detects it, such as the finalizer, hence the concurrent list.
        List<String> leaks = new CopyOnWriteArrayList<>();
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> leaks.add(violation.getMessage())).build());
        try {
            openHub("Open enrolment", "");
            // Repeated collection and finalization give an unclosed cursor the chance to be
            // finalized and reported. The earlier policy is restored even if this throws.
            for (int i = 0; i < 5; i++) {
                System.gc();
                System.runFinalization();
            }
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        assertEquals(List.of(), leaks);
    }

    @Test
    public void openingAMessageMarksItReadAndLowersTheCount() {
        // Two unread messages, only the first with an address, so opening each one leads to a
        // different screen.
        Activity home = openHub("Open enrolment", "https://news.example/enrol", "Office closed", "");

        tap(home, "Open enrolment", 0);
        // A message with an address opens in the web page screen, which loads that address. The
        // unread count falls from 2 to 1 and the server marks the message read.
        waitUntil("the page", () -> current(home) instanceof NotificationDetailFragment && storedUnread() == 1 && requestsAnswered());
        assertEquals(1L, message("Open enrolment").get("is_read"));
        WebView page = current(home).getView().findViewById(R.id.wv_base_webview);
        assertEquals("https://news.example/enrol", shadowOf(page).getLastLoadedUrl());
        assertEquals(1, BaseActivity.bottomNavigation.getBadge(2).getNumber());

        home.onBackPressed();
        waitUntil("the list", () -> current(home) instanceof NotificationListFragment);
        // A message without an address opens in the plain message screen, showing title and body.
        // The count falls to 0 and the badge is removed.
        tap(home, "Office closed", 0);
        waitUntil("the message", () -> current(home) instanceof NotificationFragment && storedUnread() == 0);
        assertEquals(1L, message("Office closed").get("is_read"));
        assertTrue(texts(current(home).getView()).containsAll(List.of("Office closed", "About Office closed")));
        assertNull(BaseActivity.bottomNavigation.getBadge(2));
    }

    /** The push service's part: hands the server's message to the app's receiving service. */
    private static PushMessageService push(Map<String, Object> message) {
        // Builds a new service on each call and passes the server message's id, type, title and
        // body as data fields. The service is returned so the caller can go on to hand it a token.
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@push.example")
                .addData("id", (String) message.get("id"))
                .addData("messageType", (String) message.get("message_type"))
                .addData("title", (String) message.get("title"))
                .addData("message", (String) message.get("message")).build());
        return service;
    }

    @Test
    public void aPushedMessageAlertsTheOpenAppAndItsNotificationOpensItAfterTheLogin() {
        signIn(EMAIL, "1234");
        messages = server.area(MessagesArea.class);
        pat = server.user(EMAIL);
        messages.add(pat, "Open enrolment", "Starts Monday", "");
        // The second message is pushed while the app is open. The same service then receives a
        // device token, which must end up on the user's server record.
        push(messages.add(pat, "Benefits fair", "Thursday", "")).onNewToken("device-token-1");
        waitUntil("the alert", () -> "New Message".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Benefits fair", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The first posted notification carries the pushed body. Its content intent is replayed
        // into the splash screen as a tap would, and the NF flag must survive each step through
        // login.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Thursday", shadowOf(posted).getContentText().toString());
        Robolectric.buildActivity(SplashActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        Intent toLogin = nextStarted();
        assertTrue(toLogin.getBooleanExtra("NF", false));
        Activity login = launch(toLogin);
        ((OtpView) login.findViewById(R.id.password)).setText("1234");
        Intent toHome = nextStarted();
        assertTrue(toHome.getBooleanExtra("NF", false));
        Activity home = launch(toHome);

        // Home opens the pushed message itself and marks it read on the server. One message stays
        // unread, and the stored push id is reset.
        waitUntil("the receipt", () -> message("Benefits fair").get("is_read").equals(1L) && storedUnread() == 1 && requestsAnswered());
        assertTrue(current(home) instanceof NotificationFragment);
        assertEquals("", AppPreferences.getInstance().getString("push_notification_id", null));
        assertEquals("device-token-1", pat.deviceId);
        home.onBackPressed();
        waitUntil("the list", () -> current(home) instanceof NotificationListFragment
                && texts(current(home).getView()).contains("Open enrolment"));
        // The message that was not pushed stays unread.
        assertEquals(0L, message("Open enrolment").get("is_read"));
    }

    @Test
    public void markAsReadRefreshAndAnEndedSession() {
        Activity home = openHub("Open enrolment", "");
        // Tapping the row's read control marks the message read without leaving the list.
        tap(home, "Open enrolment", R.id.notification_row_read);
        waitUntil("the count", () -> storedUnread() == 0 && message("Open enrolment").get("is_read").equals(1L));
        assertTrue(current(home) instanceof NotificationListFragment);

        // a pull to refresh brings in what arrived since
        messages.add(pat, "Office closed", "Friday", "");
        SwipeRefreshLayout swipe = current(home).getView().findViewById(R.id.swipe_container);
        ((NotificationListFragment) current(home)).onRefresh();
        waitUntil("the new message", () -> texts(current(home).getView()).contains("Office closed") && storedUnread() == 1);
        assertFalse(swipe.isRefreshing());

        // with the session ended the fetch fails: the stored list stays, the spinner stops
        server.sessions.clear();
        ((NotificationListFragment) current(home)).onRefresh();
        waitUntil("the spinner to stop", () -> !swipe.isRefreshing());
        assertTrue(texts(current(home).getView()).contains("Office closed"));
    }

    @Test
    public void aSurveyOpensInTheBrowserAndATypeZeroPushIsNotOpened() {
        Activity home = openHub("Survey", "https://www.surveymonkey.com/r/abc");
        // A browser activity is registered for exactly this view intent, and earlier started
        // activities are cleared, so nextStarted returns only what the tap starts.
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "com.browser.example";
        browserApp.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.surveymonkey.com/r/abc")), browserApp);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(home, "Survey", 0);
        Intent browser = nextStarted();
        // The app wraps the view intent in a chooser whose inner intent carries the link. The
        // message is still marked read on the server.
        assertEquals(Intent.ACTION_CHOOSER, browser.getAction());
        assertEquals("https://www.surveymonkey.com/r/abc",
                ((Intent) browser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        waitUntil("the receipt", () -> message("Survey").get("is_read").equals(1L));

        // A message with notification type 0 is stored as the pending push id, and home is
        // launched with the NF flag. The app shows the list instead of opening the message, and
        // the message stays unread.
        Map<String, Object> quiet = messages.add(pat, "Quiet", "Silent", "");
        quiet.put("notification_type", "0");
        AppPreferences.getInstance().putString("push_notification_id", (String) quiet.get("id"));
        Activity launched = launch(new Intent(home, BaseActivity.class).putExtra("NF", true));
        waitUntil("the list", () -> current(launched) instanceof NotificationListFragment
                && texts(current(launched).getView()).contains("Quiet"));
        assertEquals(0L, quiet.get("is_read"));
    }
}
