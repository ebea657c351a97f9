/*
 * Loads and shows one month of the step leaderboard. getInstance keeps one static page;
 * onCreateView makes the inflating fragment that page and onDestroy clears it, so a page the
 * system recreated takes over. Each onResume resets restoreScrollPosition from
 * WellnessFragment.consentGiven, reloads and hides the bottom navigation. reload shows the loader
 * and sends a LeaderboardDataApi request with code 61; both the response and the error callback
 * stop the refresh spinner and dismiss the loader. A status of 0 or 200 passes the rows and the
 * challenge to MonthlyListUpdater on the UI thread.
 */
package app.dashboard;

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

import org.joda.time.DateTime;

import java.util.Locale;

import adapter.LeaderboardRowAdapter;
import adapter.LeaderboardRowAdapter.OwnRowListener;
import util.AnalyticsLogger;
import util.LoadingDialog;

/**
 * The monthly page of the wellness leaderboard (tab 2 of WellnessFragment), the twin of the
 * WeeklyLeaderboardFragment: the month at WellnessFragment's offset ranked by steps, with
 * pull to refresh. One shared instance, as for the other two pages.
 */
public class MonthlyPageFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, OwnRowListener {

    private static MonthlyPageFragment instance;
    /** Whether the list scrolls back to the row position kept for the user. */
    static boolean restoreScrollPosition;
    LeaderboardRowAdapter adapter;
    OwnRowListener listener;
    RecyclerView recyclerView;
    ConstraintLayout listHeader;
    TextView emptyView;
    SwipeRefreshLayout refreshLayout;

    public MonthlyPageFragment() {
    }

    public static MonthlyPageFragment getInstance(ViewPager container, boolean restoreScroll) {
        if (instance == null) {
            instance = new MonthlyPageFragment();
        }
        // Set on every call, even when the page already exists; onResume later replaces it with
        // WellnessFragment.consentGiven.
        restoreScrollPosition = restoreScroll;
        return instance;
    }

    /** Asks for the leaderboard of the month at WellnessFragment's offset, first to last day. */
    public void reload() {
        LoadingDialog.show(requireActivity());
        // The shared offset counts months from today; for example, -1 gives last month. If today
        // is the 31st and last month has 30 days, plusMonths lands on the 30th, which is still in
        // that month, so the range below stays right.
        DateTime month = DateTime.now().plusMonths(WellnessFragment.getCurrentPosition());
        // withMinimumValue and withMaximumValue pick the month's first and last day, so February
        // ends on the 28th or the 29th as the year has it.
        String startDate = month.dayOfMonth().withMinimumValue().toString("yyyy-MM-dd", Locale.US);
        String endDate = month.dayOfMonth().withMaximumValue().toString("yyyy-MM-dd", Locale.US);
        // Request code 61 is the only code onApiResponse acts on.
        new LeaderboardDataApi(requireActivity(), startDate, endDate, "monthly").execute(61, this);
    }

    @Override
    public void logAndClose() {
        // Skipped when the page is detached or its activity is closing, so neither the log nor the
        // back press runs then.
        if (getActivity() != null && !getActivity().isFinishing()) {
            AnalyticsLogger.logEvent(getActivity(), getActivity().getString(R.string.you),
                    getActivity().getString(R.string.key_month), "InScreenUIOptions", BaseFragment.elapsedSinceResume());
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh goes through the same reload, so the loader dialog shows on top of the
        // spinner.
        reload();
    }

    @Override
    public void onApiError(APIBaseClass api, ConnectionResponse response) {
        super.onApiError(api, response);
        // Stopping both indicators here as well keeps a failed request from leaving a spinner on
        // screen.
        refreshLayout.setRefreshing(false);
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
        refreshLayout.setRefreshing(false);
        LoadingDialog.dismiss(getActivity());
        if (requestCode == 61) {
            LeaderboardDataApi leaderboardDataApi = (LeaderboardDataApi) api;
            // Both 0 and 200 count as success; a null response or any other status leaves the list
            // as it was.
            if (leaderboardDataApi.getResponse() != null && (leaderboardDataApi.getResponse().getStatus() == 0
                    || leaderboardDataApi.getResponse().getStatus() == 200) && getActivity() != null) {
                // The update goes through runOnUiThread, with the month's rows and the challenge
                // taken from the same response.
                getActivity().runOnUiThread(new MonthlyListUpdater(this, leaderboardDataApi.getResponse().getData(),
                        leaderboardDataApi.getResponse().getChallenge()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page serves as its own OwnRowListener.
        listener = this;
        // A page the system recreated (after a rotation, say) becomes the shared instance.
        instance = this;
        View view = inflater.inflate(R.layout.fragment_leaderboard_list, container, false);
        RelativeLayout parentLayout = view.findViewById(R.id.parent_relative);
        parentLayout.setVisibility(View.VISIBLE);
        emptyView = view.findViewById(R.id.empty_list_tv);
        emptyView.setVisibility(View.GONE);
        listHeader = view.findViewById(R.id.header_row);
        listHeader.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.leaderboard_recycler_view);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout = view.findViewById(R.id.swipe_leaderboard_container);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        refreshLayout.post(new MonthlyRefreshStopper(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance goes with its screen, so the next screen gets a new one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the loader from outliving the page when the user leaves while a
        // request is still pending.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition = WellnessFragment.consentGiven;
        reload();
        // bottomNavigation is a static field of BaseActivity, so it is hidden across the whole
        // activity, not only on this page.
        BaseActivity.bottomNavigation.setVisibility(View.GONE);
    }
}
