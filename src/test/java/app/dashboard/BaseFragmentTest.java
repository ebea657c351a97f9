/*
 * Robolectric tests that sign in to the home shell against AppTest's server and check how the
 * fragments react to request errors, to resume, and to the rating prompt. Some tests call
 * onApiError directly with a ConnectionResponse. Others hold a server reply with a latch until the
 * user has left a screen, then release it and wait until every request is answered. settle
 * advances both the main looper and real time, so that background request threads and posted UI
 * work both make progress. Toasts, dialogs and started activities are read through the Robolectric
 * shadows.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ScreenTimerActivity;
import com.tarento.android.bean.ConnectionResponse;

import server.AuthArea;
import util.AppPreferences;

/** BaseFragment under the screens of the home shell: its error handling and its resume prompts. */
public class BaseFragmentTest extends AppTest {

    private static final String EMAIL = "pat@acme.example";

    /**
     * A null employer means a default "E1" employer is added before signing in; a non-null one is
     * taken as already added, as in askedForARating with its feedback settings.
     */
    private BaseActivity home(AuthArea.Employer employer) {
        if (employer == null) {
            employer = server.area(AuthArea.class).addEmployer("E1", "Acme");
        }
        return (BaseActivity) signIn(EMAIL, "1234");
    }

    /** Lets the request threads, the timers and the main looper run for a while. */
    private static void settle(long millis) {
        // Runs in 50 ms rounds: settle(100) runs two rounds, settle(300) six, and settle(120)
        // three, because t takes the values 0, 50 and 100. Each round idles the main looper for 50
        // ms of virtual time and then sleeps 50 ms of real time for the other threads.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back, and the loop goes on with the remaining rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void errorsShowOfflineTimeoutSessionOrTheServersMessage() {
        BaseActivity home = home(null);
        DashboardFragment dashboard = (DashboardFragment) BaseActivity.currentFragment;
        String offline = home.getString(R.string.network_problem);

        // As the assertions check, status 1004 is expected to bring the network_problem toast and
        // 1007 the server_error toast.
        dashboard.onApiError(null, new ConnectionResponse(1004, "no route", null));
        settle(100);
        assertTrue(ShadowToast.showedToast(offline));

        dashboard.onApiError(null, new ConnectionResponse(1007, "timed out", null));
        settle(100);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.server_error)));

        // For a server status, the toast is expected to carry the body's "message" field, not the
        // status text.
        dashboard.onApiError(null, new ConnectionResponse(500, "Internal Server Error",
                "{\"status_code\":500,\"message\":\"Plans are being updated\"}"));
        settle(100);
        assertTrue(ShadowToast.showedToast("Plans are being updated"));

        // While the timeout dialog is up, offline is not announced twice: the plain toast stands.
        ShadowToast.reset();
        ScreenTimerActivity.networkDialogShown = true;
        dashboard.onApiError(null, new ConnectionResponse(1004, "no route", null));
        settle(100);
        assertFalse(ShadowToast.showedToast(offline));
        assertTrue(ShadowToast.showedToast("no route"));

        // A 402 is expected to show an alert whose message is multi_login_alert.
        dashboard.onApiError(null, new ConnectionResponse(402, "elsewhere", null));
        settle(100);
        assertEquals(home.getString(R.string.multi_login_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resumeWelcomesOnceAndWarnsWhenOffline() {
        BaseActivity home = home(null);
        // The first sign-in with this email is expected to show the welcome toast and to record
        // NEW_USER_<email>.
        assertTrue(ShadowToast.showedToast(home.getString(R.string.util_welcome_text)));
        assertTrue(AppPreferences.getInstance().getBoolean("NEW_USER_" + EMAIL, false));

        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtils.isNetworkAvailable returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The bottom navigation view with id 3 is expected to open BenefitsCardFragment, as the
        // next assertion checks.
        BaseActivity.bottomNavigation.findViewById(3).performClick();
        settle(300);
        assertTrue(BaseActivity.currentFragment instanceof BenefitsCardFragment);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.network_problem)));
        // The welcome is not repeated, because NEW_USER_<email> was already set at sign-in.
        assertFalse(ShadowToast.showedToast(home.getString(R.string.util_welcome_text)));
    }

    @Test
    public void repliesAfterTheUserLeftTheBenefitsCardShowNothing() {
        BaseActivity home = home(null);
        // The reply to GET api/benefits-card is held until this latch is counted down, so it can
        // arrive after the user has left.
        CountDownLatch reply = hold("GET", "api/benefits-card");
        BaseActivity.bottomNavigation.findViewById(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BenefitsCardFragment card = (BenefitsCardFragment) BaseActivity.currentFragment;
        // Back is pressed before the reply is released; the test then waits until every request
        // has been answered.
        home.onBackPressed();
        reply.countDown();
        waitUntil("the benefits card reply", AppTest::requestsAnswered);

        // neither does a lost connection or a timeout reported then
        card.onApiError(null, new ConnectionResponse(1004, "no route", null));
        card.onApiError(null, new ConnectionResponse(1007, "timed out", null));
        settle(100);
        assertFalse(ShadowToast.showedToast(home.getString(R.string.network_problem)));
        assertFalse(ShadowToast.showedToast(home.getString(R.string.server_error)));
    }

    /** Signs in, calls from Talk to a doctor and comes back to the dashboard, which asks for a rating. */
    private BaseActivity askedForARating() {
        AuthArea.Employer employer = server.area(AuthArea.class).addEmployer("E1", "Acme");
        // These two employer settings are what the test relies on to make the dashboard offer a
        // rating.
        employer.settings.put("show_feedback", true);
        employer.settings.put("feedback_version", 0L);
        BaseActivity home = home(employer);

        // "Not now" on the dashboard's tour welcome marks every tour as seen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Clicks the negative button of every dialog still showing that has one.
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_negative) != null) {
                dialog.findViewById(R.id.btn_negative).performClick();
            }
        }
        tapText(home.findViewById(R.id.container_body), "Talk to a doctor");
        settle(300);
        assertTrue(BaseActivity.currentFragment instanceof TalkToDoctorFragment);
        home.findViewById(R.id.phone_call_doctor).performClick();
        // getNextStartedActivity also takes the dial intent off the queue, so the later null check
        // in ratingYesAfterTheUserLeftOpensNothing starts from an empty queue.
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());

        home.onBackPressed();
        settle(300);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.app_rater_message), shadowOf(prompt).getMessage().toString());
        return home;
    }

    @Test
    public void ratingPromptsNoOpensFeedback() {
        askedForARating();
        // The negative button is expected to open FeedbackFragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertTrue(BaseActivity.currentFragment instanceof FeedbackFragment);
    }

    @Test
    public void ratingYesAfterTheUserLeftOpensNothing() {
        BaseActivity home = askedForARating();
        // The reply to POST api/feedback is held until the dashboard has been removed.
        CountDownLatch reply = hold("POST", "api/feedback");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dashboard = home.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // commitNow removes the dashboard synchronously, so it is already gone when the reply is
        // released.
        home.getSupportFragmentManager().beginTransaction().remove(dashboard).commitNow();
        reply.countDown();
        waitUntil("the feedback reply", AppTest::requestsAnswered);
        // Null means no activity was started after the feedback reply; the dial intent was
        // consumed earlier.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Clicks the nearest clickable view around the TextView showing {@code text}. */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        // Climbs the parents until one has a click listener. If the text is not found, or no
        // ancestor is clickable, the test fails with an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters with any CharSequence, so styled text matches too. The
        // search is depth-first, and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
