/*
 * Hosts the wellness leaderboard: three tabs (daily, weekly and monthly at positions 0 to 2,
 * tracked in tabType) in a ViewPager, with previous and next arrows that shift currentPosition, a
 * signed page offset where 0 is the current period. Each arrow press checks canGoForward and
 * canGoBack against today and the stored wellness_join_date. changePage then moves the offset,
 * rewrites the date label and asks the page fragment for the current tab to reload. The instance,
 * pager and currentPosition are static, so all callers share one fragment and one offset, and
 * onCreate resets the offset and the consent flag. Replies to request 64 update the
 * wellnessConsent preference and the stored join date.
 */
package app.dashboard;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ConsentResponse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Weeks;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import listener.NotificationActionListener;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.WeekCalculator;

import network.ApiResponse;

public class WellnessFragment extends BaseFragment implements NotificationActionListener, View.OnClickListener {

    /**
     * Shared page offset: 0 is the current period and each previous press subtracts one. It
     * survives fragment recreation until onCreate resets it.
     */
    static int currentPosition = 0;

    /**
     * Value written to wellnessConsent when a reply to request 63 or 65 succeeds.
     */
    private boolean consentFlag = false;
    /**
     * tabType selects the unit (0 daily, 1 weekly, 2 monthly) used for labels and navigation
     * checks; previousTab is the tab left behind, used by logPageEvent.
     */
    int previousTab = 0, tabType = 0;
    /**
     * Passed to the pager adapter and to the page fragments' getInstance; onCreate resets it to
     * false.
     */
    public static boolean consentGiven = false;
    private TabLayout tabLayout;
    ImageView previousButton, nextButton;
    TextView dateLabel;
    private LeaderboardPagerAdapter pagerAdapter;
    private String featureName;
    /**
     * Static and set in onCreateView; onCreate uses it only if an earlier view left one behind.
     */
    static ViewPager pager;
    private ConsentResponse consentResponse;


    private static WellnessFragment instance = null;

    public WellnessFragment() {
    }


    public static int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Returns the one shared fragment and creates it when there is none (on the first call, or
     * after onDestroy released it); this is the only way other code here obtains one.
     */
    public static WellnessFragment getInstance() {
        try {
            if (instance == null) {
                instance = new WellnessFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }


    /**
     * Logs a screen change from the title of tab previousTab to the title of tab tabType. It is
     * skipped when there is no adapter or the activity is finishing, and any failure, such as a
     * null title, is only printed.
     */
    final void logPageEvent() {
        try {
            if (pager != null && pager.getAdapter() != null) {
                CharSequence from_page = pager.getAdapter().getPageTitle(previousTab);
                CharSequence to_page = pager.getAdapter().getPageTitle(tabType);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AnalyticsLogger.logScreenChange(getActivity(), "wellness", to_page.toString(), from_page.toString(), "ButtonClick", BaseFragment.elapsedSinceResume());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True while the shown period lies before the current one, so moving forward is possible
    final boolean canGoForward() {
        // Weekly example in week 20: an offset of -2 gives week 18, which is below 20, so the flag
        // stays false and the method returns true; an offset of 0 gives 20 >= 20, so it returns
        // false. A tabType above 2 returns false directly, while an exception leaves the flag
        // false and so returns true.
        boolean startdate_issue = false;
        try {
            if (tabType == 0) {
                // On the daily tab only the offset is compared: negative offsets return true, and
                // 0 or more return false.
                startdate_issue = currentPosition >= 0;
            } else if (tabType == 1) {
                int current_week = weekOfYear(0);
                int weekOfYear = weekOfYear(currentPosition);
                startdate_issue = weekOfYear >= current_week;
            } else if (tabType == 2) {
                int month_num = monthNumber(0);
                int monthOfYear = monthNumber(currentPosition);
                startdate_issue = monthOfYear >= month_num;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !startdate_issue;
    }

    /**
     * Adds the offset to the current week number with no year arithmetic: in week 2 an offset of
     * -3 yields -1. Weeks start on Monday here, while the minimal number of days in the first week
     * comes from the default locale.
     */
    public int weekOfYear(int offset) {
        int week = 0;
        try {
            Locale locale = Locale.getDefault();
            Calendar cal = GregorianCalendar.getInstance(locale);
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            week = cal.get(Calendar.WEEK_OF_YEAR) + offset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return week;
    }

    /**
     * Week of an epoch-millisecond time on weekOfYear's scale: the current week number less the
     * whole weeks, Monday to Sunday, from that time's week to the current one, so that weeks of
     * earlier years go on below 1. The preference default of 0 maps to the week of the epoch.
     */
    public int weekOfJoin(long joinDate) {
        int weekNumber = 0;
        try {
            Timestamp timestamp = new Timestamp(joinDate);
            Date date = new Date(timestamp.getTime());
            weekNumber = weekOfYear(0) - Weeks.weeksBetween(
                    new DateTime(date).withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay(),
                    DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay()).getWeeks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weekNumber;
    }

    /**
     * Returns the current month as 1 to 12 plus the offset, without wrapping: in March (3) an
     * offset of -4 gives -1. Setting the first day of the week has no effect on the month.
     */
    public int monthNumber(int offset) {
        int monthNumber = 0;
        try {
            Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            monthNumber = cal.get(Calendar.MONTH) + 1 + offset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monthNumber;
    }

    /**
     * Month of an epoch-millisecond time on monthNumber's scale: 1 to 12 in the current year, 12
     * less for each year before it, so November of last year gives -1.
     */
    public int monthOfJoin(long joinDate) {
        int monthNumber = 0;
        try {
            Timestamp timestamp = new Timestamp(joinDate);
            Date date = new Date(timestamp.getTime());
            Locale locale = Locale.getDefault();
            Calendar cal = GregorianCalendar.getInstance(locale);
            cal.setTime(date);
            monthNumber = cal.get(Calendar.MONTH) + 1
                    + 12 * (cal.get(Calendar.YEAR) - GregorianCalendar.getInstance(locale).get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monthNumber;
    }


    /**
     * Decides whether the previous arrow may move back. started marks the shown period at or
     * before the join period, and reachedStartDate marks it after the current one; either one
     * blocks. Monthly example in June with a join month of March: an offset of -2 gives 4, which
     * is not <= 3 and not > 6, so the result is true; an offset of -3 gives 3 <= 3, so it is
     * false. An unknown tab returns false, while an exception returns true.
     */
    final boolean canGoBack() {
        boolean started = false;
        long joinDate = 0;
        boolean navigate = false;
        boolean reachedStartDate = false;
        try {
            joinDate = AppPreferences.getInstance().getLong("wellness_join_date", 0L);

            if (tabType == 1) {
                int current_week = weekOfYear(0);
                int weekOfYear = weekOfYear(currentPosition);
                int weekOfJoin = weekOfJoin(joinDate);
                started = weekOfYear <= weekOfJoin;
                reachedStartDate = weekOfYear > current_week;
            } else if (tabType == 2) {
                int month_num = monthNumber(0);
                int monthOfYear = monthNumber(currentPosition);
                int monthOfJoin = monthOfJoin(joinDate);

                started = monthOfYear <= monthOfJoin;
                reachedStartDate = monthOfYear > month_num;
            } else if (tabType == 0) {
                long startDateTimeStamp = joinDateOf(currentPosition);
                // On the daily tab, any positive offset blocks, and so does a join time at or
                // after the timestamp joinDateOf gives for the shown offset.
                started = currentPosition > 0 || (joinDate >= startDateTimeStamp);
                reachedStartDate = false;
            } else {
                return false;
            }
            navigate = started || reachedStartDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !navigate;
    }


    /**
     * Returns 0 when the date computation throws. In canGoBack that makes joinDate >= 0 true for
     * any stored join date that is not negative, which blocks navigation.
     */
    private long joinDateOf(int position) {
        long timeStamp = 0;
        try {
            DateTime dateTime;
            dateTime = DateTime.now().plusDays(position).withTimeAtStartOfDay();
            timeStamp = dateTime.getMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every creation resets the shared offset, the tab and the consent flag. The tab then
        // comes from the page_indicator_pos argument, defaulting to 0, and previousTab becomes 0
        // because tabType was just reset.
        previousTab = 0;
        tabType = 0;
        currentPosition = 0;
        consentGiven = false;
        Bundle args = getArguments();

        if (args != null) {
            previousTab = tabType;
            tabType = args.getInt("page_indicator_pos", 0);
        }

        // A pager left from an earlier view is moved to the tab at once; onCreateView does the
        // same for a new pager.
        if (pager != null) {
            pager.setCurrentItem(tabType);
        }
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        updateTitle2();
        // Both arrows are disabled while today is at or before the stored join date. A missing
        // join date reads as 0, which enables them.
        long joinDate = AppPreferences.getInstance().getLong("wellness_join_date", 0L);
        long today = AppUtils.parseDate(AppUtils.getCurrentDate());
        if (today <= joinDate) {//disable both buttons if user is new user
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        } else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
        loadStats();
        consentResponse = new ConsentResponse(requireActivity(), false, true);
        consentResponse.execute(64, this);

    }


    /**
     * Always writes the daily label for currentPosition, whichever tab is selected. The activity
     * cast sits inside the try, so a host that is not a BaseActivity only prints the exception.
     */
    private void updateTitle() {
        try {
             featureName = "wellness";
            dateLabel.setText(timeLabel(currentPosition));
            this.applyToolbarWithTitle(featureName, false, true, false, false, true, ContextCompat.getDrawable(requireActivity(), R.color.lighter_grey));
            ((BaseActivity) getActivity()).setMenuEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills placeholder_week with the start and end dates for the offset; returns an empty string
     * on failure.
     */
    final String weekLabel(int position) {
        String label = "";
        try {
            String startDate = weekStartDate(position);
            String endDate = weekEndDate(position);
            label = String.format(Locale.getDefault(), getString(R.string.placeholder_week), startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Fills placeholder_month with month and year as read from the date object for the offset;
     * returns an empty string on failure.
     */
    final String monthLabel(int position) {
        String label = "";
        try {
            DateTime dateTime;
            dateTime = DateTime.now().plusMonths(position);
            String month = dateTime.monthOfYear().getAsText(Locale.getDefault());
            dateTime.getDayOfMonth();
            int year = dateTime.getYear();
            label = String.format(Locale.getDefault(), getString(R.string.placeholder_month), month, year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Fills placeholder_time with day, month, date_of_month and year, in that order, for the
     * offset; returns an empty string on failure.
     */
    final String timeLabel(int position) {
        String label = "";
        try {
            DateTime dateTime;
            dateTime = DateTime.now().plusDays(position);
            String day = dateTime.dayOfWeek().getAsText(Locale.getDefault());
            String month = dateTime.monthOfYear().getAsText(Locale.getDefault());
            int date_of_month = dateTime.getDayOfMonth();
            int year = dateTime.getYear();
            label = String.format(Locale.getDefault(), getString(R.string.placeholder_time), day, month, date_of_month, year);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }


    /**
     * Posts LoadStatsRunnable only while the activity is alive; runOnUiThread runs it at once when
     * the caller is already on the UI thread.
     */
    public void loadStats() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                requireActivity().runOnUiThread(new LoadStatsRunnable(this));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Moves the offset by one per arrow press, then relabels and reloads only the page fragment
     * for the current tab. Example on the weekly tab at offset 0: previous gives -1, the label
     * comes from weekLabel(-1) and WeeklyLeaderboardFragment reloads.
     */
    private void changePage(View startBtn) {
        if (startBtn.getId() == R.id.previous_btn) {
            currentPosition -= 1;
        } else if (startBtn.getId() == R.id.next_btn) {
            currentPosition += 1;
        }

        if (tabType == 1) {
            dateLabel.setText(weekLabel(currentPosition));
            WeeklyLeaderboardFragment.getInstance(pager, consentGiven).reload();
        } else if (tabType == 2) {
            dateLabel.setText(monthLabel(currentPosition));
            MonthlyPageFragment.getInstance(pager, consentGiven).reload();
        } else {
            dateLabel.setText(timeLabel(currentPosition));
            StepsLeaderboardFragment.getInstance(pager, consentGiven).loadLeaderboard();
        }

    }

    @Override
    public void onFailure(ApiResponse response) {
        // Acts only when a response exists and the activity is alive: the dialog is dismissed and
        // ErrorToaster runs on the UI thread with the response.
        if (response != null && getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismiss(getActivity());
            getActivity().runOnUiThread(new ErrorToaster(this, response));
        }
    }


    @Override
    public void onApiResponse(APIBaseClass apibc, int requestId) {

    }


    @Override
    public void onSuccess(ApiResponse response, int requestId) {
        switch (requestId) {
            case 64:
                // Consent query: the flag starts from the stored consent, defaulting to true. On a
                // status of 200 or 0 it takes the value from consentResponse and stores the join
                // date when its text converts to a non-zero time. The flag is written whenever a
                // result exists, so other statuses write the stored value back unchanged.
                boolean consentFlag = AppPreferences.getInstance().getBoolean("wellnessConsent", Boolean.TRUE);
                if (consentResponse != null && consentResponse.getConsentData() != null) {
                    if (response.getStatusCode() == 200 || response.getStatusCode() == 0) {
                        consentFlag = consentResponse.getConsentData().getConsentStatus();
                        if (!TextUtils.isEmpty(consentResponse.getConsentData().getJoinDate())) {
                            long timeStamp = AppUtils.parseDate(consentResponse.getConsentData().getJoinDate());
                            if (timeStamp != 0) {
                                AppPreferences.getInstance().putLong("wellness_join_date", timeStamp);
                            }
                        }
                    }
                    AppPreferences.getInstance().putBoolean("wellnessConsent", consentFlag);
                    AppPreferences.getInstance().putBoolean("wellnessConsent", consentFlag);
                }
                break;
            case 63:
            case 65:

                if (consentResponse != null && consentResponse.getConsentData() != null) {
                    // Unlike case 64, these cases check the status carried inside the result
                    // rather than the response's status.
                    if (consentResponse.getConsentData().getStatusCode() == 200 || consentResponse.getConsentData().getStatusCode() == 0) {
                        AppPreferences.getInstance().putBoolean("wellnessConsent", this.consentFlag);
                        AppPreferences.getInstance().putBoolean("wellnessConsent", this.consentFlag);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Previous arrow: the move happens only if canGoBack allows it, with the previous arrow
        // enabled or disabled to match; then the next arrow is enabled when canGoForward holds for
        // the offset after the move.
        if (v.getId() == R.id.previous_btn) {

            if (canGoBack()) {
                AnalyticsLogger.logEvent(requireActivity(), "ButtonClick", "leftArrow", "InScreenUIOptions", "LeaderBoard");
                changePage(v);
                previousButton.setEnabled(true);
            } else {
                previousButton.setEnabled(false);
            }
            if (canGoForward()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (v.getId() == R.id.next_btn) {
            // Weekly example at offset -1: canGoForward is true, so the offset moves to 0 and next
            // stays enabled; the following press sees 0, so canGoForward is false, the offset stays
            // at 0 and next is disabled.
            if (canGoForward()) {
                AnalyticsLogger.logEvent(requireActivity(), "ButtonClick", "rightArrow", "InScreenUIOptions", "LeaderBoard");
                changePage(v);
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
            if (canGoBack()) {
                previousButton.setEnabled(true);
            } else {
                previousButton.setEnabled(false);
            }

        }
    }


    public String weekStartDate(int weekPosition) {
        String weekDateRange = "";
        try {
            // On API 26 and later, WeekCalculator gives the start of the current week, shifted by
            // whole weeks. Below that, today's date is moved by weekPosition weeks to that week's
            // Monday and formatted as MM dd.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                WeekCalculator calculator = new WeekCalculator(Locale.getDefault());
                java.time.LocalDate localDate = calculator.getWeekStart();
                java.time.LocalDate newDate = localDate.plusWeeks(weekPosition);
                weekDateRange = WeekCalculator.format(newDate);
            } else {
                DateFormat df = new SimpleDateFormat("MM dd", Locale.getDefault());
                Locale locale = Locale.getDefault();
                Calendar cal = GregorianCalendar.getInstance(locale);
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.add(Calendar.WEEK_OF_YEAR, weekPosition);
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                weekDateRange = df.format(cal.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weekDateRange;
    }


    public String weekEndDate(int weekPosition) {
        String weekDateRange = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                WeekCalculator calculator = new WeekCalculator(Locale.getDefault());
                java.time.LocalDate localDate = calculator.getWeekEnd();
                java.time.LocalDate newDate = localDate.plusWeeks(weekPosition);
                weekDateRange = WeekCalculator.format(newDate);
            } else {
                Locale locale = Locale.getDefault();
                Calendar cal = GregorianCalendar.getInstance(locale);
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.add(Calendar.WEEK_OF_YEAR, weekPosition);
                // Below API 26: the Monday of the week weekPosition weeks away, plus 6 days. For
                // example, an offset of -1 gives last week's Sunday.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                cal.add(Calendar.DATE, 6);
                SimpleDateFormat weekEndFormat = new SimpleDateFormat("MM dd", Locale.getDefault());
                weekDateRange = weekEndFormat.format(cal.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weekDateRange;
    }

    private void updateTitle2() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance goes with its screen, so that it holds no views or activity of a
        // screen that is gone, and the next screen gets a new one.
        if (instance == this) {
            instance = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        ConstraintLayout parentVPLayout = view.findViewById(R.id.view_pager_parent);

        // pager is static, so this replaces any pager from an earlier view.
        pager = view.findViewById(R.id.container_main);
        tabLayout = view.findViewById(R.id.tabs2);
        dateLabel = view.findViewById(R.id.date_time_tv);
        previousButton = view.findViewById(R.id.previous_btn);
        previousButton.setOnClickListener(this);
        previousButton.setVisibility(View.VISIBLE);

        nextButton = view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);

        pagerAdapter = new LeaderboardPagerAdapter(requireActivity(), consentGiven, getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // getTabAt returns null past the adapter's page count, so fewer than three pages makes
        // requireNonNull throw here.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(R.layout.layout_daily);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(R.layout.layout_weekly);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(R.layout.layout_monthly);
        pager.setCurrentItem(tabType);

        pager.addOnPageChangeListener(new PagerPageListener(this));
        return view;
    }

}
