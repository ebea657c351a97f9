package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.material.tabs.TabLayout;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import network.ApiRequest;

import server.ConsentArea;
import server.StubServer;
import server.WellnessArea;
import util.AppPreferences;
import util.AppUtils;

/** The wellness screen from the dashboard tile: its three leaderboards, arrows, consent and Fit connection. */
public class WellnessTest extends WellnessScreens {

    /**
     * Every expected date in a test is derived from this single value, read when the test instance
     * is created.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void eachPeriodRanksTheStepsTheAppUploaded() throws Exception {
        StubServer.User ann = user("ann@example.com", "Ann", LocalDate.of(2020, 1, 1));
        StubServer.User bob = user("bob@example.com", "Bob", LocalDate.of(2020, 1, 1));
        // Put straight on the server for yesterday, bypassing any upload from the device.
        server.area(WellnessArea.class).recordSteps(ann, today.minusDays(1), 5000);

        // Recorded in the device's Fit history at the current time, so the app uploads it as
        // today's total.
        HistoryClient.recordSteps("ann@example.com", System.currentTimeMillis(), 4200);
        googleAccount("ann@example.com");
        openWellness("ann@example.com");
        waitUntil("Ann's steps uploaded", () -> Long.valueOf(4200).equals(stepsOnServer(ann, today)));

        // Switches devices so Bob's sign-in does not see Ann's account, history or screens.
        newDevice();
        HistoryClient.recordSteps("bob@example.com", System.currentTimeMillis(), 6100);
        googleAccount("bob@example.com");
        WellnessFragment wellness = openWellness("bob@example.com");
        waitUntil("Bob's steps uploaded", () -> Long.valueOf(6100).equals(stepsOnServer(bob, today)));
        StepsLeaderboardFragment daily = page(wellness, StepsLeaderboardFragment.class);
        // Refreshing fetches the daily list again after Bob's upload is on the server.
        pullToRefresh(daily);
        // The signed-in user is shown as "You", and step counts use comma thousands separators.
        waitUntil("the daily list", () -> rows(daily).equals(Arrays.asList("1 You 6,100", "2 Ann 4,200")));

        // Ann's steps of yesterday count in this week and month unless today began them
        TabLayout tabs = wellness.requireView().findViewById(R.id.tabs2);
        // Tab 1 is the weekly page and tab 2 the monthly page.
        tabs.getTabAt(1).select();
        WeeklyLeaderboardFragment weekly = page(wellness, WeeklyLeaderboardFragment.class);
        // Yesterday's 5000 adds to Ann's 4200 today, giving 9,200, which outranks Bob's 6,100. On
        // a Monday yesterday falls in the previous week, so only Ann's 4,200 counts and Bob ranks
        // first.
        List<String> week = today.getDayOfWeek() != DayOfWeek.MONDAY ? Arrays.asList("1 Ann 9,200", "2 You 6,100")
                : Arrays.asList("1 You 6,100", "2 Ann 4,200");
        waitUntil("the weekly list", () -> rows(weekly).equals(week));
        TextView label = wellness.requireView().findViewById(R.id.date_time_tv);
        // with(MONDAY) gives the Monday of the current week; on a Wednesday it is two days back,
        // and the label runs to the Sunday six days later.
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        assertEquals(monday + " – " + monday.plusDays(6), label.getText().toString());

        tabs.getTabAt(2).select();
        MonthlyPageFragment monthly = page(wellness, MonthlyPageFragment.class);
        // The same reasoning applies per month: on the first of a month, yesterday belongs to the
        // previous month.
        List<String> month = today.getDayOfMonth() != 1 ? Arrays.asList("1 Ann 9,200", "2 You 6,100")
                : Arrays.asList("1 You 6,100", "2 Ann 4,200");
        waitUntil("the monthly list", () -> rows(monthly).equals(month));
        assertEquals(today.format(DateTimeFormatter.ofPattern("MMMM yyyy")), label.getText().toString());
    }

    @Test
    public void theServersConsentSetsTheJoinDateTheArrowsStopAt() {
        StubServer.User ann = user("ann@example.com", "Ann", null);
        signIn("ann@example.com", PIN);
        // The default is true, so reading false proves the app stored false for a user who has not
        // consented.
        assertFalse(AppPreferences.getInstance().getBoolean("wellnessConsent", true));
        // Ann consents on another device, two days ago
        server.area(ConsentArea.class).consent.put(ann.id, true);
        server.area(ConsentArea.class).joinDate.put(ann.id, today.minusDays(2).toString());

        WellnessFragment wellness = openWellness("ann@example.com");
        // The join date is stored as the value parseDate gives for its ISO text, and is compared
        // the same way.
        waitUntil("the consent stored", () -> AppPreferences.getInstance().getBoolean("wellnessConsent", false)
                && AppPreferences.getInstance().getLong("wellness_join_date", 0) == AppUtils.parseDate(today.minusDays(2).toString()));
        TextView label = wellness.requireView().findViewById(R.id.date_time_tv);
        // Three taps against only two earlier days, so the label must stop at the join date.
        for (int i = 0; i < 3; i++) {
            wellness.previousButton.performClick();
        }
        // The daily label is the full weekday, month name, day and year.
        assertEquals(day(today.minusDays(2)), label.getText().toString());
        assertFalse(wellness.previousButton.isEnabled());
        for (int i = 0; i < 3; i++) {
            wellness.nextButton.performClick();
        }
        assertEquals(day(today), label.getText().toString());
        assertFalse(wellness.nextButton.isEnabled());
        assertTrue(wellness.previousButton.isEnabled());
    }

    @Test
    public void withoutConsentNoStepsAreUploaded() throws Exception {
        StubServer.User cy = user("cy@example.com", "Cy", null);
        StubServer.User bob = user("bob@example.com", "Bob", today);

        HistoryClient.recordSteps("cy@example.com", System.currentTimeMillis(), 3000);
        googleAccount("cy@example.com");
        WellnessFragment wellness = openWellness("cy@example.com");
        // get() blocks on the work query; an empty list means no sync work was ever queued for the
        // user who did not consent.
        assertTrue(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("wellness_sync").get().isEmpty());
        StepsLeaderboardFragment daily = page(wellness, StepsLeaderboardFragment.class);
        waitUntil("the empty text", () -> texts(daily.requireView()).contains("No steps recorded for this period yet."));

        // Bob joined today: the arrows have nowhere to go
        newDevice();
        HistoryClient.recordSteps("bob@example.com", System.currentTimeMillis(), 6100);
        googleAccount("bob@example.com");
        wellness = openWellness("bob@example.com");
        // With a join date of today, the first and last days are the same, so both arrows are
        // disabled.
        assertFalse(wellness.previousButton.isEnabled());
        assertFalse(wellness.nextButton.isEnabled());
        waitUntil("Bob's steps uploaded", () -> Long.valueOf(6100).equals(stepsOnServer(bob, today)));
        StepsLeaderboardFragment bobsDaily = page(wellness, StepsLeaderboardFragment.class);
        pullToRefresh(bobsDaily);
        waitUntil("the daily list", () -> rows(bobsDaily).equals(Collections.singletonList("1 You 6,100")));
        // Checked after Bob's upload, so Cy's history had every chance to be synced and was not.
        assertNull(stepsOnServer(cy, today));
    }

    @Test
    public void theDailyPageConnectsGoogleFit() {
        user("eve@example.com", "Eve", LocalDate.of(2020, 1, 1));
        Activity home = signIn("eve@example.com", PIN);
        openWellness(home);
        // Without location permission, the first visit asks for it, and OK sends a permission
        // request with code 2.
        dialog("Count your steps").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the permission request", () -> shadowOf(home).getLastRequestedPermission() != null);
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // permissions granted and Fit installed, the next visit asks for Fit itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A bare package record is enough for the package manager to report the Fit app as
        // installed.
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
        // Waits for the first visit's replies so none arrives after going back.
        waitUntil("the leaderboard's reply", AppTest::requestsAnswered);
        home.onBackPressed();
        openWellness(home);
        // With permission granted and Fit installed, OK starts Play services' sign-in activity
        // instead of asking for permissions.
        dialog("Connect Google Fit").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInHubActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSessionEndedElsewhereStopsTheRefreshAndSaysSo() throws Exception {
        StubServer.User ann = user("ann@example.com", "Ann", LocalDate.of(2020, 1, 1));
        WellnessFragment wellness = openWellness("ann@example.com");
        StepsLeaderboardFragment daily = page(wellness, StepsLeaderboardFragment.class);
        waitUntil("the empty text", () -> texts(daily.requireView()).contains("No steps recorded for this period yet."));

        // Opens another session for Ann on the stub server, so the refresh request is refused as a
        // session ended elsewhere.
        server.openSession(ann);
        pullToRefresh(daily);
        AlertDialog alert = dialog(wellness.getString(R.string.app_name));
        SwipeRefreshLayout refresh = daily.requireView().findViewById(R.id.swipe_leaderboard_container);
        // The failed reply must also turn off the swipe spinner.
        assertFalse(refresh.isRefreshing());
        assertEquals(wellness.getString(R.string.multi_login_alert), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theArrowsGoBackToAJoinOfTheYearBefore() {
        // Joined one year minus one week ago, so last week and last month are both after the join
        // date and can be reached.
        user("ann@example.com", "Ann", today.minusYears(1).plusWeeks(1));
        WellnessFragment wellness = openWellness("ann@example.com");
        // The arrows depend on the stored join date, so the test waits for it before tapping.
        waitUntil("the join date stored", () -> AppPreferences.getInstance().getLong("wellness_join_date", 0) != 0);
        TextView label = wellness.requireView().findViewById(R.id.date_time_tv);
        TabLayout tabs = wellness.requireView().findViewById(R.id.tabs2);
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        tabs.getTabAt(1).select();
        waitUntil("this week", () -> label.getText().toString().startsWith(monday.toString()) && requestsAnswered());
        wellness.previousButton.performClick();
        // Last week runs from the previous Monday to the Sunday just before this Monday.
        assertEquals(monday.minusWeeks(1) + " – " + monday.minusDays(1), label.getText().toString());
        assertTrue(wellness.nextButton.isEnabled());

        DateTimeFormatter month = DateTimeFormatter.ofPattern("MMMM yyyy");
        tabs.getTabAt(2).select();
        waitUntil("this month", () -> label.getText().toString().equals(today.format(month)) && requestsAnswered());
        wellness.previousButton.performClick();
        assertEquals(today.minusMonths(1).format(month), label.getText().toString());
        assertTrue(wellness.nextButton.isEnabled());
    }

    @Test
    public void theLeaderboardsGoOnAfterARotation() {
        user("ann@example.com", "Ann", LocalDate.of(2020, 1, 1));
        Activity home = signIn("ann@example.com", PIN);
        openWellness(home);
        waitUntil("the replies", AppTest::requestsAnswered);
        // recreate replaces the activity, so the old home no longer shows the screen.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's controller now holds the new activity instance, read from the shadow's
        // private field.
        Activity rotated = ReflectionHelpers.<ActivityController<?>>getField(shadowOf(home), "controller").get();
        WellnessFragment wellness = screen(rotated, WellnessFragment.class);
        ((TabLayout) wellness.requireView().findViewById(R.id.tabs2)).getTabAt(1).select();
        wellness.previousButton.performClick();
        WeeklyLeaderboardFragment weekly = page(wellness, WeeklyLeaderboardFragment.class);
        waitUntil("last week's list", () -> texts(weekly.requireView()).contains("No steps recorded for this period yet.")
                && requestsAnswered());
    }

    @Test
    public void belowApi26TheWeeklyRangeIsTheSameWeek() {
        WeeklyLeaderboardFragment weekly = new WeeklyLeaderboardFragment();
        String lastWeek = weekly.getWeekStartDate(-1) + " " + weekly.getWeekEndDate(-1);
        // API 25 takes the pre-API 26 path, which must give the same last-week range as the run
        // above.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            assertEquals(lastWeek, weekly.getWeekStartDate(-1) + " " + weekly.getWeekEndDate(-1));
        } finally {
            // Sets the level to VANILLA_ICE_CREAM so later tests in the same run do not see the
            // lowered value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void leavingBeforeALeaderboardRepliesIsQuiet() throws Exception {
        user("ann@example.com", "Ann", LocalDate.of(2020, 1, 1));
        Activity home = signIn("ann@example.com", PIN);
        WellnessFragment wellness = openWellness(home);
        StepsLeaderboardFragment daily = page(wellness, StepsLeaderboardFragment.class);
        waitUntil("the daily page's replies", AppTest::requestsAnswered);
        pullToRefresh(daily);
        // Repeated below for the weekly page; after both, the app must be back on the dashboard
        // without a crash.
        backBeforeTheReplies(home);

        wellness = openWellness(home);
        ((TabLayout) wellness.requireView().findViewById(R.id.tabs2)).getTabAt(1).select();
        WeeklyLeaderboardFragment weekly = page(wellness, WeeklyLeaderboardFragment.class);
        waitUntil("the weekly page's replies", AppTest::requestsAnswered);
        pullToRefresh(weekly);
        backBeforeTheReplies(home);
        assertTrue(MessagesTest.current(home) instanceof DashboardFragment);
    }

    /** Goes back from the wellness screen once its requests are done but before the app has handled their replies. */
    private static void backBeforeTheReplies(Activity home) throws InterruptedException {
        // Allows ten seconds; the assertion fails the test once that passes.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(10);
            assertTrue("the replies", System.currentTimeMillis() < deadline);
        } while (busy() || shadowOf(Looper.getMainLooper()).isIdle());
        // Going back first, then draining the looper, runs the queued replies after the wellness
        // screen is gone.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        // Reads the private static EXECUTOR pools of both request classes; getActiveCount is the
        // number of threads running a task right now.
        return ReflectionHelpers.<ThreadPoolExecutor>getStaticField(APIBaseClass.class, "EXECUTOR").getActiveCount() > 0
                || ReflectionHelpers.<ThreadPoolExecutor>getStaticField(ApiRequest.class, "EXECUTOR").getActiveCount() > 0;
    }

    private static AlertDialog dialog(String title) {
        AlertDialog[] shown = new AlertDialog[1];
        // Polls until the latest alert is showing and has this exact title, then returns it.
        waitUntil("the dialog " + title, () -> (shown[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null
                && shown[0].isShowing() && title.contentEquals(shadowOf(shown[0]).getTitle()));
        return shown[0];
    }

    private static String day(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy"));
    }
}
