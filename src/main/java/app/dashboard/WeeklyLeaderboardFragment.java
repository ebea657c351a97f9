/*
 * Shows one week's leaderboard in a pull-to-refresh list. Each resume, swipe or reload call
 * computes the week's start and end dates from WellnessFragment's page offset, then sends a
 * LeaderboardDataApi request with code 60. onApiResponse hands accepted rows to WeeklyListUpdater
 * on the UI thread, and a loading dialog shown per request is dismissed on response, error or
 * pause. Static fields carry the shared instance and the adapter-reset and scroll-restore flags
 * between onCreateView, onResume and other screens.
 */
package app.dashboard;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.LeaderboardDataApi;
import com.tarento.android.bean.ConnectionResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import adapter.LeaderboardRowAdapter;
import adapter.LeaderboardRowAdapter.OwnRowListener;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;
import util.WeekCalculator;

/**
 * Fragment representing a list of Leaderboard.
 */

public class WeeklyLeaderboardFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, OwnRowListener {

    /**
     * One shared instance is kept until it is destroyed; getInstance creates it and returns the
     * same object on every later call.
     */
    private static WeeklyLeaderboardFragment instance;
    /**
     * Points back at this page once onCreateView has run.
     */
    WeeklyLeaderboardFragment fragment;
    /**
     * Static, so it is shared by every instance: it is set when a view is inflated and cleared by
     * the next onResume that finds a RecyclerView, which then reassigns the adapter.
     */
    private static boolean needsAdapterReset;
    LeaderboardRowAdapter presenter;
    /**
     * Copied from WellnessFragment.consentGiven on every resume and static, so it can be read
     * through the class without a reference to the page.
     */
    static boolean restoreScrollPosition;
    RecyclerView recyclerView;
    private RelativeLayout parentLayout;
    TextView emptyListText;
    ConstraintLayout headerRow;
    SwipeRefreshLayout swipeRefreshLayout;

    public WeeklyLeaderboardFragment() {
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static WeeklyLeaderboardFragment getInstance(ViewPager container, boolean enabled) {
        try {
            if (instance == null) {
                instance = new WeeklyLeaderboardFragment();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Rows are applied through WeeklyListUpdater on the UI thread; a reply that arrives after the
     * fragment is detached is dropped.
     */
    private void postResults(ArrayList leaderboardDataList, int challenge) {
        System.gc();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new WeeklyListUpdater(this, leaderboardDataList, challenge));
        }
    }

    @Override
    public void logAndClose() {
        try {
            // The isFinishing check keeps the event and back press from running on an activity
            // that is already closing; any exception is only printed, and the page then stays
            // open.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The event's value is BaseFragment.elapsedSinceResume(), taken at the moment of
                // closing.
                AnalyticsLogger.logEvent(getActivity(), getActivity().getString(R.string.you),
                        getActivity().getString(R.string.key_week),
                        "InScreenUIOptions", BaseFragment.elapsedSinceResume());
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh sends the same request as onResume; its spinner is cleared by
        // onApiResponse or onApiError.
        loadWeeklyData();
    }

    @Override
    public void onApiError(APIBaseClass apibc, ConnectionResponse response) {
        super.onApiError(apibc, response);
        // Both indicators are cleared after the base handling, so a failed request never leaves
        // the spinner or dialog on screen.
        swipeRefreshLayout.setRefreshing(false);
        LoadingDialog.dismiss(getActivity());
    }

    /**
     * Start and end dates use the same WellnessFragment offset, so both bounds describe one week;
     * an offset of -1 shifts both to the previous week, Monday to Sunday.
     */
    public void loadWeeklyData() {
        // The dialog is shown before each request and stays up until a response, an error or
        // onPause; requireActivity throws if the page is detached, so this must run only while
        // attached.
        LoadingDialog.show(requireActivity());
        String weekStartDate = getWeekStartDate(WellnessFragment.getCurrentPosition());
        String weekEndDate = getWeekEndDate(WellnessFragment.getCurrentPosition());
        LeaderboardDataApi api = new LeaderboardDataApi(requireActivity(), weekStartDate,
                weekEndDate, "weekly");
        // Request code 60 must match the check in onApiResponse, or the response is ignored.
        api.execute(60, this);
    }

    @Override
    public void onApiResponse(APIBaseClass apibc, int requestCode) {
        // Indicators are cleared before the request code is checked, so any reply ends the loading
        // state, even one this page ignores.
        swipeRefreshLayout.setRefreshing(false);
        LoadingDialog.dismiss(getActivity());

        if (requestCode == 60) {
            LeaderboardDataApi api = (LeaderboardDataApi) apibc;
            // Statuses 0 and 200 are both accepted; any other status, or a missing response,
            // leaves the list as it was and shows no message.
            if (api.getResponse() != null && api.getResponse() != null && (api.getResponse().getStatus() == 0 ||
                    api.getResponse().getStatus() == 200)) {

                // The challenge value is saved under "weekly" before the rows are posted, so it is
                // stored even when the page is detached and the rows are dropped.
                AppPreferences.getInstance().putInt("weekly", api.getResponse().getChallenge());
                postResults(api.getResponse().getData(), api.getResponse().getChallenge());
            }
        }
    }

    public String getWeekEndDate(int week) {
        String fromDate = "";
        try {
            // From API 26 the dates come from WeekCalculator; older devices use Calendar below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WeekCalculator wCalendar = new WeekCalculator(Locale.getDefault());
                return WeekCalculator.format(wCalendar.getWeekEnd().plusWeeks(week));
            } else {
                Calendar startCaneder = GregorianCalendar.getInstance(Locale.getDefault());

                // Monday must be the first day before DAY_OF_WEEK is set: with a Sunday-first
                // locale, setting Monday on a Sunday would move forward one day instead of back
                // six.
                startCaneder.setFirstDayOfWeek(Calendar.MONDAY);
                startCaneder.add(Calendar.WEEK_OF_YEAR, week);
                startCaneder.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                // Example: with offset 0 on a Wednesday, the set moves back two days to Monday,
                // and adding 6 lands on the Sunday four days ahead.
                startCaneder.add(Calendar.DATE, 6);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                return formatter.format(startCaneder.getTime());
            }
        } catch (Exception e) {
            // On any failure the trace is printed and the initial fromDate value is returned,
            // which loadWeeklyData sends unchanged.
            e.printStackTrace();
        }
        return fromDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
        // A page the system recreated (after a rotation, say) becomes the shared instance that
        // the wellness screen reloads.
        instance = this;
        needsAdapterReset = true;
        View view = inflater.inflate(R.layout.fragment_leaderboard_list, container, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        parentLayout = view.findViewById(R.id.parent_relative);
        parentLayout.setVisibility(View.VISIBLE);

        // The list, header and empty-list text all start hidden; only the parent container is made
        // visible here.
        emptyListText = view.findViewById(R.id.empty_list_tv);
        emptyListText.setVisibility(View.GONE);

        headerRow = view.findViewById(R.id.header_row);
        headerRow.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.leaderboard_recycler_view);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout = view.findViewById(R.id.swipe_leaderboard_container);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted so it runs on the UI thread after this view is attached, not during inflation.
        swipeRefreshLayout.post(new WeeklyRefreshStopper(this));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog is dismissed; a request still in flight still reaches onApiResponse
        // later.
        LoadingDialog.dismiss(getActivity());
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
    public void onResume() {
        super.onResume();
        // Read on every resume, so a change made on the wellness screen applies the next time this
        // page is shown.
        WeeklyLeaderboardFragment.restoreScrollPosition = WellnessFragment.consentGiven;

        // Each resume sends a new request, so returning to the page always refetches the week.
        loadWeeklyData();

        // bottomNavigation is a static view on BaseActivity and is hidden each time this page
        // resumes.
        BaseActivity.bottomNavigation.setVisibility(View.GONE);
        if (needsAdapterReset && recyclerView != null) { //reset the adapter
            needsAdapterReset = false;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Setting the same adapter again makes RecyclerView drop and rebind its row views; if
            // no adapter has been set yet, this passes null.
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Same steps as getWeekEndDate without the six-day step, so on older devices it returns the
     * Monday of the offset week.
     */
    public String getWeekStartDate(int week) {
        String weekStartDate = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WeekCalculator wCalendar = new WeekCalculator(Locale.getDefault());
                return WeekCalculator.format(wCalendar.getWeekStart().plusWeeks(week));
            } else {
                Calendar startCaneder = GregorianCalendar.getInstance(Locale.getDefault());

                startCaneder.setFirstDayOfWeek(Calendar.MONDAY);
                startCaneder.add(Calendar.WEEK_OF_YEAR, week);
                startCaneder.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                return formatter.format(startCaneder.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weekStartDate;
    }

    /**
     * Public entry for screens holding the shared instance; it sends the same request as onResume
     * and pull-to-refresh.
     */
    public void reload() {
        loadWeeklyData();
    }
}
